/*
 * Uses the offline sample source, DeviceInfo and DataModel's prefix filters directly, with no
 * activity.
 */
package eu.valvonia.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

import eu.valvonia.bus.datasource.TestSource;
import eu.valvonia.bus.model.DataModel;
import eu.valvonia.bus.model.DeviceInfo;
import eu.valvonia.bus.model.Ticket;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public classes as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class CallersTest {

	@Test
	public void offlineSampleSourceGivesItsSixTickets() {
		TestSource source = new TestSource("user", "password", "server");
		// read() fills the source before listTickets() gives its six sample tickets in a fixed
		// order.
		source.read();
		List<Ticket> tickets = source.listTickets();
		assertEquals(6, tickets.size());
		assertEquals("133dvkfq", tickets.get(0).id);
		assertEquals("0900000006", tickets.get(5).msisdn);
	}

	@Test
	public void deviceInfoFallsBackToDefaultsAndReadsTheAccountAndPostfix() {
		Context context = RuntimeEnvironment.getApplication();
		// With no Android id and no account, the defaults apply. Each later check builds a new
		// DeviceInfo after the change it tests.
		DeviceInfo info = new DeviceInfo(context);
		assertEquals("tester", info.getUser());
		assertEquals("TESTID", info.getId());
		assertEquals(context.getString(R.string.index_postfix), info.getIndexPostfix());
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", new DeviceInfo(context).getId());
		shadowOf(AccountManager.get(context)).addAccount(new Account("jan.novak@example.com", "com.google"));
		// The user is the account name up to the '@'.
		assertEquals("jan.novak", new DeviceInfo(context).getUser());
	}

	@Test
	public void filtersGiveLoadedIdsAndNumbersWithThePrefix() {
		DataModel model = new DataModel();
		model.loadTickets(Arrays.asList(new Ticket("abc12", "0901", null, null),
				new Ticket("abd34", "0902", null, null), new Ticket("xbc56", "0801", null, null)));
		// Only loaded entries starting with the prefix come back, in load order; a prefix matching
		// nothing gives an empty list.
		assertEquals(Arrays.asList("abc12", "abd34"), model.filterIds("ab"));
		assertEquals(Arrays.asList("0901", "0902"), model.filterMsisdns("09"));
		assertEquals(Arrays.asList(), model.filterIds("q"));
	}
}
