/*
 * Works through a queue of events kept by StorageHelper, driven by the command code in the intent.
 * PROCESS_EVENT queues an optional event, processes the next one and broadcasts progress counts;
 * PROCESS_EVENT_STARTED only broadcasts counts; PROCESS_EVENT_COMPLETE only processes the next
 * event. Processing either writes events straight to the calendar in a loop or opens
 * SmsPromptActivity for one event and waits for a later command.
 */
package com.sb.inviter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sb.inviter.activities.SmsPromptActivity;
import com.sb.inviter.helpers.CalendarHelper;
import com.sb.inviter.helpers.NotificationHelper;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.EventInfo;

public class ProcessSmsReceiver extends BroadcastReceiver {
	public static final String CommandTypeKey = "CommandTypeKey";
	public static final String ACTION = "com.sb.inviter.processsms";

	public static final int PROCESS_EVENT = 0;
	public static final int PROCESS_EVENT_STARTED = 1;
	public static final int PROCESS_EVENT_COMPLETE = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		StorageHelper helper = new StorageHelper(context);

		if (intent != null) {
			// An intent without the command extra is treated as PROCESS_EVENT.
			int startType = intent.getIntExtra(CommandTypeKey,
				PROCESS_EVENT);

			EventInfo event;

			switch (startType) {
			case PROCESS_EVENT:
				event =
					(EventInfo) intent.getSerializableExtra("EventInfo");
				if (event != null) {
					helper.AddEventToProcess(event);
				}
				processNextEvent(context);
				changeEventCount(context);
				break;
			case PROCESS_EVENT_STARTED:
				changeEventCount(context);
				break;
			case PROCESS_EVENT_COMPLETE:
				processNextEvent(context);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * When prompting is off and the event has an exact time, events are added directly until the
	 * queue empties or an ambiguous-time event comes up; the recursive call then takes the prompt
	 * branch, because AmbiguousTime is true. The prompt branch shows one event per call.
	 */
	private void processNextEvent(Context context) {
		StorageHelper helper = new StorageHelper(context);

		EventInfo event = helper.GetNextEventToProcess();
		if (event != null) {
			SettingsHelper settingsHelper = new SettingsHelper(context);

			if (!settingsHelper.GetPromptShow() &&
				!event.EventDate.AmbiguousTime) {
				CalendarHelper calendarHelper = new CalendarHelper(context);

				do {
					calendarHelper.PutEvent(event);
					helper.AddSmsToProcessed(event);
					NotificationHelper.AddNotification(context, event);
					helper.SetEventAsProcessed(event);

					event = helper.GetNextEventToProcess();
					// Events with ambiguous time have to go through the prompt
					if (event != null && event.EventDate.AmbiguousTime) {
						processNextEvent(context);
						break;
					}
				} while (event != null);
			} else {
				Intent i = new Intent(context, SmsPromptActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// receiver context, not from an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("EventInfo", event);
				context.startActivity(i);
			}
		}
		// Runs after both branches, and also when the queue was empty.
		helper.ClearProcessedIfPossible();
	}

	private void changeEventCount(Context context) {
		StorageHelper helper = new StorageHelper(context);

		// Reports the total number of events in progress as "totalCount" and how many are done as
		// "currentNum".
		Intent i = new Intent("com.sb.inviter.smsevent.to.add.changed");
		i.putExtra("totalCount",
			helper.GetAllEventsInProgress());
		i.putExtra("currentNum",
			helper.GetProcessedEventsInProgress());
		context.sendBroadcast(i);
	}
}
