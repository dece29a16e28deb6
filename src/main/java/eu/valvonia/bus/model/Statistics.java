package eu.valvonia.bus.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Statistic for the number of performed actualizations and searches.
 * If used in a different thread, than than GUI, external synchronization is necessary.
 */
public class Statistics {
	/**
	 * Selects how many of the newest history slots are summed: one, seven or thirty days.
	 */
	public enum AggregationInterval {
		Today,
		Days7,
		Days30
	}
	
	/** One day in milliseconds */
	private final static long ONE_DAY = 24 * 60 * 60 * 1000L;
	/** The number of days saved for statistics */
	public final static int HISTORY_SIZE = 30;
	
	/** The set of listeners to be notified about changes in statistics */
	private List<IStatisticsListener> listeners = new ArrayList<IStatisticsListener>();
	/** The last day in history. This holds number of days from epoch = 1.1.1970 */
	private int lastDay = 0;
	/** The array holding historical daily actualizations counts */
	private int[] actualizations;
	/** The array holding historical daily search counts */
	private int[] searches;
	
	/**
	 * Arrays stay null until buildEmptyStatistics or setHistoricalData runs; until then getters
	 * return 0 and increments are silently dropped.
	 */
	public Statistics() {
		
	}
	
	/**
	 * Adds the on statistic change listener.
	 * @param listener the listener
	 */
	public void addListener(IStatisticsListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Get the number of performed actualizations aggregated over the specified time interval
	 * @param interval the interval to get actualizations count
	 * @return the number of performed actualizations
	 */
	public int getActualizationCount(AggregationInterval interval) {
		// Before initialization every interval reports zero.
		if (actualizations == null) return 0;
		checkDateAndShiftHistoryIfNeeded();
		if (interval == AggregationInterval.Today) {
			// Index 0 always holds the current day once history has been shifted to today.
			return actualizations[0];
		} else if (interval == AggregationInterval.Days7) {
			// Sums slots 0 to 6, i.e. today plus the six previous days.
			return aggregate(actualizations, 7);
		} else if (interval == AggregationInterval.Days30) {
			// Thirty equals HISTORY_SIZE, so this sums the whole array; a smaller HISTORY_SIZE
			// would make this index out of bounds.
			return aggregate(actualizations, 30);
		} else return 0;
	}
	
	/**
	 * Get the number of performed searches aggregated over the specified time interval
	 * @param interval the interval to get searches count
	 * @return the number of performed searches
	 */
	public int getSearchCount(AggregationInterval interval) {
		if (searches == null) return 0;
		checkDateAndShiftHistoryIfNeeded();
		if (interval == AggregationInterval.Today) {
			return searches[0];
		} else if (interval == AggregationInterval.Days7) {
			return aggregate(searches, 7);
		} else if (interval == AggregationInterval.Days30) {
			return aggregate(searches, 30);
		} else return 0;
	}
	
	/**
	 * Increment number of performed actualizations
	 */
	public void incrementActualizations() {
		// Increments before initialization are ignored rather than creating arrays.
		if (actualizations == null) return;
		// Shifting must happen before the increment, otherwise a count made just after midnight
		// would land in yesterday's slot.
		checkDateAndShiftHistoryIfNeeded();
		actualizations[0]++;
		notifyListenersStatisticsChanged();
	}
	
	/**
	 * Increment number of performed searches
	 */
	public void incrementSearches() {
		if (searches == null) return;
		checkDateAndShiftHistoryIfNeeded();
		searches[0]++;
		notifyListenersStatisticsChanged();
	}
	
	/**
	 * Sets the historical data. This method checks for malformed or wrongly sized data.
	 * Also, listeners are notified for new statistics data.
	 * @param lastDay the last day in history
	 * @param actualizations the actualizations history data
	 * @param searches the searches history data
	 */
	public void setHistoricalData(int lastDay, int[] actualizations, int[] searches) {
		// Any null or wrongly sized array discards both histories, so the two arrays always have
		// the same length.
		if (actualizations == null || searches == null || actualizations.length != HISTORY_SIZE 
				|| searches.length != HISTORY_SIZE) {
			buildEmptyStatistics();
			return;
		}
		
		// The arrays are kept by reference, so later increments also change the caller's arrays.
		this.lastDay = lastDay;
		this.actualizations = actualizations;
		this.searches = searches;
		// Stored data may be days old; shifting aligns index 0 with today before listeners read
		// it.
		checkDateAndShiftHistoryIfNeeded();
		notifyListenersStatisticsChanged();
	}
	
	/**
	 * Gets the last day in history.
	 * @return the last day in history
	 */
	public int getLastDayInHistory() {
		return lastDay;
	}
	
	/**
	 * Gets the historical actualizations.
	 * @return the historical actualizations
	 */
	public int[] getHistoricalActualizations() {
		// Returns the live array, not a copy; index 0 is the day stored in lastDay.
		return actualizations;
	}
	
	/**
	 * Gets the historical searches.
	 * @return the historical searches
	 */
	public int[] getHistoricalSearches() {
		return searches;
	}
	
	/**
	 * Build empty statistics. This is necessary initial step so Statistics{@link #get*} work properly.
	 * Also, this clears actual statistics.
	 */
	public void buildEmptyStatistics() {
		// Day numbers are whole UTC days, so the day boundary is midnight UTC, not local midnight.
		lastDay = getDayFromEpoch(new Date());
		actualizations = new int[HISTORY_SIZE];
		searches = new int[HISTORY_SIZE];
		// Listeners are notified even when this is called from inside a shift.
		notifyListenersStatisticsChanged();
	}
	
	/**
	 * Gets the day count from standard epoch time.
	 * @param date the date to evaluate days from epoch
	 * @return the days from epoch
	 */
	private int getDayFromEpoch(Date date) {
		long dateMillis = date.getTime();
		// Integer division truncates: 1.5 days of milliseconds (129,600,000) gives day 1.
		return (int) (dateMillis / ONE_DAY);
	}
	
	/**
	 * Aggregates history data over specified amout of days.
	 * @param counts the data
	 * @param rangeInDays the amout of days to sum
	 * @return the sum for the specified amount of days
	 */
	private int aggregate(int[] counts, int rangeInDays) {
		int sum = 0;
		// Callers must pass rangeInDays no greater than the array length.
		for (int i=0; i<rangeInDays; i++) {
			sum += counts[i];
		}
		return sum;
	}
	
	/**
	 * Shifts the data by the specified amount of time units (days).
	 * If shifting is too long (wholle rage is hidden), then all data is zeroed out.
	 * @param amount the amount to shift data arrays
	 */
	private void shiftHistory(int amount) {
		// Exactly HISTORY_SIZE still takes the loop path, which copies nothing and zeroes every
		// slot.
		if (amount == 0) return;
		// shifting is too long (wholle rage is hidden)
		if (amount > HISTORY_SIZE) {
			buildEmptyStatistics();
			return;
		}
		// first, shift necessary values to the end of array
		for (int i=0; i<HISTORY_SIZE - amount; i++) {
			actualizations[HISTORY_SIZE - 1 - i] = actualizations[HISTORY_SIZE - 1 - i - amount];
			searches[HISTORY_SIZE - 1 - i] = searches[HISTORY_SIZE - 1 - i - amount];
		}
		// second, set beginning of arrays to zeroes
		for (int i=0; i<amount; i++) {
			actualizations[i] = 0;
			searches[i] = 0;
		}
		// Keeps lastDay equal to the day stored at index 0; on the reset path buildEmptyStatistics
		// sets it instead.
		lastDay += amount;
	}
	
	/**
	 * Checks the date of {@link #lastDay} and date of today.
	 * If days differ, then the statistics is shifted accordingly
	 */
	private void checkDateAndShiftHistoryIfNeeded() {
		int currentDay = getDayFromEpoch(new Date());
		// Same day: index 0 is already current.
		if (currentDay == lastDay) return;
		// last day lies in the future; fall back to empty statistics
		if (currentDay < lastDay) {
			buildEmptyStatistics();
			return;
		}
		// The gap is positive here; e.g. lastDay 100 and today 103 shifts by 3.
		shiftHistory(currentDay - lastDay);
	}
	
	/**
	 * Notifies all listeners about new statistics
	 */
	private void notifyListenersStatisticsChanged() {
		// Listeners run synchronously on the caller's thread; adding a listener during
		// notification would throw a ConcurrentModificationException.
		for (IStatisticsListener listener: listeners) {
			listener.onStatisticsChanged();
		}
	}
}
