/*
 * Posts three notifications through NotificationHelper and checks their text, title, target
 * activity and auto-cancel flag. The events' Id values 1 and 2 are the ids the added and received
 * notifications are looked up under; the beta-expiry notification is read under id 0.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sb.inviter.activities.BetaExpiresActivity;
import com.sb.inviter.helpers.NotificationHelper;
import com.sb.inviter.models.EventInfo;

import org.junit.Test;

public class NotificationHelperTest extends IncomingTestBase {

	Notification notification(int id) {
		return shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String opens(Notification n) {
		// The PendingIntent's saved intent names the activity a tap would launch.
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void addedReceivedAndExpiredNotificationsOpenTheirScreens() {
		EventInfo added = event("Dinner tomorrow at 7pm", false), received = event("Match tomorrow at 7pm", false);
		added.Id = 1;
		// These ids are what notification(1) and notification(2) look up.
		received.Id = 2;
		NotificationHelper.AddNotification(_app, added);
		NotificationHelper.ProcessNotification(_app, received);
		// An empty EventInfo is enough for the expiry notice.
		NotificationHelper.BetaExpiresNotification(_app, new EventInfo());
		// Formatted from the same 19:00 tomorrow that event() uses, so it matches the text the
		// helper built.
		String date = dateText(tomorrowAt(19, 0));

		assertEquals(_app.getString(R.string.notification_event_added_content, date), text(notification(1)));
		assertEquals(_app.getString(R.string.notification_event_sms_received_content, date), text(notification(2)));
		assertEquals("The Inviter beta has ended", text(notification(0)));
		assertEquals(_app.getString(R.string.notification_title), shadowOf(notification(0)).getContentTitle());
		assertEquals(MainActivity.class.getName(), opens(notification(1)));
		assertEquals(MainActivity.class.getName(), opens(notification(2)));
		assertEquals(BetaExpiresActivity.class.getName(), opens(notification(0)));
		// Masks out only the auto-cancel bit, and only for the added-event notification.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification(1).flags & Notification.FLAG_AUTO_CANCEL);
	}
}
