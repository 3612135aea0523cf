/*
 * Opens the settings screen from the main screen and checks each preference's summary text. It
 * covers the defaults, the summaries after changes made through the preference dialogs, and the
 * summaries for values written straight into shared preferences. summary() reads a summary with
 * narrow no-break spaces turned into plain ones. choose() taps a preference and then an item in
 * its list dialog.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sb.inviter.settings.SettingsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		phone.PhoneProviders.install();
	}

	static String summary(SettingsMainActivity settings, String key) {
		// ICU puts a narrow no-break space before AM/PM
		return settings.findPreference(key).getSummary().toString().replace('\u202f', ' ');
	}

	/** Taps the preference and, in its list dialog, the item at index. */
	static void choose(SettingsMainActivity settings, String key, int index) {
		// The main looper is idled after the tap so the dialog exists before it is looked up, and
		// again after the item so the summary update has run.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsButtonAndMenuOpenSettingsWhoseSummariesFollowChanges() {
		MainActivity main = MainScreenLinksTest.startMain();
		// The settings button and the menu item must both start the settings activity; the
		// button's intent is reused to build it.
		Intent intent = MainScreenLinksTest.tap(main, R.id.settingsBtn);
		assertEquals(SettingsMainActivity.class.getName(), intent.getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class, intent).setup().get();
		// These are the defaults before any change; "Personal" is the calendar used when none is
		// chosen.
		assertEquals("Ask before adding each event", summary(settings, "ShowPrompt"));
		assertEquals("Personal", summary(settings, "CalendarToUse"));
		assertEquals("At the start", summary(settings, "ReminderTime"));
		assertEquals("Calendar default", summary(settings, "EventPrivacy"));
		assertEquals("Default", summary(settings, "ThemeHue"));
		assertEquals("Add as all-day events", summary(settings, "AllDayActionType"));
		assertEquals("", summary(settings, "IgnoreList"));
		assertEquals("English", summary(settings, "SMSParseLanguages"));

		// ShowPrompt toggles on each click, which flips its summary.
		settings.findPreference("ShowPrompt").performClick(settings.getPreferenceScreen());
		assertEquals("Add events without asking", summary(settings, "ShowPrompt"));
		choose(settings, "CalendarToUse", 1);
		assertEquals("Work", summary(settings, "CalendarToUse"));
		// Index 5 in the reminder list is "1 hour before".
		choose(settings, "ReminderTime", 5);
		assertEquals("1 hour before", summary(settings, "ReminderTime"));
		choose(settings, "EventPrivacy", 2);
		assertEquals("Private", summary(settings, "EventPrivacy"));
		choose(settings, "AllDayActionType", 1);
		// Choosing the set-time option opens a time picker, and the summary shows 12:00 AM until a
		// time is confirmed.
		assertEquals("Set the time to 12:00 AM", summary(settings, "AllDayActionType"));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(19, 30);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("Set the time to 7:30 PM", summary(settings, "AllDayActionType"));

		// This is a multi-choice list: ticking item 1 adds Russian to English, and OK commits the
		// change.
		settings.findPreference("SMSParseLanguages").performClick(settings.getPreferenceScreen());
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(languages).clickOnItem(1);
		languages.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("English, Russian", summary(settings, "SMSParseLanguages"));
	}

	@Test
	public void summariesOfStoredValues() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(AccountManager.get(app)).addAccount(new Account("family@example.com", "com.google"));
		sp.edit().putString("CalendarToUse", "99").putInt("ThemeHue", 17).putString("SMSParseLanguages", "xxSEPARATORruSEPARATORen").commit();
		// The values are stored before the activity is built, so the summaries come from storage
		// alone.
		SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
		// an unknown calendar falls back to the Google account's one, which has no name but its owner
		assertEquals("family@example.com", summary(settings, "CalendarToUse"));
		// a hue of no theme shows the default one
		assertEquals("Default", summary(settings, "ThemeHue"));
		// the languages in stored order, unknown codes dropped
		assertEquals("Russian, English", summary(settings, "SMSParseLanguages"));
		// This value is written after the screen is built, and the summary still reflects it, so
		// the screen follows preference changes as they happen.
		sp.edit().putBoolean("IgnoreAllByMyContacts", true).commit();
		assertEquals("Everyone except my contacts", summary(settings, "IgnoreList"));
	}
}
