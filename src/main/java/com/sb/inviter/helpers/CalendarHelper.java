/*
 * Reads and writes calendar events, their reminders and attendees, and the list of calendars
 * through the Android calendar content provider, choosing the provider URIs and the visibility
 * column by SDK level. PutEvent inserts an event row and then uses the id parsed from the returned
 * URI to add one alert reminder and the attendee rows. EditEvent builds on PutEvent and then
 * deletes the previous rows. FillEventInfo reads the same tables back into an EventInfo whose
 * EventId is already set. The only state held is the Context given to the constructor.
 */
package com.sb.inviter.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.sb.inviter.R;
import com.sb.inviter.models.CalendarInfo;
import com.sb.inviter.models.ContactInfo;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.models.PlaceInfo;
import com.sb.inviter.utils.CalendarInfoComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class CalendarHelper {

	/**
	 * These two values are written as the attendee type by putAttendies and matched by
	 * FillEventInfo; removeAttendies repeats 1 and 2 literally in its selection string, so
	 * changing them means changing that string too.
	 */
	final int REQUIRED_ATTENDEE = 1;
	final int OPTIONAL_ATTENDEE = 2;

	Context _context;
	
	public CalendarHelper(Context context) {
		_context = context;
	}
	
	/**
	 * Returns the new event id, or 0 if the event insert fails, because the catch swallows every
	 * exception. The id is assigned before the reminder and attendees are written, so a failure
	 * there still returns the new id, with those rows possibly missing. A null URI from insert
	 * throws when parsed and so also yields 0.
	 */
	public long PutEvent(EventInfo eventInfo) {
		long eventID = 0;
		try {
			ContentResolver cr = _context.getContentResolver();
			ContentValues values = new ContentValues();

			values.put(Events.CALENDAR_ID, eventInfo.CalendarId);
			values.put(Events.TITLE, eventInfo.Title);
			values.put(Events.DESCRIPTION, eventInfo.Description);
			// Before Ice Cream Sandwich the provider column is named "visibility"; from then on
			// the Events.ACCESS_LEVEL constant is used for the same value.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				values.put(Events.ACCESS_LEVEL, eventInfo.Visibility);
			} else {
				values.put("visibility", eventInfo.Visibility);
			}
			// A timed event is stored in the device's default time zone and always lasts one hour:
			// a start of 14:00 gives an end of 15:00.
			if (eventInfo.EventDate.HasTime) { // normal onetime event
				values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
				Calendar calToAdd = Calendar.getInstance();
				calToAdd.setTime(eventInfo.EventDate.Date);
				values.put(Events.DTSTART, eventInfo.EventDate.Date.getTime());
				calToAdd.add(Calendar.HOUR, 1);
				values.put(Events.DTEND, calToAdd.getTimeInMillis());
			} else { // all day event (24 hour)
				// The calendar provider expects all-day events in the UTC time zone, so the
				// calendar is set to UTC and the end is the start plus one calendar day, with
				// ALL_DAY set to 1.
				Calendar calToAdd = Calendar.getInstance();
				calToAdd.setTimeZone(TimeZone.getTimeZone("UTC"));
				calToAdd.setTime(DateHelper.ToUtc(eventInfo.EventDate.Date));
				values.put(Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());
				values.put(Events.DTSTART, calToAdd.getTimeInMillis());
				calToAdd.add(Calendar.DATE, 1);
				values.put(Events.DTEND, calToAdd.getTimeInMillis());
				values.put(Events.ALL_DAY, 1);
			}
			
			if (eventInfo.Place != null) {
				values.put(Events.EVENT_LOCATION, eventInfo.Place.Name);
			}
			// Set to 1 because putReminder always adds a reminder row for the new event.
			values.put(Events.HAS_ALARM, 1);
			Uri eventUri = cr.insert(GetEventsUri(), values);

			// The provider returns a URI whose last segment is the new row id; storing it in
			// eventInfo lets IsEventExists, FillEventInfo and EditEvent address this row later.
			eventID = Long.parseLong(eventUri.getLastPathSegment());
			eventInfo.EventId = eventID;
			putReminder(cr, eventInfo, eventID);
			putAttendies(cr, eventID, eventInfo.RequiredAttendees, REQUIRED_ATTENDEE);
			putAttendies(cr, eventID, eventInfo.OptionalAttendees, OPTIONAL_ATTENDEE);
		} catch (Exception e) {
		}
		return eventID;
	}

	/**
	 * The event is re-inserted and the old one then deleted rather than updated, so it gets a new
	 * id, which PutEvent stores in eventInfo.EventId. If the insert fails, the old event and its id
	 * stay. The old reminders and attendees are removed by the old id.
	 */
	public void EditEvent(EventInfo eventInfo) {
		ContentResolver cr = _context.getContentResolver();
		// The old id must be captured first, since PutEvent overwrites eventInfo.EventId with the
		// new row's id.
		long oldEventId = eventInfo.EventId;
		if (PutEvent(eventInfo) == 0)
			return;
		
		//Remove old event and its components
		removeReminder(cr, oldEventId);
		removeAttendies(cr, oldEventId);
		cr.delete(GetEventsUri(), "_id = ?", new String[] { String.valueOf(oldEventId) });
	}
	
	/**
	 * Adds exactly one alert-type reminder, ReminderMinutes minutes before the start.
	 */
	private void putReminder(ContentResolver cr, EventInfo eventInfo, long eventID) {
		ContentValues values = new ContentValues();
		values.put(Reminders.EVENT_ID, eventID);
		values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		values.put(Reminders.MINUTES, eventInfo.ReminderMinutes);
		cr.insert(GetRemindersUri(), values);
	}
	
	private void removeReminder(ContentResolver cr, long eventID) {
		cr.delete(GetRemindersUri(), "event_id = ?", new String[] {String.valueOf(eventID)});
	}

	/**
	 * Only rows with attendee type 1 or 2 are deleted, matching the two types putAttendies writes.
	 */
	private void removeAttendies(ContentResolver cr, long eventID) {
		cr.delete(GetAttendeesUri(), "event_id = ? AND (attendeeType = 1 OR attendeeType = 2)", new String[] { String.valueOf(eventID) });
	}
	
	/**
	 * A null array adds nothing, and contacts with a null or empty email are skipped. Each
	 * remaining contact becomes one attendee row with the given type, no relationship and no
	 * response status.
	 */
	private void putAttendies(ContentResolver cr, long eventID, ContactInfo[] attendies, int type) {
		if (attendies != null) {
			for (int i = 0; i < attendies.length; i++) {
				ContactInfo contact = attendies[i];
				ContentValues attendeesValues = new ContentValues();
				if (contact.Email != null && !contact.Email.equals("")) {
					attendeesValues.put(Attendees.EVENT_ID, eventID);
					attendeesValues.put(Attendees.ATTENDEE_NAME, contact.DisplayName);
					attendeesValues.put(Attendees.ATTENDEE_EMAIL, contact.Email);
					attendeesValues.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_NONE);
					attendeesValues.put(Attendees.ATTENDEE_TYPE, type);
					attendeesValues.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_NONE);
					cr.insert(GetAttendeesUri(), attendeesValues);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public ArrayList<CalendarInfo> GetCalendars() {
		ArrayList<CalendarInfo> calsArrayList = new ArrayList<CalendarInfo>();

		Cursor managedCursor = null;
		ContentResolver contentResolver = _context.getContentResolver();

		managedCursor = contentResolver.query(GetCalendarsUri(), null, null, null, null);

		if (managedCursor != null && managedCursor.moveToFirst()) {
			String name;
			String ownerAccount = "";
			int calID;
			int idCol = managedCursor.getColumnIndex(Calendars._ID);
			int nameCol = managedCursor.getColumnIndex(Calendars.NAME);
			int ownerAccountCol = managedCursor.getColumnIndex(Calendars.OWNER_ACCOUNT);

			do {
				calID = managedCursor.getInt(idCol);
				name = managedCursor.getString(nameCol);
				// When the provider has no owner account column, ownerAccount keeps its initial
				// empty string.
				if (ownerAccountCol >= 0) {
					ownerAccount = managedCursor.getString(ownerAccountCol);
				}

				// An empty calendar name falls back to the owner account, and if that is empty
				// too, to the default name string resource.
				if (name == null || name.equals("")) {
					if (ownerAccount == null || ownerAccount.equals("")) {
						name = _context.getResources().getString(R.string.default_calendar_name);
					} else {
						name = ownerAccount;
					}
				}

				calsArrayList.add(new CalendarInfo(calID, name, ownerAccount));
			} while (managedCursor.moveToNext());
		}
		// The cursor is closed before sorting, since all rows have already been copied into the
		// list.
		if (managedCursor != null && !managedCursor.isClosed()) {
			managedCursor.close();
		}
		Collections.sort(calsArrayList, new CalendarInfoComparator());

		// Setting first currently user's Google account's calendar as default calendar (if it has support Google accounts)
		AccountManager manager = AccountManager.get(_context); 
		Account[] accounts = manager.getAccountsByType("com.google"); 
		
		// Counts the calendars before the first one whose owner matches the first Google account's
		// name. With no Google account it stays 0; with no match it ends equal to the list size.
		int selectedCalendar = 0;
		if (accounts.length != 0) {
			Account account = accounts[0];	
			
			for (CalendarInfo calendarInfo : calsArrayList) {
				if (account.name.equals(calendarInfo.OwnerAccount)) {
					break;
				}
				selectedCalendar++;
			}
		}
		
		// For a sorted list [A, B, C] where C belongs to the account, the index is 2 and the
		// result is [C, A, B]. With no match the index equals the size, so the order is unchanged.
		if (selectedCalendar < calsArrayList.size()) {
			CalendarInfo first = calsArrayList.get(selectedCalendar);
			calsArrayList.remove(selectedCalendar);
			calsArrayList.add(0, first);
		}
		
		return calsArrayList;
	}
	
	@SuppressWarnings("deprecation")
	public CalendarInfo GetCalendarInfo(int calendarID) {
		
		String[] CALENDAR_PROJECTION = new String[] {
			    Calendars._ID,                           // 0				    
			    Calendars.NAME,                          // 1
			    Calendars.OWNER_ACCOUNT,                 // 2
			};
		
		CalendarInfo calendarInfo = null;
		Cursor managedCursor = null;
		ContentResolver contentResolver = _context.getContentResolver();

		managedCursor = contentResolver.query(
				GetCalendarsUri(), 
				CALENDAR_PROJECTION,
				Calendars._ID + "=?",
				new String[] {String.valueOf(calendarID)},
				null);

		if (managedCursor != null && managedCursor.moveToFirst()) {
			String name;
			String ownerAccount = "";
			int nameCol = managedCursor.getColumnIndex(CALENDAR_PROJECTION[1]);
			int idCol = managedCursor.getColumnIndex(CALENDAR_PROJECTION[0]);
			int ownerAccountCol = managedCursor.getColumnIndex(Calendars.OWNER_ACCOUNT);
			
			name = managedCursor.getString(nameCol);
			if (name == null || name.equals("")) {
				name = _context.getResources().getString(R.string.default_calendar_name);
			}
			
			if (ownerAccountCol >= 0) {
				ownerAccount = managedCursor.getString(ownerAccountCol);
			}
			
			// The id is taken from the row, which matches the requested one because of the
			// selection.
			calendarID = managedCursor.getInt(idCol);
			calendarInfo = new CalendarInfo(calendarID, name, ownerAccount);
		}
		if (managedCursor != null && !managedCursor.isClosed()) {
			managedCursor.close();
		}
		
		return calendarInfo;
	}

	@SuppressLint("NewApi")
	public Uri GetCalendarsUri() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? Calendars.CONTENT_URI : Uri.parse("content://com.android.calendar/calendars");
	}

	@SuppressLint("NewApi")
	public Uri GetEventsUri() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? Events.CONTENT_URI : Uri.parse("content://com.android.calendar/events");
	}

	public Uri GetRemindersUri() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? Reminders.CONTENT_URI : Uri.parse("content://com.android.calendar/reminders");
	}
	
	@SuppressLint("NewApi")
	public Uri GetAttendeesUri() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? Attendees.CONTENT_URI : Uri.parse("content://com.android.calendar/attendees");
	}
	
	/**
	 * True when at least one event row has eventInfo.EventId as its id. Only the id column is
	 * fetched.
	 */
	public Boolean IsEventExists(EventInfo eventInfo) {
		ContentResolver cr = _context.getContentResolver();
		Uri eventUri = GetEventsUri();
		Cursor cursor = cr.query(eventUri, new String[] { Events._ID }, Events._ID + " = ?", new String[] { String.valueOf(eventInfo.EventId) }, null);
		
		Boolean isEventExists = false;
		if (cursor.moveToFirst()) {
			isEventExists = true;
		}
		cursor.close();
		
		return isEventExists;
	}

	/**
	 * When an event with eventInfo.EventId exists, this fills its location, visibility, reminder
	 * minutes and both attendee arrays; otherwise eventInfo is left unchanged. A null eventInfo
	 * does nothing.
	 */
	public void FillEventInfo(EventInfo eventInfo) {
		if(eventInfo != null) {
			ContentResolver cr = _context.getContentResolver();
			Uri eventUri = GetEventsUri();
			String visibilityColumnName;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				visibilityColumnName = Events.ACCESS_LEVEL;
			} else {
				visibilityColumnName = "visibility";
			}
			// The getString(6) and getInt(8) calls below depend on this projection order: index 6
			// is the location and index 8 the visibility column chosen above.
			Cursor cursor = cr.query(eventUri, new String[] { Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.EVENT_LOCATION, Events.ALL_DAY, visibilityColumnName }, Events._ID + " = ?", new String[] { String.valueOf(eventInfo.EventId) }, null);
			
			if (cursor.moveToFirst()) {
				// Place is only created for a non-empty location, so eventInfo.Place keeps its
				// earlier value when the location is empty.
				if (cursor.getString(6) != null && !cursor.getString(6).equals("") ) {
					eventInfo.Place = new PlaceInfo();
					eventInfo.Place.Name = cursor.getString(6);
				}
				
				eventInfo.Visibility = cursor.getInt(8);
				
				Cursor reminderCursor = cr.query(GetRemindersUri(), new String[] { Reminders.EVENT_ID, Reminders.METHOD, Reminders.MINUTES }, Reminders.EVENT_ID + " = ?", new String[] { String.valueOf(eventInfo.EventId) }, null);
				
				// Only the first reminder row's minutes are used, matching the single reminder
				// PutEvent adds.
				if(reminderCursor.moveToFirst()) {
					eventInfo.ReminderMinutes = reminderCursor.getInt(2);
				}
				
				reminderCursor.close();
				
				ArrayList<ContactInfo> reqAttendies = new ArrayList<ContactInfo>();
				ArrayList<ContactInfo> optAttendies = new ArrayList<ContactInfo>();
				Cursor attendiesCursor = cr.query(GetAttendeesUri(), new String[] { Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_TYPE }, Attendees.EVENT_ID + " = ?", new String[] { String.valueOf(eventInfo.EventId) }, null);
				
				if(attendiesCursor.moveToFirst()) {
					do {
						ContactInfo contact = new ContactInfo();
						contact.DisplayName = attendiesCursor.getString(0);
						contact.Email = attendiesCursor.getString(1);
						int type = attendiesCursor.getInt(2);
						// Attendees whose type is neither required nor optional are dropped.
						if(type == REQUIRED_ATTENDEE) {
							reqAttendies.add(contact);
						} else if(type == OPTIONAL_ATTENDEE){
							optAttendies.add(contact);
						}
					} while (attendiesCursor.moveToNext());
				}
				
				attendiesCursor.close(); 
				
				// Both arrays are always replaced once the event is found, and become empty arrays
				// when it has no matching attendees.
				eventInfo.RequiredAttendees = reqAttendies.toArray(new ContactInfo[reqAttendies.size()]);
				eventInfo.OptionalAttendees = optAttendies.toArray(new ContactInfo[optAttendies.size()]);
			}

			cursor.close();
		}
	}
}
