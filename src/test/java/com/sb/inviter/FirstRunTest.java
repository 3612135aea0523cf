/*
 * Robolectric tests of the splash screen on first and later runs. They drive the main looper by
 * hand and read started activities and broadcasts from the shadow application.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;

public class FirstRunTest extends IncomingTestBase {

	/**
	 * Lets 1500 ms of looper time pass after setup so that tasks posted for that span have run
	 * before any button is pressed.
	 */
	SplashScreenActivity launch() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idle(1500);
		return splash;
	}

	/**
	 * Advances the main looper's clock and runs each task that falls due.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// Inbox: two messages of the last hours hold future events ("tomorrow at 7pm", "tomorrow at 10:30"),
	// older ones past events; the one added here a future event, but 20 days old.
	@Test
	public void yesScansInboxAndOkOpensMainWithQueueStart() throws Exception {
		ContentValues old = new ContentValues();
		old.put("address", "+15551230001");
		// The text holds tomorrow's date but the message is dated 20 days back; the expected count
		// of 2 shows it is not queued.
		old.put("body", "Conference on " + new SimpleDateFormat("yyyy-MM-dd").format(tomorrowAt(9, 0).getTime()));
		old.put("date", System.currentTimeMillis() - 20 * DateUtils.DAY_IN_MILLIS);
		_app.getContentResolver().insert(Uri.parse("content://sms/inbox"), old);
		SplashScreenActivity splash = launch();
		splash.findViewById(R.id.yesBtn).performClick();
		TextView result = (TextView) splash.findViewById(R.id.result);
		// The scan runs off the main thread, so the loop sleeps in real time and runs the looper,
		// stopping once the result shows or after 500 rounds.
		for (int i = 0; i < 500 && result.getText().length() == 0; i++) {
			Thread.sleep(20);
			idle(100);
		}
		// The result string is formatted with the number of queued events, "2".
		assertEquals(_app.getString(R.string.first_run_result, "2"), result.getText().toString());
		assertEquals(2, new StorageHelper(_app).GetAllEventsInProgress());
		assertEquals(false, new SettingsHelper(_app).IsFirstRun());

		splash.findViewById(R.id.okButton).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(_app).getNextStartedActivity().getComponent().getClassName());
		// OK also sends the ProcessSmsReceiver broadcast with the PROCESS_EVENT command, which
		// starts work on the queue.
		assertEquals(ProcessSmsReceiver.PROCESS_EVENT, lastBroadcast(ProcessSmsReceiver.ACTION).getIntExtra(ProcessSmsReceiver.CommandTypeKey, -1));
	}

	@Test
	public void noOpensMainWithoutScan() {
		SplashScreenActivity splash = launch();
		splash.findViewById(R.id.noBtn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(_app).getNextStartedActivity().getComponent().getClassName());
		// Without a scan nothing is queued, yet the first-run flag is still cleared.
		assertEquals(0, new StorageHelper(_app).GetAllEventsInProgress());
		assertEquals(false, new SettingsHelper(_app).IsFirstRun());
	}

	@Test
	public void laterRunOpensMainAfterPause() throws Exception {
		// Marks the first run as done, so the splash skips the prompt.
		new SettingsHelper(_app).SetFirstRun();
		long start = System.currentTimeMillis();
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent next = null;
		// Polls for up to 15 s of real time; idle(0) advances no looper time and only runs tasks
		// already due.
		while (next == null && System.currentTimeMillis() - start < 15000) {
			Thread.sleep(20);
			idle(0);
			next = shadowOf(_app).getNextStartedActivity();
		}
		// At least 1500 ms of wall-clock time had to pass before MainActivity started.
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
