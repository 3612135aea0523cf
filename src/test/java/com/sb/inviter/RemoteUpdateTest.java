/*
 * Checks that word templates and beta-expiry data are fetched from a local FeedServer and stored,
 * both when the main screen opens and on a connectivity broadcast. Templates and texts are left
 * alone when the stored versions already match the feed. setUp starts the server, sets the install
 * time to now, routes AsyncTasks to a paused executor, and resets the loaders' busy flags and
 * StorageHelper's caches so each test starts like a new process. finishLoads runs the queued work
 * to the end. tonight() parses "Party tonight at 9pm" to show whether the fetched templates are in
 * effect.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sb.inviter.helpers.BetaExpirationDataLoader;
import com.sb.inviter.helpers.DateWordTemplateEntryLoader;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;

import phone.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteUpdateTest {
	final Context context = RuntimeEnvironment.getApplication();
	final SettingsHelper settings = new SettingsHelper(context);
	final PausedExecutorService tasks = new PausedExecutorService();
	final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Before
	public void setUp() throws Exception {
		FeedServer.start();
		// Sets the package's first install time to now; SmsReceiverTest moves it 60 days back to
		// reach the expiry case.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime =
				System.currentTimeMillis();
		// AsyncTasks wait on this paused executor and run only when finishLoads calls runAll.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// A fresh app process: no load left busy and no cached tables from an earlier test.
		ReflectionHelpers.setStaticField(DateWordTemplateEntryLoader.class, "_loadingInProgress", false);
		for (String busy : new String[] { "_loadingTextsInProgress", "_loadingDateInProgress", "_loadingMinDaysInProgress" }) {
			ReflectionHelpers.setStaticField(BetaExpirationDataLoader.class, busy, false);
		}
		// Clearing the caches makes the next read come from stored data rather than from tables an
		// earlier test loaded.
		ReflectionHelpers.setStaticField(StorageHelper.class, "_dateTemplatesCache", null);
		ReflectionHelpers.setStaticField(StorageHelper.class, "_betaExpiresStringEntryCache", null);
	}

	@After
	public void tearDown() {
		FeedServer.stop();
	}

	// Runs the feed requests and their callbacks until none is left.
	void finishLoads() {
		// A looper callback may start another task, and a task may post back to the looper. The
		// loop therefore repeats until runAll reports that it ran nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
	}

	String tonight() throws Exception {
		SmsParser parser = new SmsParser(context, time.parse("2030-05-15 10:00"), "+15551230001", "Party tonight at 9pm");
		// Returns null when no event is found. With the fixed 2030-05-15 10:00 base, "tonight at
		// 9pm" gives 2030-05-15 21:00.
		return parser.IsEventMessage() ? time.format(parser.EventDate().Date) : null;
	}

	void assertExpiryDateAndMinDaysStored() {
		assertEquals("2024-01-31 00:00", time.format(settings.GetBetaExpirationDate()));
		assertEquals(30, settings.GetBetaExpirationMinDays(0));
	}

	@Test
	public void mainScreenFetchesNewerTemplatesAndExpiryData() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		finishLoads();
		// Versions 2 and 1 are stored after the fetch, and "tonight" is now understood. The next
		// test shows that it is not understood without this download.
		assertEquals(2, settings.GetDateWordTemplateEntryVersion());
		assertEquals("2030-05-15 21:00", tonight());
		assertEquals(1, settings.GetExpirationDataVersion());
		assertEquals("Die Beta ist beendet", new StorageHelper(context).GetExpirationString("de", "EXPIRATION_TITLE"));
		assertExpiryDateAndMinDaysStored();
	}

	@Test
	public void connectionChangeFetchesNothingNotNewer() throws Exception {
		// Storing the same versions the feed offers leaves nothing newer to fetch. "tonight" stays
		// unparsed, and the German title keeps the English text.
		settings.SetDateWordTemplateEntryVersion(2);
		settings.SetExpirationDataVersion(1);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		finishLoads();
		assertNull(tonight());
		assertEquals("The beta has ended", new StorageHelper(context).GetExpirationString("de", "EXPIRATION_TITLE"));
		// The expiry date and minimum days are still stored in this case, so that part does not
		// depend on the versions set above.
		assertExpiryDateAndMinDaysStored();
	}
}
