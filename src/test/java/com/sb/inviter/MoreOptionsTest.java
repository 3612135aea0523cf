/*
 * Tests the prompt's More menu. setUp opens a prompt for Alice's dinner. more() clicks More, runs
 * the items screen, picks a label, forwards that result to the prompt and starts the screen the
 * prompt then opens. back() closes a screen by its header and forwards its result, so edits build
 * up in the prompt's event until OK writes calendar rows, which are read back as columns joined by
 * "|". Map taps and place searches finish asynchronously, so waitFor polls for them.
 */
package com.sb.inviter;

import static com.sb.inviter.SmsPromptTest.ALICE;
import static com.sb.inviter.SmsPromptTest.event;
import static com.sb.inviter.SmsPromptTest.idle;
import static com.sb.inviter.SmsPromptTest.next;
import static com.sb.inviter.SmsPromptTest.prompt;
import static com.sb.inviter.SmsPromptTest.rows;
import static com.sb.inviter.SmsPromptTest.start;
import static com.sb.inviter.SmsPromptTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.inviter.activities.SelectEventCalendarActivity;
import com.sb.inviter.activities.SelectEventGuestsActivity;
import com.sb.inviter.activities.SelectEventPlaceActivity;
import com.sb.inviter.activities.SelectEventPrivacyActivity;
import com.sb.inviter.activities.SelectEventReminderActivity;
import com.sb.inviter.activities.SmsPromptActivity;
import com.sb.inviter.activities.SmsPromptMoreItemsActivity;
import com.sb.inviter.models.EventInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

// More → a choice → its screen → the edited event back in the prompt, seen in the calendar after OK.
@RunWith(RobolectricTestRunner.class)
public class MoreOptionsTest {
	/**
	 * The prompt that every more() and back() call works through, new for each test.
	 */
	SmsPromptActivity _prompt;

	@Before
	public void setUp() throws Exception {
		phone.PhoneProviders.install();
		_prompt = prompt(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19));
	}

	<T extends Activity> T more(String choice, Class<T> screen) {
		_prompt.findViewById(R.id.moreBtn).performClick();
		Intent request = next();
		SmsPromptMoreItemsActivity items = start(SmsPromptMoreItemsActivity.class, request);
		pick(items, R.id.itemsList, choice);
		// The prompt must receive the items result first; that result is what makes it start the
		// chosen screen, which next() then returns.
		shadowOf(_prompt).receiveResult(request, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
		return start(screen, next());
	}

	// The header closes a screen; its result goes back to the prompt.
	void back(Activity screen) {
		screen.findViewById(R.id.headerOverlay).performClick();
		assertTrue(screen.isFinishing());
		// The screen's own intent serves as the request, matching how the prompt started it.
		shadowOf(_prompt).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static void pick(Activity a, int list, String label) {
		ListView lv = (ListView) a.findViewById(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Simple lists give a bare TextView per row, while guest rows hold the name in
			// contactDisplayName.
			TextView t = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.contactDisplayName));
			if (t.getText().toString().equals(label)) {
				lv.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(label + " not listed");
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Idles every 10 ms until the condition holds or 5 seconds pass; the final assert reports
		// a timeout.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
			idle();
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void calendarReminderPrivacyAndPlace() throws Exception {
		SelectEventCalendarActivity calendar = more("Calendar", SelectEventCalendarActivity.class);
		pick(calendar, R.id.itemsList, "Work");
		back(calendar);
		SelectEventReminderActivity reminder = more("Reminder", SelectEventReminderActivity.class);
		pick(reminder, R.id.itemsList, "15 minutes before");
		back(reminder);
		SelectEventPrivacyActivity privacy = more("Privacy", SelectEventPrivacyActivity.class);
		pick(privacy, R.id.itemsList, "Private");
		back(privacy);

		// A tap on the map (camera at 0,0) finds the nearest place; a typed name is looked up.
		final SelectEventPlaceActivity place = more("Place", SelectEventPlaceActivity.class);
		View map = place.findViewById(R.id.map);
		final TextView markers = (TextView) ((ViewGroup) map).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		// DOWN and UP at the map's centre with one timestamp form a tap at the camera target.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		waitFor(() -> text(place, R.id.placeNameInput).equals("Piazza del Colosseo 1"));
		assertEquals("Piazza del Colosseo 1, Italy", markers.getText().toString());
		((TextView) place.findViewById(R.id.placeNameInput)).setText("Eiffel Tower");
		place.findViewById(R.id.mapSearchButton).performClick();
		waitFor(() -> markers.getText().toString().equals("5 Avenue Anatole France, France"));
		back(place);
		// The latitude, within 1e-6, shows the searched place's coordinates came back in the
		// result's EventInfo.
		assertEquals(48.8584, ((EventInfo) shadowOf(place).getResultIntent().getSerializableExtra("EventInfo")).Place.Latitude, 1e-6);

		_prompt.findViewById(R.id.okBtn).performClick();
		// accessLevel 2 is CalendarContract's private level, and the location is the typed name;
		// one row, so all three edits reached the same event.
		assertEquals(Arrays.asList("2|Eiffel Tower|2"), rows("events", "calendar_id", "eventLocation", "accessLevel"));
		// The 15-minute choice became a single reminders row.
		assertEquals(Arrays.asList("15"), rows("reminders", "minutes"));
	}

	// A saved place in the western hemisphere reopens at its stored coordinates, under its saved name.
	@Test
	public void placeInTheWestReopensAsSaved() throws Exception {
		SelectEventPlaceActivity place = more("Place", SelectEventPlaceActivity.class);
		final TextView markers = (TextView) ((ViewGroup) place.findViewById(R.id.map)).getChildAt(0);
		((TextView) place.findViewById(R.id.placeNameInput)).setText("Central Park");
		place.findViewById(R.id.mapSearchButton).performClick();
		// Any marker text means the search has finished.
		waitFor(() -> markers.getText().length() > 0);
		back(place);

		place = more("Place", SelectEventPlaceActivity.class);
		final TextView reopened = (TextView) ((ViewGroup) place.findViewById(R.id.map)).getChildAt(0);
		waitFor(() -> reopened.getText().length() > 0);
		// The reopened map shows the saved name rather than a looked-up address.
		assertEquals("Central Park", reopened.getText().toString());
	}

	@Test
	public void requiredAndOptionalGuests() throws Exception {
		SelectEventGuestsActivity required = more("Required guests", SelectEventGuestsActivity.class);
		assertEquals("Add a guest", text(required, R.id.addGuestlink));
		addContact(required, 1);
		// Contacts 1 and 4 are added; 3 is refused with an alert.
		addContact(required, 3); // Carol has no email
		assertEquals("This contact has no email address, so it cannot be invited.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		addContact(required, 4);
		pick(required, R.id.guestList, "Alice Walker");
		// Dialog item 0 removes Alice, leaving the one guest counted next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, ((ListView) required.findViewById(R.id.guestList)).getAdapter().getCount());
		back(required);
		SelectEventGuestsActivity optional = more("Optional guests", SelectEventGuestsActivity.class);
		assertEquals("Add an optional guest", text(optional, R.id.addGuestlink));
		addContact(optional, 2);
		back(optional);

		_prompt.findViewById(R.id.okBtn).performClick();
		// attendeeType 1 is required and 2 is optional in CalendarContract; Dan is contact 4, and
		// Bob is contact 2, added as optional.
		assertEquals(Arrays.asList("Dan Miller|dan@example.com|1", "Bob Stone|bob@example.com|2"),
				rows("attendees", "attendeeName", "attendeeEmail", "attendeeType"));
	}

	// The contacts app answers ACTION_PICK with the chosen contact's Uri.
	static void addContact(Activity guests, int contactId) {
		guests.findViewById(R.id.addGuestlink).performClick();
		Intent pick = next();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The Uri is built straight from the contact id, as the contacts app would return it.
		shadowOf(guests).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + contactId)));
	}
}
