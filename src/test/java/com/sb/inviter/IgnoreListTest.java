/*
 * Runs the ignore-list settings end to end. The IgnoreList preference opens
 * IgnoreListPreferenceActivity, whose add dialog offers three sources by index: 0 for received
 * messages, 1 for contacts and 2 for a typed number. The results of the picking screens are handed
 * back by hand with receiveResult, because Robolectric does not pass activity results between
 * activities. The outcome is read from the list rows, from the stored list and the hash kept in
 * default shared preferences, and from the settings summary after a pause and resume.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.settings.SettingsMainActivity;
import com.sb.inviter.settings.activities.IgnoreListPreferenceActivity;
import com.sb.inviter.settings.activities.SmsConversationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

	/** The names shown by the list's rows. */
	static List<String> rows(ListView list) {
		// Makes the ListView build child views from its adapter; without it getChildCount can be
		// zero.
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.contactDisplayName)).getText().toString());
		}
		return names;
	}

	/** Taps "add" and picks the source; returns the activity intent it started, if any. */
	static Intent add(IgnoreListPreferenceActivity screen, int source) {
		screen.findViewById(R.id.addIgnoreListItemOverlay).performClick();
		// Idling after the click lets the source dialog appear; idling after the item click lets
		// the chosen source act before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		shadowOf(Looper.getMainLooper()).idle();
		// Null for the typed source, which only opens a dialog.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void numbersAddedFromMessagesContactsOrTypedAndRemoved() throws Exception {
		phone.PhoneProviders.install();
		ActivityController<SettingsMainActivity> settings = Robolectric.buildActivity(SettingsMainActivity.class).setup();
		// The preference starts the ignore-list activity, whose intent is taken as the next
		// started activity.
		settings.get().findPreference("IgnoreList").performClick(settings.get().getPreferenceScreen());
		IgnoreListPreferenceActivity screen = Robolectric.buildActivity(IgnoreListPreferenceActivity.class,
				shadowOf(settings.get()).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.ignoreList);

		// from received messages: Bob's conversation; a thread holding only a draft with no number yet is "Unknown"
		ContentValues draft = new ContentValues();
		draft.put("thread_id", 99);
		// Type 3 is the draft message type of Android's SMS provider; with no address column the
		// thread has no number.
		draft.put("type", 3);
		draft.put("date", System.currentTimeMillis());
		screen.getContentResolver().insert(Uri.parse("content://sms"), draft);
		Intent pick = add(screen, 0);
		SmsConversationsActivity conversations = Robolectric.buildActivity(SmsConversationsActivity.class, pick).setup().get();
		ListView threads = conversations.findViewById(R.id.itemsList);
		shadowOf(threads).populateItems();
		int bob = shadowOf(threads).findIndexOfItemContainingText("Bob Stone");
		Cursor rows = ((CursorAdapter) threads.getAdapter()).getCursor();
		// The cursor's declared column names match the columns it actually returns.
		assertEquals(rows.getColumnNames().length, rows.getColumnCount());
		// Bob's row view, recycled for the unknown thread, keeps neither his number nor his contact
		View recycled = threads.getAdapter().getView(bob, null, threads);
		// Bob's bound view is passed as convertView for the Unknown row.
		threads.getAdapter().getView(shadowOf(threads).findIndexOfItemContainingText("Unknown"), recycled, threads);
		assertNull(recycled.getTag());
		threads.performItemClick(threads.getChildAt(bob), bob, 0);
		// Clicking Bob's row sets the conversations screen's result, which is forwarded to the
		// ignore-list screen as if the activity had returned.
		shadowOf(screen).receiveResult(pick, shadowOf(conversations).getResultCode(), shadowOf(conversations).getResultIntent());

		// from contacts: the picker returns Carol's phone data row
		pick = add(screen, 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Cursor c = screen.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone._ID }, Phone.DISPLAY_NAME + " = ?", new String[] { "Carol Diaz" }, null);
		c.moveToFirst();
		// Carol's phone _id is appended to Data.CONTENT_URI, the form of a data-row Uri from a
		// phone picker.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Data.CONTENT_URI, c.getLong(0))));
		c.close();

		// typed
		add(screen, 2);
		AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) typed.findViewById(R.id.phoneNumberInput)).setText("+15559870000");
		typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rows keep insertion order, and the typed E.164 number is shown with dashes.
		assertEquals("[Bob Stone, Carol Diaz, +1-555-987-0000]", rows(list).toString());
		// The int under this key is the hashCode of the stored entries joined with ";", so it
		// tracks the exact list contents.
		assertEquals(TextUtils.join(";", new StorageHelper(screen).GetIgnored()).hashCode(),
				PreferenceManager.getDefaultSharedPreferences(screen).getInt(SettingsHelper.Const.IgnoreList, 0));

		// a tap on Carol removes her
		list.performItemClick(list.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Dialog item 0 is the removal choice, as the next assertion shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Bob Stone, +1-555-987-0000]", rows(list).toString());

		// Pausing and resuming the settings screen makes it rebuild the IgnoreList summary from
		// storage.
		settings.pause().resume();
		assertEquals("Bob Stone, +1-555-987-0000", settings.get().findPreference("IgnoreList").getSummary().toString());

		screen.findViewById(R.id.allButContactsText).performClick();
		assertEquals(true, new SettingsHelper(screen).GetIgnoreAllByMyContacts());
	}
}
