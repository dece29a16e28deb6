/*
 * Shows six counters from a shared Statistics object (actualizations and searches for today, 7
 * days and 30 days) in text views, refreshing all of them whenever the statistics notify a change.
 * The constructor resolves the views, then registers as listener; each notification re-reads every
 * count, and each read may first roll the history forward to the current day.
 */
package eu.valvonia.bus.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import eu.valvonia.bus.R;
import eu.valvonia.bus.model.IStatisticsListener;
import eu.valvonia.bus.model.Statistics;

/**
 * Abstraction for view for user searches storage
 */
public class StatisticsDisplay implements IStatisticsListener {
	private TextView actualizationsToday;
	private TextView actualizations7Days;
	private TextView actualizations30Days;
	private TextView searchesToday;
	private TextView searches7Days;
	private TextView searches30Days;
	/** Current statistic dataset */
	private Statistics statistics;

	public StatisticsDisplay(Context context, View view, Statistics statistics) {
		this.statistics = statistics;
		actualizationsToday = view.findViewById(R.id.actualizationsToday);
		actualizations7Days = view.findViewById(R.id.actualizations7Days);
		actualizations30Days = view.findViewById(R.id.actualizations30Days);
		searchesToday = view.findViewById(R.id.searchesToday);
		searches7Days = view.findViewById(R.id.searches7Days);
		searches30Days = view.findViewById(R.id.searches30Days);

		// Registration comes after the view lookups so a notification never finds an unset field;
		// nothing is shown until the statistics next notify.
		this.statistics.addListener(this);
	}

	@Override
	public void onStatisticsChanged() {
		// Each getter returns 0 while the statistics arrays are still unset, so the fields then
		// show "0".
		setIntegerValue(actualizationsToday, statistics.getActualizationCount(Statistics.AggregationInterval.Today));
		setIntegerValue(actualizations7Days, statistics.getActualizationCount(Statistics.AggregationInterval.Days7));
		setIntegerValue(actualizations30Days, statistics.getActualizationCount(Statistics.AggregationInterval.Days30));
		setIntegerValue(searchesToday, statistics.getSearchCount(Statistics.AggregationInterval.Today));
		setIntegerValue(searches7Days, statistics.getSearchCount(Statistics.AggregationInterval.Days7));
		setIntegerValue(searches30Days, statistics.getSearchCount(Statistics.AggregationInterval.Days30));
	}

	private void setIntegerValue(TextView field, int value) {
		field.setText(Integer.toString(value));
	}
}
