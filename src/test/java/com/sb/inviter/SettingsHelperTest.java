/*
 * Checks how SettingsHelper turns stored preference strings into values. It covers the calendar to
 * use with and without a Google account and with known and unknown ids, and the parse-language
 * list falling back to the device locale while dropping unknown codes. It also checks that
 * reminder and privacy numbers read as 0 when the stored text is not a number.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.models.LanguageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.PhoneProviders;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
	final Context context = RuntimeEnvironment.getApplication();
	final SettingsHelper settings = new SettingsHelper(context);
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void calendarToUse() throws Exception {
		// The calendar ids asserted below come from what PhoneProviders installs.
		PhoneProviders.install();
		assertEquals(1, settings.GetCalendarToUse().Id);
		shadowOf(AccountManager.get(context)).addAccount(new Account("family@example.com", "com.google"));
		// Adding a Google account changes the default calendar from 1 to 3.
		assertEquals(3, settings.GetCalendarToUse().Id);
		prefs.edit().putString(SettingsHelper.Const.CalendarToUse, "2").commit();
		assertEquals(2, settings.GetCalendarToUse().Id);
		// An id that does not exist (9) falls back to the same default as having no choice, which
		// is 3 here.
		prefs.edit().putString(SettingsHelper.Const.CalendarToUse, "9").commit();
		assertEquals(3, settings.GetCalendarToUse().Id);
	}

	@Test
	@Config(qualifiers = "ru")
	public void smsParseLanguages() {
		// With nothing stored, the language comes from the locale set by the ru qualifier, and its
		// name is shown in Russian.
		assertEquals("ru русский", languages());
		prefs.edit().putString(SettingsHelper.Const.SMSParseLanguages, "xx").commit();
		// A stored list that holds only unknown codes falls back in the same way.
		assertEquals("ru русский", languages());
		// Codes are joined with the literal SEPARATOR. The unknown xx is dropped and the others
		// keep their stored order.
		prefs.edit().putString(SettingsHelper.Const.SMSParseLanguages, "enSEPARATORxxSEPARATORru").commit();
		assertEquals("en English ru Russian", languages());
	}

	String languages() {
		StringBuilder s = new StringBuilder();
		for (LanguageInfo l : settings.GetSmsParseLanguage()) {
			// Builds "code name" pairs joined by single spaces, e.g. "en English ru Russian".
			s.append(s.length() > 0 ? " " : "").append(l.Code).append(' ').append(l.DisplayName);
		}
		return s.toString();
	}

	@Test
	public void reminderAndPrivacyNumbers() {
		prefs.edit().putString(SettingsHelper.Const.ReminderTime, "15").putString(SettingsHelper.Const.EventPrivacy, "2").commit();
		assertEquals(15, settings.GetReminderMinutes());
		assertEquals(2, settings.GetEventPrivacy());
		// Neither "soon" nor the empty string is a number, and both read as 0.
		prefs.edit().putString(SettingsHelper.Const.ReminderTime, "soon").putString(SettingsHelper.Const.EventPrivacy, "").commit();
		assertEquals(0, settings.GetReminderMinutes());
		assertEquals(0, settings.GetEventPrivacy());
	}
}
