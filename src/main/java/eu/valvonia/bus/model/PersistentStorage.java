/*
 * Saves and restores app state in private app storage. Tickets go to a text file, one per line as
 * id,msisdn,from,to with dates in the long format; the last update time and the usage statistics
 * go to a shared preferences file. Statistics arrays are packed as three uppercase hex digits per
 * value. Loading statistics falls back to empty statistics when any stored part is missing.
 */
package eu.valvonia.bus.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersistentStorage {

	private static final String DATA_FILE_NAME = "bus.snapshot";

	private static final String PREFERENCE_FILE_NAME = "bus.preferences";
	private static final String PREFERENCE_LAST_UPDATE = "lastUpdate";

	private static final String PREFERENCE_STATISTICS_LAST_DAY = "statistics.lastDay";
	private static final String PREFERENCE_STATISTICS_ACTUALIZATIONS = "statistics.actualizations";
	private static final String PREFERENCE_STATISTICS_SEARCHES = "statistics.searches";

	private Context context;

	public PersistentStorage(Context context) {
		this.context = context;
	}

	public void load(DataModel model) {
		try {

			// A missing file throws FileNotFoundException, which is caught below, so the model
			// keeps its current data and no listener is called.
			FileInputStream is = context.openFileInput(DATA_FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			List<Ticket> tickets = new ArrayList<Ticket>();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				} else {
					String[] parts = line.split(",");
					// Reading stops at the first line that does not split into exactly four
					// fields, and tickets read before it are kept. A comma inside an id or msisdn
					// ends the load, and so does an empty last field, because split drops trailing
					// empty strings.
					if (parts != null && parts.length == 4) {
						Ticket ticket = new Ticket();
						ticket.id = parts[0];
						ticket.msisdn = parts[1];
						// A stored ??? date parses back to null.
						ticket.validityFrom = DataFormats.parseLongDate(parts[2]);
						ticket.validityTo = DataFormats.parseLongDate(parts[3]);
						tickets.add(ticket);
					} else {
						break;
					}
				}
			}
			reader.close();
			is.close();

			SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
			// A missing or unparsable value gives a null lastUpdate.
			Date lastUpdate = DataFormats.parseLongDate(prefs.getString(PREFERENCE_LAST_UPDATE, ""));
			model.setLastUpdate(lastUpdate);
			// lastUpdate is set first so that listeners reacting to onDataLoaded already see it.
			model.loadTickets(tickets);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the snapshot file with the model's current tickets, writing null dates as ???.
	 * The last update time is stored even when writing the file fails, because that step sits
	 * outside the try.
	 */
	public void save(DataModel model) {
		try {
			FileOutputStream os = context.openFileOutput(DATA_FILE_NAME, Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(os);
			List<Ticket> tickets = model.listTickets();

			for (Ticket ticket : tickets) {
				writer.print(ticket.id); writer.print(',');
				writer.print(ticket.msisdn); writer.print(',');
				writer.print(DataFormats.formatLongDate(ticket.validityFrom)); writer.print(',');
				writer.print(DataFormats.formatLongDate(ticket.validityTo));
				writer.println();
			}
			writer.flush();
			writer.close();
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_LAST_UPDATE,
				DataFormats.formatLongDate(model.getLastUpdate()));
		editor.commit();
	}

	public void load(Statistics statistics) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		int lastDay = prefs.getInt(PREFERENCE_STATISTICS_LAST_DAY, 0);
		String actualizationsEncoded = prefs.getString(PREFERENCE_STATISTICS_ACTUALIZATIONS, null);
		String searchesEncoded = prefs.getString(PREFERENCE_STATISTICS_SEARCHES, null);

		// Zero is the default for a missing lastDay, so it counts as no stored history.
		if (lastDay != 0 && actualizationsEncoded != null && searchesEncoded != null) {
			statistics.setHistoricalData(lastDay,
					readLongHexString(actualizationsEncoded),
					readLongHexString(searchesEncoded));
		} else {
			statistics.buildEmptyStatistics();
		}
	}

	public void save(Statistics statistics) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFERENCE_STATISTICS_LAST_DAY, statistics.getLastDayInHistory());
		editor.putString(PREFERENCE_STATISTICS_ACTUALIZATIONS,
				writeLongHexString(statistics.getHistoricalActualizations()));
		editor.putString(PREFERENCE_STATISTICS_SEARCHES,
				writeLongHexString(statistics.getHistoricalSearches()));
		editor.commit();
	}

	private String writeLongHexString(int[] value) {
		StringBuffer buffer = new StringBuffer();
		for (int loop = 0; loop < value.length; loop++) {
			// Example: 300 is 0x12C and is written as 12C, while 5000 exceeds 0xfff, becomes FFF
			// and is read back as 4095. Negative values skip this branch and keep their low twelve
			// bits, so -1 also becomes FFF.
			if (value[loop] > 0xfff) {
				// values over three hex digits are clamped
				buffer.append("FFF");
				continue;
			}
			buffer.append(intToHex((value[loop] & 0xf00) >> 8));
			buffer.append(intToHex((value[loop] & 0x0f0) >> 4));
			buffer.append(intToHex((value[loop] & 0x00f)));
		}
		return buffer.toString();
	}

	private int[] readLongHexString(String value) {
		// Each three characters give one value, and one or two leftover characters are ignored;
		// for example, 00A01F gives [10, 31].
		int[] returnValue = new int[value.length() / 3];
		try {
			for (int loop = 0; loop < returnValue.length; loop++) {
				int base = loop * 3;
				returnValue[loop] = hexToInt(value.charAt(base)) * 256
						+ hexToInt(value.charAt(base + 1)) * 16
						+ hexToInt(value.charAt(base + 2));
			}
		} catch (Exception e) {
			return null;
		}
		return returnValue;
	}

	/**
	 * Only 0-9 and uppercase A-F are read; any other character, lowercase letters included, counts
	 * as 0.
	 */
	private int hexToInt(char value) {
		return value >= '0' && value <= '9' ? (value - '0')
				: (value >= 'A' && value <= 'F') ? (value - 'A' + 10)
						: 0;
	}

	private char intToHex(int value) {
		return value > 15 ? 'F' :
				value > 9 ? (char) (value + 'A' - 10) : (char) (value + '0');
	}
}
