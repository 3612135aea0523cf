/*
 * Posts status-bar notifications for events. The two event methods pick a format string that
 * receives the event date. The beta-expiry one takes its text from StorageHelper for the device
 * language and opens BetaExpiresActivity instead of MainActivity. All paths go through notify,
 * which builds with NotificationCompat and adds vibration, sound and auto-cancel.
 */
package com.sb.inviter.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.sb.inviter.MainActivity;
import com.sb.inviter.R;
import com.sb.inviter.activities.BetaExpiresActivity;
import com.sb.inviter.models.EventInfo;

import java.util.Locale;

public class NotificationHelper {
	public static void AddNotification(Context context, EventInfo eventInfo)
	{
		Notification(context, eventInfo, R.string.notification_event_added_content);
	}
	
	public static void ProcessNotification(Context context, EventInfo eventInfo)
	{
		Notification(context, eventInfo, R.string.notification_event_sms_received_content);
	}
		
	public static void BetaExpiresNotification(Context context, EventInfo eventInfo)
	{
		StorageHelper sh = new StorageHelper(context);
		
		String tickerText = sh.GetExpirationString (
    			Locale.getDefault().getLanguage(), 
    			"EXPIRATION_TRAY_NOTIFICATION");
		
		Intent notificationIntent = new Intent(context, BetaExpiresActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		
		// The event Id cast to int is the notification id, so a later notification for the same
		// event replaces the earlier one; a long such as 4294967297 wraps to 1.
		notify((int)eventInfo.Id, context, contentIntent,  context.getText(R.string.notification_title), tickerText);
	}
	
	private static void Notification(Context context, EventInfo eventInfo, int message)
	{
		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		
		
		// Only date and year are shown, no time of day, and the chosen message string receives
		// this date as its first format argument.
		String date = DateUtils.formatDateTime(context, eventInfo.EventDate.Date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		String contentText = String.format(context.getResources().getString(message),date);
				
		
		notify((int)eventInfo.Id, context, contentIntent,  context.getText(R.string.notification_title), contentText);
	}
	
	private static void notify(int id, Context context, PendingIntent contentIntent, CharSequence contentTitle, CharSequence contentText)
	{
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(contentTitle)
		        .setContentText(contentText)
		        .setContentIntent(contentIntent);

		Notification notification = mBuilder.build();
		// These flags are added after build(), on the built object; auto-cancel removes the
		// notification once the user taps it.
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
		// A failure while posting is printed and swallowed, so callers never see it.
		try
		{
			
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(id, notification);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
