package eu.valvonia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.TextView;

import eu.valvonia.bus.model.DataFormats;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ticketserver.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class BusActivityTest {

	/**
	 * Milliseconds in a day: 24 · 60 · 60 · 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Fixed once when the class loads. A ticket from YESTERDAY to TOMORROW is valid now, and
	 * swapping the two makes both bounds fail.
	 */
	private static final String YESTERDAY = DataFormats.formatLongDate(new Date(System.currentTimeMillis() - DAY));
	private static final String TOMORROW = DataFormats.formatLongDate(new Date(System.currentTimeMillis() + DAY));
	/**
	 * The colour the activity gives a validity bound that does not hold now; bounds that hold stay
	 * Color.BLACK.
	 */
	private static final int RED = Color.rgb(255, 64, 64);

	/**
	 * One thread runs tasks in submission order, so a task submitted later finishes only after
	 * every earlier one.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	private ActivityController<BusActivity> controller;
	private BusActivity activity;

	@Before
	public void runTasksOnAThreadTestsCanWaitFor() {
		// Set before each test so the activity's AsyncTasks run on background, where
		// finishBackgroundWork can wait for them.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopBackground() {
		// Interrupts any task still running so the thread does not outlive the test.
		background.shutdownNow();
	}

	/**
	 * Each argument becomes one line id,msisdn,validFrom,validTo. It must be written before
	 * start(), since the activity has already loaded the tickets when setup returns.
	 */
	private static void writeSnapshot(String... lines) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bus.snapshot");
		Files.write(file.toPath(), Arrays.asList(lines));
	}

	private void start() {
		// setup() takes the activity through create, start and resume, so its views are shown and
		// its saved state read.
		controller = Robolectric.buildActivity(BusActivity.class).setup();
		activity = controller.get();
	}

	private TextView view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	/**
	 * Sends a touch at (1,1) before setting the text, as a user taps a field before typing. The
	 * activity reacts before setText returns, which the assertions right after rely on.
	 */
	private void touchAndType(int id, String text) {
		long now = SystemClock.uptimeMillis();
		view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view(id).setText(text);
	}

	private void finishBackgroundWork() throws Exception {
		// The empty task can only run after every task queued before it, so get() returns once the
		// actualization has finished.
		background.submit(() -> { }).get();
		// The finished task posts its result to the main thread; idling the looper runs it,
		// closing dialogs and updating views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Besides checking the owner's number and the call button, each call counts as one search in
	 * the statistics.
	 */
	private void assertFound(String id, String msisdn) {
		touchAndType(R.id.searchBoxId, id);
		assertEquals(msisdn, text(R.id.searchBoxPhoneNumber));
		assertTrue(view(R.id.buttonCall).isEnabled());
	}

	@Test
	public void startShowsTabsLoadsSnapshotAndStatisticsAndAsksToCall() throws Exception {
		writeSnapshot("abcde1,0900000001," + YESTERDAY + "," + TOMORROW);
		start();
		TabHost tabHost = activity.getTabHost();
		// Two tabs, with search shown first. One snapshot line gives one suggestion in the id box,
		// and no search has been made yet.
		assertEquals(2, tabHost.getTabWidget().getTabCount());
		assertEquals(R.id.tabSearch, tabHost.getCurrentView().getId());
		tabHost.setCurrentTab(1);
		assertEquals(R.id.tabStatistics, tabHost.getCurrentView().getId());
		assertEquals("0", text(R.id.searchesToday));
		assertEquals(1, ((android.widget.AutoCompleteTextView) view(R.id.searchBoxId)).getAdapter().getCount());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf((Activity) activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void searchByIdShowsOwnerValidityAndCount() throws Exception {
		// abcde2 starts TOMORROW and ends YESTERDAY, so neither bound holds now and both are red.
		// Both tickets share one number, so the more-tickets button reads 2.
		writeSnapshot("abcde1,0900000001," + YESTERDAY + "," + TOMORROW,
				"abcde2,0900000001," + TOMORROW + "," + YESTERDAY);
		start();
		assertFound("abcde2", "0900000001");
		assertEquals(DataFormats.formatShortDate(DataFormats.parseLongDate(TOMORROW)), text(R.id.textViewValidityFrom));
		assertEquals(RED, view(R.id.textViewValidityFrom).getCurrentTextColor());
		assertEquals(RED, view(R.id.textViewValidityTo).getCurrentTextColor());
		assertEquals("2", text(R.id.buttonMoreTickets));
		assertEquals("1", text(R.id.searchesToday));
		touchAndType(R.id.searchBoxId, "abcde1");
		assertEquals(Color.BLACK, view(R.id.textViewValidityFrom).getCurrentTextColor());
		assertEquals(Color.BLACK, view(R.id.textViewValidityTo).getCurrentTextColor());
		touchAndType(R.id.searchBoxId, "zzzzz");
		assertFalse(view(R.id.buttonCall).isEnabled());
	}

	@Test
	public void searchByPhoneShowsFirstTicketAndMoreTicketsWrapsRound() throws Exception {
		writeSnapshot("abcde1,0900000001," + YESTERDAY + "," + TOMORROW,
				"abcde2,0900000001," + YESTERDAY + "," + YESTERDAY,
				"abcde3,0900000002," + YESTERDAY + "," + TOMORROW);
		start();
		// Searching by number picks the first ticket with it in snapshot order; abcde3 has another
		// number and is not counted.
		touchAndType(R.id.searchBoxPhoneNumber, "0900000001");
		assertEquals("abcde1", text(R.id.searchBoxId));
		assertEquals(Color.BLACK, view(R.id.textViewValidityTo).getCurrentTextColor());
		assertEquals("2", text(R.id.buttonMoreTickets));
		// Each click moves to the next ticket of the number and wraps after the last: abcde1,
		// abcde2, abcde1.
		view(R.id.buttonMoreTickets).performClick();
		assertEquals("abcde2", text(R.id.searchBoxId));
		assertEquals(RED, view(R.id.textViewValidityTo).getCurrentTextColor());
		view(R.id.buttonMoreTickets).performClick();
		assertEquals("abcde1", text(R.id.searchBoxId));
	}

	@Test
	public void callDialsTheOwnerWithTheCountryPrefix() throws Exception {
		writeSnapshot("abcde1,0900000001," + YESTERDAY + "," + TOMORROW);
		start();
		assertFound("abcde1", "0900000001");
		view(R.id.buttonCall).performClick();
		Intent intent = shadowOf((Activity) activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		// The stored 0900000001 loses its leading 0 and gains +421, giving tel:+421900000001.
		assertEquals("tel:+421900000001", intent.getDataString());
	}

	@Test
	public void statisticsAreSavedOnPauseAndReadAtTheNextStart() throws Exception {
		writeSnapshot("abcde1,0900000001," + YESTERDAY + "," + TOMORROW);
		start();
		assertFound("abcde1", "0900000001");
		// Pausing saves the statistics. The new activity then shows the one search in all three
		// intervals and no actualization.
		controller.pause();
		start();
		assertEquals("1", text(R.id.searchesToday));
		assertEquals("1", text(R.id.searches7Days));
		assertEquals("1", text(R.id.searches30Days));
		assertEquals("0", text(R.id.actualizations30Days));
	}

	@Test
	public void actualizeLoadsServedTicketsAndSavesThemForTheNextStart() throws Exception {
		// Uses TicketServer's five fields hash,msisdn,typ,valid_from,valid_to, with numbers in
		// +421 form.
		Path data = Files.createTempFile("tickets", ".csv");
		Files.write(data, Arrays.asList("served1,+421900000007,1," + YESTERDAY + "," + TOMORROW,
				"served2,+421900000008,1," + YESTERDAY + "," + TOMORROW));
		TicketServer server = new TicketServer(data);
		server.start();
		try {
			start();
			assertEquals("", text(R.id.textViewActualization));
			view(R.id.buttonActualization).performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			finishBackgroundWork();
			assertFalse(loading.isShowing());
		} finally {
			server.stop();
		}
		// The served +421900000007 is stored and found as 0900000007.
		assertFound("served1", "0900000007");
		touchAndType(R.id.searchBoxPhoneNumber, "0900000008");
		assertEquals("served2", text(R.id.searchBoxId));
		// A successful actualization shows its time as a long date and counts once today.
		assertNotNull(DataFormats.parseLongDate(text(R.id.textViewActualization)));
		assertEquals("1", text(R.id.actualizationsToday));
		// The fresh activity finds the served tickets, so they were saved and read back at start.
		start();
		assertFound("served2", "0900000008");
	}

	@Test
	public void actualizationErrorShowsErrorDialogAndKeepsTickets() throws Exception {
		writeSnapshot("abcde1,0900000001," + YESTERDAY + "," + TOMORROW);
		start();
		// No server listens, so the actualization fails.
		view(R.id.buttonActualization).performClick();
		finishBackgroundWork();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(activity.getString(R.string.actualization_error), shadowOf(error).getTitle().toString());
		// The loading dialog has closed, leaving only the error dialog shown.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertFound("abcde1", "0900000001");
		assertEquals("0", text(R.id.actualizationsToday));
	}

	@Test
	public void leavingAndReturningDuringAnActualizationKeepsItsLoadingDialog() throws Exception {
		start();
		// The latch holds the single background thread, so the actualization queued behind it
		// cannot finish while the activity leaves and returns.
		CountDownLatch busy = new CountDownLatch(1);
		background.submit(() -> { busy.await(); return null; });
		view(R.id.buttonActualization).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		controller.pause().stop().restart().start().resume();
		assertTrue(loading.isShowing());
		// Releasing the latch lets the actualization run. With no server, it ends in a new dialog
		// being shown while the loading one closes.
		busy.countDown();
		finishBackgroundWork();
		assertFalse(loading.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancelLeavesTheModelAsItWas() throws Exception {
		writeSnapshot("abcde1,0900000001," + YESTERDAY + "," + TOMORROW);
		start();
		String actualization = text(R.id.textViewActualization);
		// A plain socket on the ticket server's port accepts the connection but never answers, so
		// the actualization hangs until cancelled.
		try (ServerSocket server = new ServerSocket(443, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			view(R.id.buttonActualization).performClick();
			AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
			try (Socket held = server.accept()) {
				loading.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Closing the held socket ends the request so the background task can finish. Its
			// result must open no dialog, leaving the cancelled loading dialog as the latest.
			finishBackgroundWork();
			assertFalse(loading.isShowing());
			assertEquals(loading, ShadowDialog.getLatestDialog());
		}
		// With a snapshot loaded, the actualization label already shows something, and cancelling
		// leaves it unchanged.
		assertNotEquals("", actualization);
		assertEquals(actualization, text(R.id.textViewActualization));
		assertFound("abcde1", "0900000001");
	}
}
