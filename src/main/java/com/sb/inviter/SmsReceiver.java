/*
 * Turns an incoming SMS into a calendar event. The message parts are joined into one body, then
 * the message is dropped if it was already processed, if its sender is unknown while the
 * contacts-only setting is on, if the sender is on the ignore list, or if no date is found, with
 * each outcome logged as an analytics event. Otherwise an EventInfo is filled from the settings
 * and passed to ProcessEvent. ProcessEvent shows an expiry notice, queues the event in
 * ProcessSmsReceiver for prompting, or writes it to the calendar directly.
 */
package com.sb.inviter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sb.inviter.helpers.BetaExpirationHelper;
import com.sb.inviter.helpers.CalendarHelper;
import com.sb.inviter.helpers.ContactsHelper;
import com.sb.inviter.helpers.NotificationHelper;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.CalendarInfo;
import com.sb.inviter.models.ContactInfo;
import com.sb.inviter.models.EventInfo;

import java.util.Calendar;
import java.util.Date;

public class SmsReceiver extends BroadcastReceiver {
	/**
	 * "pdus" is the extra key under which the platform delivers raw SMS parts; the string
	 * constants below are column names of the platform's SMS content provider.
	 */
	public static final String SMS_EXTRA_NAME = "pdus";
	public static final String SMS_URI = "content://sms";

	public static final String ADDRESS = "address";
	public static final String PERSON = "person";
	public static final String DATE = "date";
	public static final String READ = "read";
	public static final String STATUS = "status";
	public static final String TYPE = "type";
	public static final String BODY = "body";
	public static final String SEEN = "seen";

	public static final int MESSAGE_TYPE_INBOX = 1;
	public static final int MESSAGE_TYPE_SENT = 2;

	public static final int MESSAGE_IS_NOT_READ = 0;
	public static final int MESSAGE_IS_READ = 1;

	public static final int MESSAGE_IS_NOT_SEEN = 0;
	public static final int MESSAGE_IS_SEEN = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String body = "";
		String from = "";
		StorageHelper storageHelper = new StorageHelper(context);

		if (bundle != null) {
			// One tracker and builder serve the whole broadcast; category and action stay fixed
			// and only the label changes at each exit.
			Tracker t =
				GoogleAnalytics.getInstance(context).newTracker(
					R.xml.app_tracker);
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory("SmsReceived");
			builder.setAction("Process sms message");

			Object[] smsExtra = (Object[]) bundle.get(SMS_EXTRA_NAME);
			for (int i = 0; i < smsExtra.length; ++i) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[i]);

				// A long message arrives split into several parts
				body = body + sms.getMessageBody().toString();
				// Each pass overwrites from, so the sender of the last part is kept.
				from = sms.getOriginatingAddress();
			}

			// The duplicate check runs on the full joined body, not on single parts.
			if (storageHelper.CheckSmsProcessed(body)) {
				builder.setLabel("SmsAlwaysProcessed");
				t.send(builder.build());
				return;
			}

			ContactsHelper contactHelper = new ContactsHelper(context);

			ContactInfo contactInfo = contactHelper.GetContact(from);
			SettingsHelper settingsHelper = new SettingsHelper(context);
			// Unknown senders are dropped only while the setting to accept only contacts is on.
			if (!contactInfo.IsKnown &&
				settingsHelper.GetIgnoreAllByMyContacts()) {

				builder.setLabel("SmsIgnoredBySettings");
				t.send(builder.build());
				return;
			}

			if (storageHelper.IsIgnored(from)) {
				builder.setLabel("SmsIgnoredByIgnoreList");
				t.send(builder.build());
				return;
			}

			// The current time is passed as the reference for resolving relative dates in the
			// text.
			SmsParser parser = new SmsParser(context, new Date(), from, body);

			if (!parser.IsEventMessage()) {
				builder.setLabel("Sms not contains event");
				t.send(builder.build());
				return;
			}

			builder.setLabel("Sms contains event");
			t.send(builder.build());

			EventInfo event = parser.GetEventEnfo();

			// The reminder, sender, receive time, calendar and privacy come from settings and the
			// message; the parser fills only the date, duration and text.
			event.ReminderMinutes = settingsHelper.GetReminderMinutes();
			event.Sender = from;
			event.ReceiveDate = new Date();
			
			CalendarInfo cal = settingsHelper.GetCalendarToUse(); 
			// With no calendar configured, CalendarId is left unset.
			if (cal != null) {
				event.CalendarId = cal.Id; 
			}
			
			// For a date without a time when the all-day action is "SetTime", the day is kept and
			// the configured hour and minute are applied. For example, 5 March with hour 9 and
			// minute 30 becomes 5 March 09:30, and HasTime becomes true.
			if (!event.EventDate.HasTime &&
				"SetTime".equals(settingsHelper.GetAllDayAction())) {
					event.EventDate.HasTime = true;
					Calendar calTemp = Calendar.getInstance();
					calTemp.setTime(event.EventDate.Date);
					Calendar calToSet = Calendar.getInstance();
					calToSet.set(
		    				calTemp.get(Calendar.YEAR),
		    				calTemp.get(Calendar.MONTH),
		    				calTemp.get(Calendar.DAY_OF_MONTH),
		    				settingsHelper.GetAllDayHour(),
		    				settingsHelper.GetAllDayMinute());

		    		event.EventDate.Date = calToSet.getTime();
			}

			event.Visibility = settingsHelper.GetEventPrivacy();

			ProcessEvent(context, settingsHelper, storageHelper, event);
		}
	}

	private void ProcessEvent(
		Context context,
		SettingsHelper settingsHelper,
		StorageHelper storageHelper,
		EventInfo event) {

		// After expiry the event is not added; only a notification is shown.
		BetaExpirationHelper expirationHelper = new BetaExpirationHelper(context);
		if (expirationHelper.isExpired()) {
			NotificationHelper.BetaExpiresNotification(context, event);
		} else {
			// Prompts when the setting asks for it or the time is ambiguous, the same rule
			// ProcessSmsReceiver applies to queued events.
			Boolean promptEnabled =
				settingsHelper.GetPromptShow() ||
					event.EventDate.AmbiguousTime;
			if (promptEnabled) {
				Intent i = new Intent(ProcessSmsReceiver.ACTION);
				i.putExtra(ProcessSmsReceiver.CommandTypeKey,
					ProcessSmsReceiver.PROCESS_EVENT);
				i.putExtra("EventInfo", event);
				// setPackage limits the broadcast to receivers in this app.
				i.setPackage(context.getPackageName());
				context.sendBroadcast(i);
				NotificationHelper.ProcessNotification(context, event);
			} else {
				// The direct path skips the queue and records the event as processed, the same
				// steps ProcessSmsReceiver takes when it adds events without a prompt.
				CalendarHelper calendarHelper = new CalendarHelper(context);

				calendarHelper.PutEvent(event);
				NotificationHelper.AddNotification(context, event);
				storageHelper.AddSmsToProcessed(event);

				Tracker t =
					GoogleAnalytics.getInstance(context).newTracker(
						R.xml.app_tracker);
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory("EventAdded");
				builder.setAction("EventAdded");
				builder.setLabel("Event from sms added in background");
				t.send(builder.build());
			}
		}
	}
}
