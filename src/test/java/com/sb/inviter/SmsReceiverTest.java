/*
 * Sends SMS_RECEIVED broadcasts built from hand-made PDUs into the app and checks what happens
 * next. With the prompt on, the event is queued, announced and passed to ProcessSmsReceiver. With
 * the prompt off, it goes into the calendar and the history, while ignored senders, texts with no
 * date and repeated texts are skipped. Other tests cover all-day events and their time zone, and
 * show that after the beta expires only an expiry notification is posted. startAndAllDay reads the
 * newest calendar event so each check sees the last one added.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;

import com.sb.inviter.activities.BetaExpiresActivity;
import com.sb.inviter.activities.SmsPromptActivity;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.EventInfo;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.TimeZone;

public class SmsReceiverTest extends IncomingTestBase {
	static final String ALICE = "+15551230001", BOB = "+15551230002", STRANGER = "+15559870000";

	// The phone's SMS_RECEIVED broadcast with one SMS-DELIVER PDU (3GPP TS 23.040, UCS-2 text).
	void receive(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Only the digits are packed; a leading "+" is expressed by the type byte written next.
		String d = from.replaceAll("[^0-9]", "");
		pdu.write(new byte[] { 0, 4, (byte) d.length(), (byte) (from.startsWith("+") ? 0x91 : 0x81) });
		// Digits are packed two per byte with the second digit in the high nibble, and an odd last
		// digit is padded with 0xF. For "15551230001" the first byte is 0x51 and the last is 0xF1.
		for (int i = 0; i < d.length(); i += 2) {
			pdu.write(((i + 1 < d.length() ? d.charAt(i + 1) - '0' : 0xF) << 4) | (d.charAt(i) - '0'));
		}
		pdu.write(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0 });
		byte[] ud = text.getBytes("UTF-16BE");
		// The length byte counts UTF-16 bytes, two per character, and write keeps only the low 8
		// bits, so bodies have to stay within 127 characters.
		pdu.write(ud.length);
		pdu.write(ud);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		send(intent);
	}

	long[] startAndAllDay() {
		// Sorting by _id DESC puts the newest event first.
		Cursor c = _app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.DTSTART, Events.ALL_DAY }, null, null, "_id DESC");
		c.moveToFirst();
		long[] res = { c.getLong(0), c.getLong(1) };
		c.close();
		return res;
	}

	@Test
	public void promptOnQueuesAndOpensPrompt() throws Exception {
		receive(ALICE, "Dinner tomorrow at 7pm?");
		assertEquals(1, new StorageHelper(_app).GetAllEventsInProgress());
		Intent prompt = shadowOf(_app).getNextStartedActivity();
		assertEquals(SmsPromptActivity.class.getName(), prompt.getComponent().getClassName());
		EventInfo event = (EventInfo) prompt.getSerializableExtra("EventInfo");
		assertEquals(ALICE, event.Sender);
		assertEquals(tomorrowAt(19, 0).getTime(), event.EventDate.Date);
		assertEquals(_app.getString(R.string.notification_event_sms_received_content, dateText(tomorrowAt(19, 0))), text(notifications().get(0)));
		assertEquals(0, calendarTitles().size());
		// The hand-off to ProcessSmsReceiver is a broadcast limited to this app's package.
		assertEquals(_app.getPackageName(), lastBroadcast(ProcessSmsReceiver.ACTION).getPackage());
	}

	// The same text a second time is skipped.
	@Test
	public void promptOffAddsToCalendarOnce() throws Exception {
		new SettingsHelper(_app).SetPromptShow(false);
		receive(ALICE, "Dinner tomorrow at 7pm?");
		receive(ALICE, "Dinner tomorrow at 7pm?");
		assertEquals(Arrays.asList("Dinner tomorrow at 7pm?"), calendarTitles());
		assertEquals(tomorrowAt(19, 0).getTimeInMillis(), startAndAllDay()[0]);
		StorageHelper storage = new StorageHelper(_app);
		assertEquals(1, storage.GetHistorySize());
		assertEquals(ALICE, storage.GetNumberedEventFromHistory(0).Sender);
		assertEquals(_app.getString(R.string.notification_event_added_content, dateText(tomorrowAt(19, 0))), text(notifications().get(0)));
		assertNull(shadowOf(_app).getNextStartedActivity());
	}

	@Test
	public void skipsIgnoredSendersAndTextsWithoutEvent() throws Exception {
		SettingsHelper settings = new SettingsHelper(_app);
		settings.SetPromptShow(false);
		new StorageHelper(_app).AddToIgnored(BOB);
		// Only two of these five texts reach the calendar. BOB is ignored, the thank-you has no
		// date, and the sale comes from a stranger after ignoring everyone except contacts is
		// turned on.
		receive(BOB, "Team meeting tomorrow at 10:30pm");
		receive(ALICE, "Thanks for the lovely evening!");
		receive(STRANGER, "Your parcel arrives tomorrow at 9am");
		settings.SetIgnoreAllByMyContacts(true);
		receive(STRANGER, "Sale tomorrow at 9am");
		receive(ALICE, "Dinner tomorrow at 7pm?");
		assertEquals(Arrays.asList("Your parcel arrives tomorrow at 9am", "Dinner tomorrow at 7pm?"), calendarTitles());
	}

	// An all-day event is stored in UTC, whatever the phone's time zone.
	@Test
	public void allDayEventGetsSetTime() throws Exception {
		SettingsHelper settings = new SettingsHelper(_app);
		settings.SetPromptShow(false);
		TimeZone zone = TimeZone.getDefault();
		// The zone is restored in finally so later tests keep the default even if receive throws.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			receive(ALICE, "Picnic tomorrow");
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(1, startAndAllDay()[1]);
		assertEquals(Arrays.asList("UTC"), SmsPromptTest.rows("events", "eventTimezone"));
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putString(SettingsHelper.Const.AllDayActionType, SettingsHelper.Const.ALL_DAY_SET_TIME).commit();
		settings.SetAllDayHour(9);
		settings.SetAllDayMinute(15);
		// With the set-time action and 9:15 chosen, the next dateless event is added at 9:15 and
		// is not all-day.
		receive(ALICE, "Parcel arrives tomorrow");
		long[] added = startAndAllDay();
		assertEquals(0, added[1]);
		// Dividing by 60000 compares whole minutes only.
		assertEquals(tomorrowAt(9, 15).getTimeInMillis() / 60000, added[0] / 60000);
	}

	@Test
	public void afterExpiryOnlyTheExpiryNotification() throws Exception {
		// With the app installed 60 days ago and an expiry date one day in the past, nothing is
		// added or queued.
		shadowOf(_app.getPackageManager()).getInternalMutablePackageInfo(_app.getPackageName()).firstInstallTime = System.currentTimeMillis() - 60 * DateUtils.DAY_IN_MILLIS;
		SettingsHelper settings = new SettingsHelper(_app);
		settings.SetBetaExpirationDate(new java.util.Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
		settings.SetPromptShow(false);
		receive(ALICE, "Dinner tomorrow at 7pm?");
		assertEquals(0, calendarTitles().size());
		assertEquals(0, new StorageHelper(_app).GetAllEventsInProgress());
		assertEquals("The Inviter beta has ended", text(notifications().get(0)));
		// Tapping the notification opens BetaExpiresActivity.
		assertEquals(BetaExpiresActivity.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
