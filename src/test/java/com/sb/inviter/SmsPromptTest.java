/*
 * Walks the SMS prompt flow on screen. Events are queued by broadcasting them to
 * ProcessSmsReceiver, and each started activity is built from a parceled copy of its intent. The
 * tests press buttons and use dialogs, then read the calendar events table, the history and the
 * settings. event() builds fixed March 2031 events, and prompt() queues them and opens the first.
 * rows() reads a calendar table through the content resolver, and pickDate() goes through the date
 * picker into the time picker. The main looper is idled after clicks so posted work and started
 * activities can be seen.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sb.inviter.activities.SmsPromptActivity;
import com.sb.inviter.activities.SmsPromptAlertActivity;
import com.sb.inviter.activities.SmsPromptSuccessActivity;
import com.sb.inviter.activities.TimePickerDialogWithFullDay;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.models.ParsedDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsPromptTest {
	static final String ALICE = "+15551230001", BOB = "+15551230002";

	@Before
	public void setUp() throws Exception {
		phone.PhoneProviders.install();
	}

	// An event as SmsReceiver hands it on: on 2031-03-<day> at <hour>:00, calendar 1.
	static EventInfo event(String from, String body, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the fields that are not set, such as seconds and milliseconds, so at()
		// produces exactly the same millis for comparison.
		c.clear();
		c.set(2031, Calendar.MARCH, day, hour, 0);
		EventInfo e = new EventInfo();
		e.Sender = from;
		e.Body = e.Title = e.Description = body;
		e.EventDate = new ParsedDate(c.getTime(), true, false);
		// The receive date is fixed at 2031-03-10 08:15, which the prompt shows as "March 10, 2031
		// at 8:15 AM".
		c.set(2031, Calendar.MARCH, 10, 8, 15);
		e.ReceiveDate = c.getTime();
		e.CalendarId = 1;
		return e;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	// The started activity gets a parceled copy of the intent, as on a phone.
	static <T extends Activity> T start(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		// The round trip through a Parcel gives the activity its own deserialized EventInfo rather
		// than the test's object.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The position is reset to 0 so createFromParcel reads from the start of the parcel.
		parcel.setDataPosition(0);
		T activity = Robolectric.buildActivity(c, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		parcel.recycle();
		idle();
		return activity;
	}

	// Queues the events through ProcessSmsReceiver, as SmsReceiver does, and opens the prompt it starts.
	static SmsPromptActivity prompt(EventInfo... events) {
		for (EventInfo e : events) {
			app().sendBroadcast(new Intent(ProcessSmsReceiver.ACTION).putExtra("EventInfo", e));
			idle();
		}
		// The first started intent is kept and the loop drains the rest, so later next() calls see
		// only starts caused by the test.
		Intent first = next();
		while (next() != null) ; // each PROCESS_EVENT reopens the same first event
		return start(SmsPromptActivity.class, first);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		// Narrow no-break spaces become plain spaces so that times compare as "7:00 PM".
		return ((TextView) v.findViewById(id)).getText().toString().replace('\u202f', ' ');
	}

	// The rows of a stand-in calendar table, each as "col1|col2|...".
	static List<String> rows(String table, String... cols) {
		List<String> rows = new ArrayList<String>();
		// Rows are sorted by _id so they come in insert order. Every column is read with
		// getString, so numbers come back as text.
		Cursor c = app().getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), cols, null, null, "_id");
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder(c.getString(0));
			for (int i = 1; i < cols.length; i++)
				row.append('|').append(c.getString(i));
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}

	static long at(int day, int hour) {
		// Gives the start millis of an event on that March 2031 day and hour, built the same way
		// as event(), for comparing with dtstart.
		return event("", "", day, hour).EventDate.Date.getTime();
	}

	@Test
	public void okAddsTheEventToCalendarAndHistoryAndOpensSuccess() {
		SmsPromptActivity p = prompt(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19));
		assertEquals("Dinner on 14 March at 7pm?", text(p, R.id.eventText));
		assertEquals("Alice Walker:", text(p, R.id.contactDisplayName));
		assertEquals("Alice Walker", p.findViewById(R.id.quickbadge).getContentDescription());
		assertEquals("March 10, 2031 at 8:15 AM", text(p, R.id.smsDateText));
		assertEquals("March 14, 2031", text(p, R.id.eventDateView));
		assertEquals("Friday", text(p, R.id.eventDayOfWeekView));
		assertEquals("7:00 PM", text(p, R.id.eventTimeView));
		// With only one event, the n\m counter stays hidden.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.processedText).getVisibility());

		p.findViewById(R.id.okBtn).performClick();
		// The expected row has calendar 1, the body as its title, a start of 14 March 19:00, and
		// allDay 0.
		assertEquals(Arrays.asList("1|Dinner on 14 March at 7pm?|" + at(14, 19) + "|0"), rows("events", "calendar_id", "title", "dtstart", "allDay"));
		StorageHelper storage = new StorageHelper(app());
		assertEquals(1, storage.GetHistorySize());
		assertEquals(ALICE, storage.GetNumberedEventFromHistory(0).Sender);
		// OK alone leaves the prompt setting on; only the add-by-default box turns it off.
		assertTrue(new SettingsHelper(app()).GetPromptShow());
		assertTrue(p.isFinishing());
		Intent success = next();
		assertEquals(SmsPromptSuccessActivity.class.getName(), success.getComponent().getClassName());
	}

	@Test
	public void changeDateThenTimeOrFullDay() {
		SmsPromptActivity p = prompt(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19));
		// After the date is picked, a time picker with a full-day box opens, and its OK applies
		// both the date and the time.
		TimePickerDialogWithFullDay time = pickDate(p, 2031, Calendar.APRIL, 2);
		time.updateTime(9, 30);
		time.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("April 2, 2031", text(p, R.id.eventDateView));
		assertEquals("Wednesday", text(p, R.id.eventDayOfWeekView));
		assertEquals("9:30 AM", text(p, R.id.eventTimeView));

		time = pickDate(p, 2031, Calendar.APRIL, 2);
		// Ticking the full-day box shows "All day", and the event is then stored with allDay 1.
		checkBox(time.getWindow().getDecorView()).performClick();
		time.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("April 2, 2031", text(p, R.id.eventDateView));
		assertEquals("All day", text(p, R.id.eventTimeView));

		p.findViewById(R.id.okBtn).performClick();
		assertEquals(Arrays.asList("1"), rows("events", "allDay"));
	}

	// Cancel in the time picker keeps the event's date and time, even after a new date was chosen.
	@Test
	public void cancelInTheTimePickerKeepsTheEvent() {
		SmsPromptActivity p = prompt(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19));
		TimePickerDialogWithFullDay time = pickDate(p, 2031, Calendar.APRIL, 2);
		time.updateTime(20, 0);
		time.getButton(DatePickerDialog.BUTTON_NEGATIVE).performClick();
		// The idle lets the cancel handling run before the views are read.
		idle();
		assertEquals("March 14, 2031", text(p, R.id.eventDateView));
		assertEquals("7:00 PM", text(p, R.id.eventTimeView));

		p.findViewById(R.id.okBtn).performClick();
		assertEquals(Arrays.asList(at(14, 19) + "|0"), rows("events", "dtstart", "allDay"));
	}

	// Taps the date, picks the given day, presses OK and returns the time picker that opens next.
	static TimePickerDialogWithFullDay pickDate(SmsPromptActivity p, int year, int month, int day) {
		p.findViewById(R.id.eventDateContainerLayout).performClick();
		// The latest dialog is the one that the tap just opened.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The idle makes sure the time picker opened by the date OK is showing before it is
		// fetched.
		idle();
		return (TimePickerDialogWithFullDay) ShadowDialog.getLatestDialog();
	}

	static CheckBox checkBox(View v) {
		if (v instanceof CheckBox)
			return (CheckBox) v;
		// A depth-first search that returns the first CheckBox in child order, or null if there is
		// none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CheckBox found = checkBox(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	// Success screen and the "n\m" counter: OK on success opens the next queued event.
	@Test
	public void successShowsTheDateAndOkMovesTheQueueOn() {
		SmsPromptActivity p = prompt(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19), event(BOB, "Meeting on 20 March at 10am", 20, 10));
		// With two events queued, the counter reads "1\2", with a backslash between the current
		// number and the total.
		assertEquals("1\\2", text(p, R.id.processedText));
		assertEquals(View.VISIBLE, p.findViewById(R.id.processedText).getVisibility());
		p.findViewById(R.id.okBtn).performClick();
		SmsPromptSuccessActivity s = start(SmsPromptSuccessActivity.class, next());
		assertEquals("The event is in your calendar for March 14, 2031.", text(s, R.id.successText));
		// OK on the success screen finishes it and starts the prompt for the second event.
		s.findViewById(R.id.okBtn).performClick();
		idle();
		assertTrue(s.isFinishing());
		SmsPromptActivity p2 = start(SmsPromptActivity.class, next());
		assertEquals("Meeting on 20 March at 10am", ((EventInfo) p2.getIntent().getSerializableExtra("EventInfo")).Body);
		assertEquals("2\\2", text(p2, R.id.processedText));
	}

	// Cancel and Back skip the event: nothing is added, the next one comes up, then the queue is empty.
	@Test
	public void cancelAndBackSkipTheEvent() {
		SmsPromptActivity p = prompt(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19), event(BOB, "Meeting on 20 March at 10am", 20, 10));
		p.findViewById(R.id.cancelBtn).performClick();
		idle();
		assertTrue(p.isFinishing());
		SmsPromptActivity p2 = start(SmsPromptActivity.class, next());
		assertEquals(BOB, ((EventInfo) p2.getIntent().getSerializableExtra("EventInfo")).Sender);
		// Back has the same effect as Cancel.
		p2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(p2.isFinishing());
		// After the last skip, no activity starts and nothing is stored.
		assertNull(next());
		assertEquals(0, rows("events", "_id").size());
		StorageHelper storage = new StorageHelper(app());
		assertEquals(0, storage.GetHistorySize());
		assertEquals(0, storage.GetAllEventsInProgress());
	}

	// "Add by default" turns the prompt off, so the next queued event goes straight into the calendar.
	@Test
	public void addByDefaultTurnsThePromptOff() {
		SmsPromptActivity p = prompt(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19), event(BOB, "Meeting on 20 March at 10am", 20, 10));
		// Clicking the label ticks the box as well.
		p.findViewById(R.id.addThisEventByDefaultChbxLabel).performClick();
		p.findViewById(R.id.okBtn).performClick();
		assertFalse(new SettingsHelper(app()).GetPromptShow());
		// After OK on the success screen, the second event is added without a prompt, so no
		// activity starts and there are two events and two history entries.
		start(SmsPromptSuccessActivity.class, next()).findViewById(R.id.okBtn).performClick();
		idle();
		assertNull(next());
		assertEquals(2, rows("events", "_id").size());
		assertEquals(2, new StorageHelper(app()).GetHistorySize());
	}

	@Test
	public void ambiguousTimeOpensTheAlert() {
		EventInfo e = event("+15559870000", "Call me on 14 March at 7", 14, 7);
		// Only the flag is set; the hour stays at 7.
		e.EventDate.AmbiguousTime = true;
		SmsPromptActivity p = prompt(e);
		// A number that is not in the contacts is shown as itself, followed by a colon.
		assertEquals("+15559870000:", text(p, R.id.contactDisplayName));
		// The prompt opens the alert on top of itself, and the alert's OK closes only the alert.
		SmsPromptAlertActivity alert = start(SmsPromptAlertActivity.class, next());
		assertEquals("7:00 AM", text(alert, R.id.eventTimeView));
		alert.findViewById(R.id.okBtn).performClick();
		assertTrue(alert.isFinishing());
		assertFalse(p.isFinishing());
	}
}
