/*
 * Serializable description of a calendar event, together with the sender and body it came from. It
 * holds ids, title and description, a ParsedDate, duration and reminder in minutes, a place,
 * attendee arrays and a visibility code. The constructor sets numbers to zero and text to empty
 * strings, and leaves the place and both attendee arrays null.
 */
package com.sb.inviter.models;

import java.io.Serializable;
import java.util.Date;

public class EventInfo implements Serializable {
	public EventInfo()
	{
		Id = 0;
		ProcessId = 0;
		EventId = 0;
		CalendarId = 0;
		Sender = "";
		Body = "";
		Title = "";
		Description = "";
		// EventDate starts as a ParsedDate with a null Date and both time flags false.
		EventDate = new ParsedDate();
		DurationMinutes = 0;
		ReminderMinutes = 0;
		// ReceiveDate defaults to the moment the object is constructed.
		ReceiveDate = new Date();
		Visibility = VISIBILITY_DEFAULT;
		Place = null;
		RequiredAttendees = null;
		OptionalAttendees = null;
	}
	
	public long Id;
	public long ProcessId;
	public long EventId;
	public long CalendarId;
	public String Sender;
	public String Body;
	public String Title;
	public String Description;
	public ParsedDate EventDate;
	public int DurationMinutes;
	public int ReminderMinutes;
	public Date ReceiveDate;
	public PlaceInfo Place;
	public ContactInfo[] RequiredAttendees;
	public ContactInfo[] OptionalAttendees; 
	
	/**
	 * Codes stored in Visibility; the constructor starts with VISIBILITY_DEFAULT.
	 */
	public static final int VISIBILITY_DEFAULT = 0;
	public static final int VISIBILITY_CONFIDENTIAL = 1;
	public static final int VISIBILITY_PRIVATE = 2;
	public static final int VISIBILITY_PUBLIC = 3;
	public int Visibility;

	private static final long serialVersionUID = -6030050318159352359L;
}
