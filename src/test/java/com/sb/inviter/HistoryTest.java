/*
 * Drives the main screen's history pager under Robolectric. Events are stored through
 * StorageHelper, and through CalendarHelper when a calendar row is also needed. The main activity
 * is built, pending main-looper work is run, and pages are then found by their message text. The
 * tests check three things: whether the tutorial image or the pager shows, the cap on stored
 * history, and the path from a tapped page to a history-mode prompt whose OK updates both the
 * calendar row and the stored history entry. Helpers imported from SmsPromptTest and
 * MainScreenLinksTest supply events, activity starts and looper idling.
 */
package com.sb.inviter;

import static com.sb.inviter.SmsPromptTest.ALICE;
import static com.sb.inviter.SmsPromptTest.app;
import static com.sb.inviter.SmsPromptTest.at;
import static com.sb.inviter.SmsPromptTest.event;
import static com.sb.inviter.SmsPromptTest.idle;
import static com.sb.inviter.SmsPromptTest.next;
import static com.sb.inviter.SmsPromptTest.prompt;
import static com.sb.inviter.SmsPromptTest.rows;
import static com.sb.inviter.SmsPromptTest.start;
import static com.sb.inviter.SmsPromptTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sb.inviter.activities.SmsPromptActivity;
import com.sb.inviter.activities.SmsPromptSuccessActivity;
import com.sb.inviter.activities.TimePickerDialogWithFullDay;
import com.sb.inviter.helpers.CalendarHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.EventInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

// The main screen's history pager and editing an event from it.
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Built again in setUp for each test over the application context; tests use it both to seed
	 * history and to read it back.
	 */
	StorageHelper _storage;

	@Before
	public void setUp() throws Exception {
		// Installed before StorageHelper or any activity touches a content resolver.
		phone.PhoneProviders.install();
		_storage = new StorageHelper(app());
	}

	static MainActivity main() {
		MainActivity main = MainScreenLinksTest.startMain();
		// Runs queued main-looper work so the pager is filled before callers search its pages.
		idle();
		return main;
	}

	// The pager's page showing this message.
	static View page(MainActivity main, String body) {
		// Only views the pager currently holds as children are scanned, so a stored message whose
		// page is not laid out near the current item ends in the AssertionError.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.historyViewer);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (text(page, R.id.historyItemText).equals(body))
				return page;
		}
		throw new AssertionError(body + " not shown");
	}

	// As SmsReceiver adds an event with the prompt off.
	void add(EventInfo e) {
		new CalendarHelper(app()).PutEvent(e);
		_storage.AddSmsToProcessed(e);
	}

	@Test
	public void tutorialWhenEmptyThenPagerOfAddedEvents() {
		MainActivity main = main();
		// With nothing in history the pager is INVISIBLE rather than GONE, so it keeps its place
		// in the layout.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tutorialImage_layer1).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.historyViewer).getVisibility());

		add(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19));
		add(event("+15559870000", "Parcel on 16 March", 16, 0));
		// The running activity is not rebuilt; idling alone must let the open main screen pick up
		// the new history.
		idle();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tutorialImage_layer1).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.historyViewer).getVisibility());
		View alice = page(main, "Dinner on 14 March at 7pm?");
		assertEquals("Mar 14 7:00 PM", text(alice, R.id.historyItemDate));
		assertEquals("Alice Walker", alice.findViewById(R.id.quickbadge).getContentDescription());
		// Alice's event went in first and the parcel second, so item 1 is the last one added.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.historyViewer)).getCurrentItem());
	}

	@Test
	public void historyIsTrimmedTo150() {
		// Stored directly, without calendar rows; only the history cap matters here.
		for (int i = 1; i <= 151; i++)
			_storage.AddSmsToProcessed(event(ALICE, "Event " + i, 14, 19));
		MainActivity main = main();
		// After the main screen starts, 151 entries have become 150.
		assertEquals(150, _storage.GetHistorySize());
		// Trimming dropped the oldest: of Event 1 to Event 151, Event 1 is gone and index 0 holds
		// Event 2.
		assertEquals("Event 2", _storage.GetNumberedEventFromHistory(0).Body);
		// Index 149 is the last of the 150 pages, the same newest-entry rule as in the first test.
		assertEquals(149, ((ViewPager) main.findViewById(R.id.historyViewer)).getCurrentItem());
		page(main, "Event 151");
	}

	// A tap on a page opens the prompt in history mode: OK unchanged just closes it, a new date edits
	// the calendar event and the history row.
	@Test
	public void tapOpensThePromptInHistoryModeWhoseOkEditsTheEvent() {
		prompt(event(ALICE, "Dinner on 14 March at 7pm?", 14, 19)).findViewById(R.id.okBtn).performClick();
		// Takes the activity started by the first OK, so the next() inside tap sees only the edit
		// intent.
		next();
		MainActivity main = main();
		SmsPromptActivity p = tap(main);
		assertEquals("History", text(p, R.id.mainHeaderText));
		assertEquals(View.INVISIBLE, p.findViewById(R.id.addThisEventByDefaultChbx).getVisibility());
		p.findViewById(R.id.okBtn).performClick();
		assertTrue(p.isFinishing());
		// An unchanged OK starts no success screen, unlike the date edit below.
		assertNull(next());

		p = tap(main);
		p.findViewById(R.id.eventDateContainerLayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2031, Calendar.APRIL, 2);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		((TimePickerDialogWithFullDay) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		p.findViewById(R.id.okBtn).performClick();
		idle();
		// Dividing by 60000 compares whole minutes, ignoring any seconds or milliseconds on the
		// stored times.
		long minute = at(33, 19) / 60000; // March 33 = April 2
		// Still exactly one events row, now holding the new start, so the edit changed the row
		// instead of adding one.
		assertEquals(Arrays.asList("" + minute), rows("events", "dtstart / 60000"));
		assertEquals(minute, _storage.GetNumberedEventFromHistory(0).EventDate.Date.getTime() / 60000);
		// History still has one entry, updated in place.
		assertEquals(1, _storage.GetHistorySize());
		SmsPromptSuccessActivity s = start(SmsPromptSuccessActivity.class, next());
		assertEquals("The event for April 2, 2031 is saved.", text(s, R.id.successText));
		// The page already on screen shows the new date without the main screen being restarted.
		assertEquals("Apr 2 7:00 PM", text(page(main, "Dinner on 14 March at 7pm?"), R.id.historyItemDate));
	}

	static SmsPromptActivity tap(MainActivity main) {
		View overlay = page(main, "Dinner on 14 March at 7pm?").findViewById(R.id.eventMessageOverlay);
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP at the overlay's bottom-right pixel; width-1 and height-1 keep the
		// point inside the view's bounds.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, overlay.getWidth() - 1, overlay.getHeight() - 1, 0));
		Intent edit = next();
		// This extra is what the prompt is started with when opened from a history page.
		assertTrue(edit.getBooleanExtra("IsHistory", false));
		return start(SmsPromptActivity.class, edit);
	}
}
