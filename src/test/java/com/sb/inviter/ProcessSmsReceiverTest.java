/*
 * Drives ProcessSmsReceiver with command broadcasts and checks how it works through a queue of
 * stored events. It checks which event the prompt activity opens, the total/current counter
 * broadcast, and what ends up in the calendar, the history and the in-progress store. command()
 * builds the broadcast, nextPromptBody() takes the next started activity and asserts it is the
 * prompt, and assertCounter() reads the last counter broadcast. Each scenario interleaves direct
 * StorageHelper calls with commands, so the order of store changes and commands is part of what is
 * tested.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sb.inviter.activities.SmsPromptActivity;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.EventInfo;

import org.junit.Test;

import java.util.Arrays;

public class ProcessSmsReceiverTest extends IncomingTestBase {

	/**
	 * Sends one command broadcast. The event extra is added only when one is given, so the STARTED
	 * and COMPLETE commands carry just the type.
	 */
	void command(int type, EventInfo event) {
		Intent i = new Intent(ProcessSmsReceiver.ACTION);
		i.putExtra(ProcessSmsReceiver.CommandTypeKey, type);
		if (event != null) {
			i.putExtra("EventInfo", event);
		}
		send(i);
	}

	String nextPromptBody() {
		// getNextStartedActivity takes the intent off the queue, so each call checks a later start
		// than the call before it.
		Intent next = shadowOf(_app).getNextStartedActivity();
		assertEquals(SmsPromptActivity.class.getName(), next.getComponent().getClassName());
		return ((EventInfo) next.getSerializableExtra("EventInfo")).Body;
	}

	void assertCounter(int total, int current) {
		Intent counter = lastBroadcast("com.sb.inviter.smsevent.to.add.changed");
		// The -1 defaults make a missing extra fail the comparison instead of passing as 0.
		assertEquals(total, counter.getIntExtra("totalCount", -1));
		assertEquals(current, counter.getIntExtra("currentNum", -1));
	}

	@Test
	public void promptWalksTheQueueInOrder() {
		StorageHelper storage = new StorageHelper(_app);
		EventInfo first = event("Dinner tomorrow at 7pm", false);
		// One event is stored before the command, so the command's own event comes second. The
		// prompt opens the stored one first, and the counter reads 2 in total with 0 done.
		storage.AddEventToProcess(first);
		command(ProcessSmsReceiver.PROCESS_EVENT, event("Match tomorrow at 7pm", false));
		assertEquals("Dinner tomorrow at 7pm", nextPromptBody());
		assertCounter(2, 0);

		// Marking the first event processed before PROCESS_EVENT_STARTED is what moves the current
		// count from 0 to 1.
		storage.SetEventAsProcessed(first);
		command(ProcessSmsReceiver.PROCESS_EVENT_STARTED, null);
		assertCounter(2, 1);
		command(ProcessSmsReceiver.PROCESS_EVENT_COMPLETE, null);
		// The second event is read from the store here so that it can be marked processed further
		// down.
		EventInfo second = storage.GetNextEventToProcess();
		assertEquals("Match tomorrow at 7pm", nextPromptBody());

		storage.SetEventAsProcessed(second);
		command(ProcessSmsReceiver.PROCESS_EVENT_COMPLETE, null);
		// Once both events are processed, COMPLETE starts no activity. Nothing is left in
		// progress, and the calendar stays empty because no prompt was confirmed in this test.
		assertNull(shadowOf(_app).getNextStartedActivity());
		assertEquals(0, storage.GetAllEventsInProgress());
		assertEquals(0, calendarTitles().size());
	}

	@Test
	public void promptOffAddsQueuedEventsButAmbiguousOnesGoThroughPrompt() {
		new SettingsHelper(_app).SetPromptShow(false);
		StorageHelper storage = new StorageHelper(_app);
		storage.AddEventToProcess(event("Dinner tomorrow at 7pm", false));
		// This event has no am or pm, is built with true, and is the one the prompt opens below.
		storage.AddEventToProcess(event("Call tomorrow at 7", true));
		command(ProcessSmsReceiver.PROCESS_EVENT, event("Match tomorrow at 7pm", false));
		// With the prompt off, only the event queued before the ambiguous one is added at once.
		// Match, queued behind the ambiguous event, has to wait.
		assertEquals(Arrays.asList("Dinner tomorrow at 7pm"), calendarTitles());
		assertEquals(1, storage.GetHistorySize());
		assertEquals(_app.getString(R.string.notification_event_added_content, dateText(tomorrowAt(19, 0))), text(notifications().get(0)));
		assertEquals("Call tomorrow at 7", nextPromptBody());
		// Three events are queued and one (Dinner) is already handled.
		assertCounter(3, 1);

		storage.SetEventAsProcessed(storage.GetNextEventToProcess());
		command(ProcessSmsReceiver.PROCESS_EVENT_COMPLETE, null);
		// Completing the prompted event lets the queue go on, and Match is added without a prompt.
		// Call is not added, because it was only marked processed.
		assertEquals(Arrays.asList("Dinner tomorrow at 7pm", "Match tomorrow at 7pm"), calendarTitles());
		assertNull(shadowOf(_app).getNextStartedActivity());
		assertEquals(0, storage.GetAllEventsInProgress());
	}
}
