package eu.valvonia.bus.model;

public interface IStatisticsListener {

	void onStatisticsChanged();
}
