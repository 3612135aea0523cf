/*
 * Base for tests of incoming messages: setUp prepares the application, installs the phone
 * providers and sets the install time to the current time. The helpers send a broadcast and drain
 * the main looper, build events for 19:00 tomorrow, and read back calendar titles, posted
 * notifications and recorded broadcasts. Subclasses inherit the Robolectric runner and this setUp.
 */
package com.sb.inviter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;

import com.sb.inviter.models.EventInfo;
import com.sb.inviter.models.ParsedDate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// Phone providers installed, app installed now (before the beta expiry); helpers to read what the user gets.
@RunWith(RobolectricTestRunner.class)
public abstract class IncomingTestBase {
	Application _app;

	@Before
	public void setUp() throws Exception {
		_app = RuntimeEnvironment.getApplication();
		phone.PhoneProviders.install();
		// Written into Robolectric's package info, which the PackageManager returns to the app.
		shadowOf(_app.getPackageManager()).getInternalMutablePackageInfo(_app.getPackageName()).firstInstallTime = System.currentTimeMillis();
	}

	void send(Intent intent) {
		_app.sendBroadcast(intent);
		// Broadcasts reach receivers through the main looper; idling runs them before send
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Calendar tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Adding a day rolls month and year as needed, for example 31 December becomes 1 January.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Zeroing seconds and milliseconds makes two calls in the same day give the same time, so
		// dateText can match a stored event date.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	String dateText(Calendar c) {
		return DateUtils.formatDateTime(_app, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	static EventInfo event(String body, boolean ambiguous) {
		EventInfo e = new EventInfo();
		e.Body = e.Title = e.Description = body;
		e.Sender = "+15551230001";
		e.CalendarId = 1;
		e.EventDate = new ParsedDate(tomorrowAt(19, 0).getTime(), true, ambiguous);
		return e;
	}

	// Titles of the events in the stand-in calendar, in insert order.
	List<String> calendarTitles() {
		List<String> titles = new ArrayList<String>();
		// Sorted by _id to get insert order.
		Cursor c = _app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.TITLE }, null, null, "_id");
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String text(Notification n) {
		return shadowOf(n).getContentText().toString();
	}

	Intent lastBroadcast(String action) {
		Intent found = null;
		// Keeps overwriting, so it returns the last matching broadcast, or null if none matched.
		for (Intent i : shadowOf(_app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}
}
