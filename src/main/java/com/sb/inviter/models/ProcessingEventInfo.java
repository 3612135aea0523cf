/*
 * Pairs an EventInfo with an integer process id.
 */
package com.sb.inviter.models;

public class ProcessingEventInfo {
	public EventInfo Event;
	public int ProcessId;
}
