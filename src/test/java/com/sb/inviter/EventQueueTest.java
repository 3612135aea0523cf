/*
 * Exercises StorageHelper's event queue and SMS history on the app from IncomingTestBase, using
 * its event helper to build events from message text.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.EventInfo;

import org.junit.Test;

public class EventQueueTest extends IncomingTestBase {

	@Test
	public void queueOrderMarksAndClearing() {
		StorageHelper storage = new StorageHelper(_app);
		EventInfo a = event("a tomorrow at 7pm", false), b = event("b tomorrow at 7pm", false), c = event("c tomorrow at 7pm", true);
		storage.AddEventToProcess(a);
		storage.AddEventToProcess(b);
		storage.AddEventToProcess(c);
		// The queue is first in, first out: a, added first, comes back first with its ProcessId
		// intact.
		EventInfo next = storage.GetNextEventToProcess();
		assertEquals("a tomorrow at 7pm", next.Body);
		assertEquals(a.ProcessId, next.ProcessId);

		storage.SetEventAsProcessed(next);
		assertTrue(storage.IsEventProcessed(a));
		assertFalse(storage.IsEventProcessed(b));
		assertEquals("b tomorrow at 7pm", storage.GetNextEventToProcess().Body);
		// Marking c out of order leaves b as the next event.
		storage.SetEventAsProcessed(c);
		assertEquals("b tomorrow at 7pm", storage.GetNextEventToProcess().Body);
		// The counts include processed events: 3 in progress, 2 of them processed.
		assertEquals(3, storage.GetAllEventsInProgress());
		assertEquals(2, storage.GetProcessedEventsInProgress());

		// Nothing is cleared while b is still unprocessed.
		storage.ClearProcessedIfPossible();
		assertEquals(3, storage.GetAllEventsInProgress());
		storage.SetEventAsProcessed(b);
		assertNull(storage.GetNextEventToProcess());
		// Once every event is processed, clearing empties the queue.
		storage.ClearProcessedIfPossible();
		assertEquals(0, storage.GetAllEventsInProgress());
		assertEquals(0, storage.GetProcessedEventsInProgress());
	}

	@Test
	public void historyKeepsOneRowPerTextAndTrimsTo150() {
		StorageHelper storage = new StorageHelper(_app);
		storage.AddSmsToProcessed(event("Dinner tomorrow at 7pm", false));
		// A second entry with the same text adds no row.
		storage.AddSmsToProcessed(event("Dinner tomorrow at 7pm", false));
		assertEquals(1, storage.GetHistorySize());
		assertTrue(storage.CheckSmsProcessed("Dinner tomorrow at 7pm"));
		assertFalse(storage.CheckSmsProcessed("Match tomorrow at 7pm"));

		for (int i = 0; i < 154; i++) {
			storage.AddSmsToProcessed(event("message " + i, false));
		}
		// The 1 + 154 = 155 rows are trimmed to 150, which drops the five oldest (the dinner
		// message and messages 0 to 3), so index 0 holds message 4.
		storage.NormilizeHistorySize();
		assertEquals(150, storage.GetHistorySize());
		assertEquals("message 4", storage.GetNumberedEventFromHistory(0).Body);
		// A second trim at the limit changes nothing.
		storage.NormilizeHistorySize();
		assertEquals(150, storage.GetHistorySize());
	}
}
