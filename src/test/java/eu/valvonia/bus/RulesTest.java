/*
 * Checks the statistics day history, its storage as hex strings in shared preferences, ticket
 * validity bounds, the XML ticket reader and the dialog factory, each without the activity.
 * Statistics keep one count a day for HISTORY_SIZE days, with index 0 for the last day, and
 * setHistoricalData moves stored arrays forward to today.
 */
package eu.valvonia.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import eu.valvonia.bus.datasource.XmlHandler;
import eu.valvonia.bus.model.PersistentStorage;
import eu.valvonia.bus.model.Statistics;
import eu.valvonia.bus.model.Ticket;
import eu.valvonia.bus.view.DialogFactory;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Whole days since the epoch by integer division, the unit of the history's last day.
	 */
	private static final int TODAY = (int) (System.currentTimeMillis() / (24 * 60 * 60 * 1000L));

	/**
	 * Pads the given first days with zeros to a full history, so history() with no arguments is
	 * all zeros.
	 */
	private static int[] history(int... firstDays) {
		int[] days = new int[Statistics.HISTORY_SIZE];
		System.arraycopy(firstDays, 0, days, 0, firstDays.length);
		return days;
	}

	@Test
	public void statisticsShiftOldHistoryToTodayAndSumSevenAndThirtyDays() {
		Statistics statistics = new Statistics();
		// Stored with last day TODAY - 2, so every entry moves two places in the same array:
		// 1,0,0,0,0,2 becomes 0,0,1,0,0,0,0,2.
		int[] actualizations = history(1, 0, 0, 0, 0, 2);
		statistics.setHistoricalData(TODAY - 2, actualizations, history(3));
		assertEquals(TODAY, statistics.getLastDayInHistory());
		assertArrayEquals(history(0, 0, 1, 0, 0, 0, 0, 2), actualizations);
		// Today is index 0, giving 0. Seven days cover indices 0 to 6, giving 1, since the 2 sits
		// at index 7. Thirty days include it, giving 3.
		assertEquals(0, statistics.getActualizationCount(Statistics.AggregationInterval.Today));
		assertEquals(1, statistics.getActualizationCount(Statistics.AggregationInterval.Days7));
		assertEquals(3, statistics.getActualizationCount(Statistics.AggregationInterval.Days30));
		// The search count 3 moved to index 2, so one search today makes today 1 and seven days 4.
		statistics.incrementSearches();
		assertEquals(1, statistics.getSearchCount(Statistics.AggregationInterval.Today));
		assertEquals(4, statistics.getSearchCount(Statistics.AggregationInterval.Days7));
	}

	@Test
	public void statisticsResetWhenTheLastDayIsInTheFutureOrTooOld() {
		Statistics statistics = new Statistics();
		// A last day after today cannot be shifted forward, so the history is cleared and dated
		// today.
		statistics.setHistoricalData(TODAY + 1, history(5), history(5));
		assertEquals(TODAY, statistics.getLastDayInHistory());
		assertEquals(0, statistics.getSearchCount(Statistics.AggregationInterval.Days30));
		// From HISTORY_SIZE + 1 days back, every entry moves out of the array, leaving zeros.
		statistics.setHistoricalData(TODAY - Statistics.HISTORY_SIZE - 1, history(5), history(5));
		assertEquals(0, statistics.getActualizationCount(Statistics.AggregationInterval.Days30));
	}

	@Test
	public void storageWritesThreeHexDigitsAValueClampedAtFFF() {
		Context context = RuntimeEnvironment.getApplication();
		Statistics statistics = new Statistics();
		// Each value is written as three uppercase hex digits: 26 is 01A, 5000 exceeds 0xFFF and
		// is written FFF, 0xABC stays ABC, and zero is 000.
		statistics.setHistoricalData(TODAY, history(26, 5000, 0xABC), history());
		new PersistentStorage(context).save(statistics);
		String saved = context.getSharedPreferences("bus.preferences", Context.MODE_PRIVATE).getString("statistics.actualizations", null);
		assertTrue(saved, saved.startsWith("01AFFFABC000"));
		assertEquals(3 * Statistics.HISTORY_SIZE, saved.length());
		Statistics loaded = new Statistics();
		new PersistentStorage(context).load(loaded);
		// Reading back gives the clamped 0xFFF, not 5000.
		assertArrayEquals(history(26, 0xFFF, 0xABC), loaded.getHistoricalActualizations());
	}

	@Test
	public void storageGivesEmptyStatisticsForAShortOrOddString() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor prefs = context.getSharedPreferences("bus.preferences", Context.MODE_PRIVATE).edit()
				.putInt("statistics.lastDay", TODAY).putString("statistics.searches", "01AFF");
		// The actualizations string has the full length, yet both arrays come back zero. The
		// five-character searches string alone makes the load discard both.
		prefs.putString("statistics.actualizations", "111".repeat(Statistics.HISTORY_SIZE)).commit();
		Statistics statistics = new Statistics();
		new PersistentStorage(context).load(statistics);
		assertArrayEquals(history(), statistics.getHistoricalActualizations());
		assertArrayEquals(history(), statistics.getHistoricalSearches());
	}

	@Test
	public void ticketBoundsAreInclusiveAndNullBoundsAreOpen() {
		Date from = new Date(1000), to = new Date(2000);
		Ticket ticket = new Ticket("abcde", "09", from, to);
		// Both bounds themselves count as valid; one millisecond outside them does not.
		assertTrue(ticket.isValidAt(from));
		assertTrue(ticket.isValidAt(to));
		assertFalse(ticket.isValidAt(new Date(999)));
		assertFalse(ticket.isValidAt(new Date(2001)));
		assertFalse(ticket.isValidFrom(new Date(999)));
		assertFalse(ticket.isValidTo(new Date(2001)));
		Ticket open = new Ticket("abcde", "09", null, null);
		// A null bound leaves its side open, even at 0 or Long.MAX_VALUE.
		assertTrue(open.isValidAt(new Date(0)));
		assertTrue(open.isValidFrom(new Date(0)));
		assertTrue(open.isValidTo(new Date(Long.MAX_VALUE)));
	}

	private static void parse(XmlHandler handler, String result, String msisdn) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		// Each document holds one ticket. The handler is reused across parses, and getTickets()
		// reflects only the latest parse.
		reader.parse(new InputSource(new StringReader("<response><result>" + result + "</result><tickets><ticket><msisdn>"
				+ msisdn + "</msisdn><hash>abcde</hash></ticket></tickets></response>")));
	}

	@Test
	public void xmlHandlerRewritesSlovakMobileNumbersAndRefusesAResultThatIsNotOk() throws Exception {
		XmlHandler handler = new XmlHandler();
		parse(handler, "OK", "+421901234567");
		// +421 followed by 9 becomes 0 followed by the rest; other +421 numbers stay as they are.
		assertEquals("0901234567", handler.getTickets().get(0).msisdn);
		parse(handler, "OK", "+421551234567");
		assertEquals("+421551234567", handler.getTickets().get(0).msisdn);
		// A result other than OK throws and leaves no tickets.
		assertThrows(RuntimeException.class, () -> parse(handler, "ERROR", "+421901234567"));
		assertNull(handler.getTickets());
	}

	@Test
	public void dialogFactoryRefusesAnUnknownId() {
		DialogFactory factory = new DialogFactory(RuntimeEnvironment.getApplication(), null);
		// DIALOGS_COUNT itself is not an id the factory accepts.
		assertThrows(RuntimeException.class, () -> factory.createDialog(DialogFactory.DIALOGS_COUNT));
	}
}
