/*
 * Persists the app's SQLite state through DbOpenHelper: approved and ignored senders, a capped
 * history of events built from SMS bodies, a queue of serialized events waiting to be processed,
 * and two lookup tables (date-word templates and expiration texts) held in static caches. Most
 * methods open a database from the helper, run one query or change, and close it before returning;
 * the two cursor getters instead return a cursor on a still-open database. History writes
 * broadcast the changed EventInfo to the app's own package. The queue stores each EventInfo as
 * Base64 of Java serialization and keys it by that string's hashCode; GetNextEventToProcess,
 * SetEventAsProcessed and ClearProcessedIfPossible walk it in insertion order. The template caches
 * load lazily under static read-write locks shared by every instance and are rebuilt after their
 * tables are replaced.
 */
package com.sb.inviter.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.google.gdata.util.common.util.Base64;
import com.sb.inviter.models.ContactInfo;
import com.sb.inviter.models.DateWordTemplateEntry;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.models.ParsedDate;
import com.sb.inviter.models.PlaceInfo;
import com.sb.inviter.models.StringEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StorageHelper {

	private static final int MAX_HISTORY_SIZE = 150;

	/**
	 * Guards _dateTemplatesCache; it is static, so one lock covers that cache for every
	 * StorageHelper instance.
	 */
	private static ReadWriteLock _wordEntitiesLock = new ReentrantReadWriteLock();

	/**
	 * Guards _betaExpiresStringEntryCache in the same way, across all instances.
	 */
	private static ReadWriteLock _betaExpiredLock = new ReentrantReadWriteLock();
	/**
	 * Null until the first load, then the word_entries rows ordered by position; callers receive
	 * this same list object, not a copy.
	 */
	private static ArrayList<DateWordTemplateEntry> _dateTemplatesCache = null;
	/**
	 * Null until the first load, then the beta_expired_texts rows in query order.
	 */
	private static ArrayList<StringEntry> _betaExpiresStringEntryCache = null;

	Context _context;
	DbOpenHelper _dbOpener;
	SQLiteDatabase _db;

	public StorageHelper(Context c) {
		_context = c;
		_dbOpener = new DbOpenHelper(_context);
	}

	/**
	 * Looks the sender up exactly as given, unlike the ignored-sender methods, which format the
	 * number first; true when at least one row matches.
	 */
	public Boolean IsApproved(String sender) {
		SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();
		Cursor cur = openedDb.query("toadd_senders", new String[] { "sender" }, "sender=?",
				new String[] { String.valueOf(sender) }, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.close();
			openedDb.close();
			return true;
		} else {
			cur.close();
			openedDb.close();
			return false;
		}
	}

	/**
	 * Inserts without checking for an existing row, so adding one sender twice stores two rows;
	 * IsApproved still answers true either way.
	 */
	public void AddToApproved(String sender) {
		ContentValues cv = new ContentValues();
		cv.put("sender", sender);
		SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();
		openedDb.insert("toadd_senders", null, cv);
		openedDb.close();
	}

	/**
	 * The sender goes through PhoneNumberUtils.formatNumber so the lookup uses the same form
	 * AddToIgnored stores; two spellings of one number that format alike match the same row.
	 */
	public Boolean IsIgnored(String sender) {
		SQLiteDatabase openedDb = _dbOpener.getReadableDatabase();
		Cursor cur = openedDb.query("ignored_senders", new String[] { "sender" }, "sender=?",
				new String[] { PhoneNumberUtils.formatNumber(sender) }, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.close();
			openedDb.close();
			return true;
		} else {
			cur.close();
			openedDb.close();
			return false;
		}
	}

	/**
	 * Skips the insert when the formatted number is already present, which keeps one row per
	 * formatted number.
	 */
	public void AddToIgnored(String sender) {
		if (!IsIgnored(sender)) {
			ContentValues cv = new ContentValues();
			cv.put("sender", PhoneNumberUtils.formatNumber(sender));
			SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();
			openedDb.insert("ignored_senders", null, cv);
			openedDb.close();
		}
	}

	public void RemoveFromIgnored(String sender) {
		if (IsIgnored(sender)) {
			SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();
			openedDb.delete("ignored_senders", "sender=?", new String[] { PhoneNumberUtils.formatNumber(sender) });
			openedDb.close();
		}
	}

	/**
	 * The cursor and its database stay open; the caller reads the cursor and closes it.
	 */
	public Cursor GetIgnoredCursor() {
		SQLiteDatabase db = _dbOpener.getReadableDatabase();
		Cursor res = db.query("ignored_senders", null, null, null, null, null, null, null);
		return res;
	}

	/**
	 * Each stored (formatted) number is passed to ContactsHelper.GetContact; the array has one
	 * slot per ignored row, in table order.
	 */
	public ContactInfo[] GetIgnoredContacts() {

		ContactsHelper chelper = new ContactsHelper(_context);
		ArrayList<String> ignored = GetIgnored();
		ContactInfo[] res = new ContactInfo[ignored.size()];
		for (int i = 0; i < ignored.size(); i++)
			res[i] = chelper.GetContact(ignored.get(i));
		return res;

	}

	public ArrayList<String> GetIgnored() {
		ArrayList<String> res = new ArrayList<String>();
		SQLiteDatabase openedDb = _dbOpener.getReadableDatabase();
		Cursor cur = openedDb.query("ignored_senders", new String[] { "sender" }, null, null, null, null, null, null);
		if (cur != null) {

			// An empty table leaves the list empty rather than returning null.
			if (cur.moveToFirst()) {

				int senderColIndex = cur.getColumnIndex("sender");

				do {
					String sender = cur.getString(senderColIndex);
					res.add(sender);
				} while (cur.moveToNext());
			}
			if (!cur.isClosed())
				cur.close();

		}
		openedDb.close();
		return res;
	}

	/**
	 * Duplicates are detected by the body's String.hashCode, so two bodies with equal hashes count
	 * as one SMS and only the first is stored. On success Id takes the new row id, which
	 * EditProcessedEvent later uses to find the row. Any exception, including one from
	 * insertOrThrow, is printed and swallowed, and then no broadcast is sent.
	 */
	public void AddSmsToProcessed(EventInfo newInfo) {
		try {
			if (!CheckSmsProcessed(newInfo.Body)) {

				int hash = newInfo.Body.hashCode();
				ContentValues cv = new ContentValues();
				cv.put("sms_hash", hash);

				cv.put("calendar_id", newInfo.CalendarId);
				cv.put("event_id", newInfo.EventId);
				cv.put("sender", newInfo.Sender);
				cv.put("body", newInfo.Body);
				// Dates are stored as epoch milliseconds; getEventInfoFromCursor turns them back
				// into Date objects.
				cv.put("event_date", newInfo.EventDate.Date.getTime());
				cv.put("has_time", newInfo.EventDate.HasTime ? 1 : 0);
				cv.put("receive_date", newInfo.ReceiveDate.getTime());
				SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();
				newInfo.Id = openedDb.insertOrThrow("processed_events", null, cv);
				openedDb.close();
				sendChangeHistoryBroadcast(newInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the event date, time flag, event id and calendar id change; body, sender and receive
	 * date stay as first stored. The row is found by newInfo.Id, so the event must come from
	 * AddSmsToProcessed or a history read.
	 */
	public void EditProcessedEvent(EventInfo newInfo) {

		ContentValues cv = new ContentValues();
		cv.put("event_date", newInfo.EventDate.Date.getTime());
		cv.put("event_id", newInfo.EventId);
		cv.put("calendar_id", newInfo.CalendarId);
		cv.put("has_time", newInfo.EventDate.HasTime ? 1 : 0);
		try {
			SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();
			openedDb.update("processed_events", cv, "_id = ?", new String[] { String.valueOf(newInfo.Id) });
			openedDb.close();
			sendChangeHistoryBroadcast(newInfo);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * setPackage limits delivery to receivers in this app's own package; the changed event travels
	 * in the "EventInfo" extra.
	 */
	private void sendChangeHistoryBroadcast(EventInfo changedEvent) {
		Intent intent = new Intent("com.sb.inviter.historychange");
		intent.putExtra("EventInfo", changedEvent);
		intent.setPackage(_context.getPackageName());
		_context.sendBroadcast(intent);
	}

	/**
	 * Example: with ids 1..200, OFFSET 150 picks id 50, and deleting ids up to 50 leaves 150 rows.
	 */
	public void NormilizeHistorySize() {
		SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();
		Cursor d = openedDb.rawQuery(
				"SELECT _id FROM processed_events ORDER BY _id DESC LIMIT 1 OFFSET " + String.valueOf(MAX_HISTORY_SIZE),
				null);
		// If there are 150 rows or fewer, id stays 0 and "_id<=0" removes nothing while ids are
		// positive.
		long id = 0;
		if (d.moveToFirst())
			id = d.getLong(0);
		d.close();
		openedDb.delete("processed_events", "_id<=?", new String[] { String.valueOf(id) });
		openedDb.close();
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst needs no check here.
	 */
	public int GetHistorySize() {
		SQLiteDatabase db = _dbOpener.getReadableDatabase();
		Cursor c = db.rawQuery("select count(*) from processed_events", null);
		c.moveToFirst();
		int toRet = c.getInt(0);
		c.close();
		db.close();
		return toRet;
	}

	/**
	 * number is a zero-based index counted from the oldest row (ascending _id); with 3 rows, 0
	 * gives the oldest, 2 the newest, and 3 returns null without running the query.
	 */
	public EventInfo GetNumberedEventFromHistory(int number) {
		EventInfo event = null;
		int count = GetHistorySize();
		if (number < count) {
			SQLiteDatabase openedDb = _dbOpener.getReadableDatabase();
			Cursor c = openedDb.rawQuery(
					"SELECT _id, body,calendar_id,event_date,has_time,receive_date,sender,event_id,sms_hash FROM processed_events ORDER BY _id LIMIT 1 OFFSET "
							+ String.valueOf(number),
					null);
			if (c.moveToFirst()) {
				event = getEventInfoFromCursor(c);
			}
			c.close();
			openedDb.close();
		}
		return event;
	}

	/**
	 * Returns null when no row has that id.
	 */
	public EventInfo GetEventFromHistoryById(long id) {
		EventInfo event = null;

		SQLiteDatabase openedDb = _dbOpener.getReadableDatabase();
		Cursor c = openedDb.rawQuery(
				"SELECT _id, body,calendar_id,event_date,has_time,receive_date,sender,event_id,sms_hash FROM processed_events WHERE _id = "
						+ String.valueOf(id),
				null);
		if (c.moveToFirst()) {
			event = getEventInfoFromCursor(c);
		}
		c.close();
		openedDb.close();

		return event;
	}

	/**
	 * Reads columns by position, so the select lists in both history queries must keep the order
	 * _id, body, calendar_id, event_date, has_time, receive_date, sender, event_id; sms_hash at
	 * index 8 is not read. Title, Body and Description all take the stored body, and unstored
	 * fields such as Place and the attendees keep EventInfo's defaults.
	 */
	private EventInfo getEventInfoFromCursor(Cursor c) {
		EventInfo event = new EventInfo();
		event.Id = c.getLong(0);

		event.Title = c.getString(1);
		event.Body = c.getString(1);
		event.Description = c.getString(1);

		event.CalendarId = c.getLong(2);
		event.EventDate = new ParsedDate();

		// One Calendar serves both dates; getTime returns a new Date on each call, so resetting
		// the calendar for receive_date leaves EventDate.Date unchanged.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(c.getLong(3));
		event.EventDate.Date = calendar.getTime();

		// has_time is stored as 1 or 0, so any positive value reads back as true.
		event.EventDate.HasTime = c.getInt(4) > 0;

		calendar.setTimeInMillis(c.getLong(5));
		event.ReceiveDate = calendar.getTime();

		event.Sender = c.getString(6);
		event.EventId = c.getLong(7);
		return event;
	}

	/**
	 * Compares field by field and stops at the first difference; the same reference or two nulls
	 * count as equal, and nested values go through the overloads below with the same null rule.
	 * Id, Sender, ReceiveDate and EventId are not compared.
	 */
	public Boolean AreEquals(EventInfo e1, EventInfo e2) {
		if (e1 == e2)
			return true;
		if (e1 == null && e2 != null)
			return false;
		if (e1 != null && e2 == null)
			return false;
		if (AreEquals(e1.Title, e2.Title).booleanValue() == false)
			return false;
		if (AreEquals(e1.Body, e2.Body).booleanValue() == false)
			return false;
		if (e1.CalendarId != e2.CalendarId)
			return false;
		if (AreEquals(e1.Place, e2.Place).booleanValue() == false)
			return false;
		if (AreEquals(e1.Description, e2.Description).booleanValue() == false)
			return false;
		if (e1.DurationMinutes != e2.DurationMinutes)
			return false;
		if (e1.ReminderMinutes != e2.ReminderMinutes)
			return false;
		if (e1.Visibility != e2.Visibility)
			return false;

		if (AreEquals(e1.OptionalAttendees, e2.OptionalAttendees).booleanValue() == false)
			return false;
		if (AreEquals(e1.RequiredAttendees, e2.RequiredAttendees).booleanValue() == false)
			return false;
		if (AreEquals(e1.EventDate, e2.EventDate).booleanValue() == false)
			return false;
		return true;
	}

	/**
	 * Equal when both HasTime flags and both Dates are equal; Date equality is to the millisecond.
	 */
	private Boolean AreEquals(ParsedDate dt1, ParsedDate dt2) {
		if (dt1 == dt2)
			return true;
		if (dt1 == null && dt2 != null)
			return false;
		if (dt1 != null && dt2 == null)
			return false;
		if (dt1.HasTime.equals(dt2.HasTime) == false)
			return false;
		if (dt1.Date.equals(dt2.Date) == false)
			return false;
		return true;
	}

	/**
	 * Places match on Name alone; no other PlaceInfo field is checked.
	 */
	private Boolean AreEquals(PlaceInfo p1, PlaceInfo p2) {
		if (p1 == p2)
			return true;
		if (p1 == null && p2 != null)
			return false;
		if (p1 != null && p2 == null)
			return false;

		if (AreEquals(p1.Name, p2.Name).booleanValue() == false)
			return false;

		return true;
	}

	/**
	 * Case-sensitive comparison that accepts nulls: two nulls match, a null and a non-null never
	 * do.
	 */
	private Boolean AreEquals(String s1, String s2) {
		if (s1 == s2)
			return true;
		if (s1 == null && s2 != null)
			return false;
		if (s1 != null && s2 == null)
			return false;

		if (s1.equals(s2) == false)
			return false;

		return true;
	}

	/**
	 * A null array and an empty one count as equal, so null against new ContactInfo[0] returns
	 * true. Otherwise lengths must match and elements are compared pairwise in order, so the same
	 * contacts in a different order are unequal.
	 */
	private Boolean AreEquals(ContactInfo[] cis1, ContactInfo[] cis2) {
		if (cis1 == cis2)
			return true;

		if ((cis1 == null || cis1.length == 0) && (cis2 == null || cis2.length == 0))
			return true;

		if (cis1 == null && cis2 != null)
			return false;
		if (cis1 != null && cis2 == null)
			return false;
		if (cis1.length != cis2.length)
			return false;

		for (int i = 0; i < cis1.length; i++) {
			if (AreEquals(cis1[i], cis2[i]) == false)
				return false;
		}
		return true;
	}

	/**
	 * Contacts match on IsKnown, DisplayName, Phone and Email.
	 */
	private Boolean AreEquals(ContactInfo ci1, ContactInfo ci2) {
		if (ci1 == ci2)
			return true;

		if (ci1 == null && ci2 != null)
			return false;
		if (ci1 != null && ci2 == null)
			return false;

		if (ci1.IsKnown.equals(ci2.IsKnown) == false)
			return false;

		if (AreEquals(ci1.DisplayName, ci2.DisplayName).booleanValue() == false)
			return false;

		if (AreEquals(ci1.Phone, ci2.Phone).booleanValue() == false)
			return false;

		if (AreEquals(ci1.Email, ci2.Email).booleanValue() == false)
			return false;

		return true;
	}

	/**
	 * Returns every history column on an open database; the caller closes the cursor.
	 */
	public Cursor GetProcessedSMSCursor() {
		SQLiteDatabase db = _dbOpener.getReadableDatabase();
		Cursor res = db.query("processed_events", null, null, null, null, null, null, null);
		return res;
	}

	/**
	 * Matches on the stored hash only, never on the body text itself.
	 */
	public boolean CheckSmsProcessed(String smsBody) {

		int hash = smsBody.hashCode();
		SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();
		Cursor cur = openedDb.query("processed_events", new String[] { "sms_hash" }, "sms_hash=?",
				new String[] { String.valueOf(hash) }, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.close();
			openedDb.close();
			return true;
		} else {
			cur.close();
			openedDb.close();
			return false;
		}
	}

	/**
	 * Counts every queued row, processed or not.
	 */
	public int GetAllEventsInProgress() {
		int toRet = 0;
		SQLiteDatabase db = _dbOpener.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT COUNT(_id) FROM events_to_process", null);
		if (cur.moveToFirst()) {
			toRet = cur.getInt(0);
		}
		cur.close();
		db.close();
		return toRet;
	}

	public int GetProcessedEventsInProgress() {
		int toRet = 0;
		SQLiteDatabase db = _dbOpener.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT COUNT(_id) FROM events_to_process WHERE processed=1", null);
		if (cur.moveToFirst()) {
			toRet = cur.getInt(0);
		}
		cur.close();
		db.close();
		return toRet;

	}

	/**
	 * Empties the queue only once every queued row has processed=1; with 5 queued and 4 processed
	 * nothing is deleted, and with an empty queue both counts are 0 and the delete removes
	 * nothing.
	 */
	public void ClearProcessedIfPossible() {
		int all = GetAllEventsInProgress();
		int processed = GetProcessedEventsInProgress();

		if (processed == all) {
			SQLiteDatabase db = _dbOpener.getWritableDatabase();
			db.delete("events_to_process", null, null);
			db.close();
		}
	}

	/**
	 * Matches by process_id, so every queued row sharing that id is marked.
	 */
	public void SetEventAsProcessed(EventInfo event) {
		ContentValues cv = new ContentValues();

		cv.put("processed", 1);

		try {
			SQLiteDatabase db = _dbOpener.getWritableDatabase();
			db.update("events_to_process", cv, "process_id = ?", new String[] { String.valueOf(event.ProcessId) });
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts at true, so an event with no queued row, for example after ClearProcessedIfPossible
	 * emptied the table, reports as processed.
	 */
	public Boolean IsEventProcessed(EventInfo event) {

		Boolean toRet = true;

		SQLiteDatabase db = _dbOpener.getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT _id, process_id,processed FROM events_to_process WHERE process_id="
						+ String.valueOf(event.ProcessId),
				null);
		if (cur.moveToFirst()) {
			int processed = cur.getInt(2);

			toRet = processed == 1 ? true : false;
		}
		cur.close();
		db.close();
		Log.d("StorageHelper", "IsEventProcessed end");
		return toRet;

	}

	/**
	 * The process id is the hashCode of the serialized string, computed before ProcessId is
	 * assigned, so the stored data still carries the event's earlier ProcessId;
	 * GetNextEventToProcess overwrites it from the process_id column on the way out.
	 */
	public void AddEventToProcess(EventInfo event) {

		ContentValues cv = new ContentValues();

		String objAsStr = objectToString(event);

		int id = objAsStr.hashCode();
		cv.put("process_id", id);
		cv.put("processed", 0);
		cv.put("data", objAsStr);
		event.ProcessId = id;

		try {
			SQLiteDatabase db = _dbOpener.getWritableDatabase();
			db.insert("events_to_process", null, cv);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the oldest unprocessed row by _id, or null when none is left; it does not mark the
	 * row, so the caller must call SetEventAsProcessed to move past it.
	 */
	public EventInfo GetNextEventToProcess() {
		EventInfo toRet = null;

		SQLiteDatabase db = _dbOpener.getReadableDatabase();
		Cursor curs = db.rawQuery(
				"SELECT _id, process_id,data FROM events_to_process WHERE processed = 0 ORDER BY _id ", null);

		if (curs.moveToFirst()) {

			String data = curs.getString(2);

			toRet = this.stringToObject(data);
			toRet.ProcessId = curs.getInt(1);
		}

		curs.close();
		db.close();

		return toRet;
	}

	/**
	 * Java-serializes the event and Base64-encodes the bytes so the result fits a text column;
	 * returns null if serialization throws IOException.
	 */
	public String objectToString(EventInfo event) {
		String toRet = null;
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(event);
			objOut.close();
			toRet = new String(Base64.encode(byteOut.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toRet;
	}

	/**
	 * Reverses objectToString; any decoding or deserialization failure is printed and yields null.
	 */
	public EventInfo stringToObject(String data) {
		EventInfo toRet = null;
		try {
			byte[] bytes = Base64.decode(data.getBytes());
			ObjectInputStream objIn = new ObjectInputStream(new ByteArrayInputStream(bytes));

			toRet = (EventInfo) objIn.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}

	/**
	 * Loads at most once with double-checked locking: the unlocked null test skips the lock once
	 * loaded, and the second test under the write lock stops two threads that both saw null from
	 * loading twice.
	 */
	public ArrayList<DateWordTemplateEntry> GetAllWordDatesTemplates() {
		if (_dateTemplatesCache == null) {
			_wordEntitiesLock.writeLock().lock();

			try {
				if (_dateTemplatesCache == null) {

					ArrayList<DateWordTemplateEntry> result = new ArrayList<DateWordTemplateEntry>();
					SQLiteDatabase openedDb = _dbOpener.getReadableDatabase();
					// Ordered by position, so GetWordDatesTemplates keeps that order within each
					// language.
					Cursor cur = openedDb.query("word_entries", null, null, null, null, null, "position");
					if (cur != null) {

						if (cur.moveToFirst()) {

							do {

								result.add(getDateWordTemplateEntryFromCursor(cur));

							} while (cur.moveToNext());
						}
						if (!cur.isClosed())
							cur.close();

					}
					openedDb.close();
					_dateTemplatesCache = result;
				}
			} finally {
				_wordEntitiesLock.writeLock().unlock();
			}
		}

		return _dateTemplatesCache;
	}

	/**
	 * Filters the cache by language code ignoring case, so "EN" matches rows stored as "en"; the
	 * call before the lock makes sure the cache is loaded. Builds a new list on every call.
	 */
	public ArrayList<DateWordTemplateEntry> GetWordDatesTemplates(String langCode) {

		ArrayList<DateWordTemplateEntry> res = new ArrayList<DateWordTemplateEntry>();

		GetAllWordDatesTemplates();

		_wordEntitiesLock.readLock().lock();

		try {
			for (DateWordTemplateEntry x : _dateTemplatesCache) {
				if (x.LanguageCode.equalsIgnoreCase(langCode))
					res.add(x);
			}

			return res;
		} finally {
			_wordEntitiesLock.readLock().unlock();
		}

	}

	/**
	 * Replaces the table's whole contents with values by deleting every row and inserting the new
	 * ones one by one; the write lock is reentrant, so the reload at the end can take it again on
	 * this thread.
	 */
	public void UpdateDateWordEntries(ArrayList<DateWordTemplateEntry> values) {

		GetAllWordDatesTemplates();

		_wordEntitiesLock.writeLock().lock();

		try {
			SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();

			openedDb.delete("word_entries", null, null);

			for (DateWordTemplateEntry entry : values) {
				openedDb.insert("word_entries", null, getCVfromDateWordTemplateEntry(entry));

			}

			openedDb.close();

			// The cache is cleared and reloaded inside the write lock, so no reader can see the
			// old list once the table has changed, nor a cleared one.
			_dateTemplatesCache = null;

			GetAllWordDatesTemplates();
		} finally {
			_wordEntitiesLock.writeLock().unlock();
		}
	}

	/**
	 * Maps each DateWordTemplateEntry field to its column, storing IsWeekday as 1 or 0.
	 */
	private ContentValues getCVfromDateWordTemplateEntry(DateWordTemplateEntry entry) {
		ContentValues res = new ContentValues();
		res.put("future_days_count", entry.FutureDaysCount);
		res.put("id", entry.Id);
		res.put("is_weekday", entry.IsWeekday ? 1 : 0);
		res.put("language_code", entry.LanguageCode);
		res.put("pattern", entry.Pattern);
		res.put("position", entry.Position);
		res.put("weekday", entry.Weekday);

		return res;
	}

	/**
	 * Reads by column name, so the column order in word_entries does not matter.
	 */
	private DateWordTemplateEntry getDateWordTemplateEntryFromCursor(Cursor c) {
		DateWordTemplateEntry res = new DateWordTemplateEntry();

		res.Id = c.getInt(c.getColumnIndex("id"));
		res.LanguageCode = c.getString(c.getColumnIndex("language_code"));
		res.Pattern = c.getString(c.getColumnIndex("pattern"));
		res.FutureDaysCount = c.getInt(c.getColumnIndex("future_days_count"));
		res.IsWeekday = c.getInt(c.getColumnIndex("is_weekday")) > 0;
		res.Weekday = c.getInt(c.getColumnIndex("weekday"));
		res.Position = c.getInt(c.getColumnIndex("position"));

		return res;
	}

	/**
	 * Language and key both compare ignoring case, and the first match in cache order wins; an
	 * empty string means no entry has the key in any language.
	 */
	public String GetExpirationString(String langaugeCode, String key) {
		GetAllExpirationStringEntriesTemplates();

		_betaExpiredLock.readLock().lock();

		try {
			for (StringEntry e : _betaExpiresStringEntryCache) {
				if (e.LanguageCode.equalsIgnoreCase(langaugeCode) && e.Key.equalsIgnoreCase(key))
					return e.Value;
			}

			// No entry for this language: fall back to the same key in any language
			for (StringEntry e : _betaExpiresStringEntryCache) {
				if (e.Key.equalsIgnoreCase(key))
					return e.Value;
			}

			return "";
		} finally {
			_betaExpiredLock.readLock().unlock();
		}
	}

	/**
	 * Same double-checked lazy load as GetAllWordDatesTemplates, here for beta_expired_texts with
	 * no ORDER BY.
	 */
	public ArrayList<StringEntry> GetAllExpirationStringEntriesTemplates() {
		if (_betaExpiresStringEntryCache == null) {

			_betaExpiredLock.writeLock().lock();

			try {
				if (_betaExpiresStringEntryCache == null) {
					ArrayList<StringEntry> toRet = new ArrayList<StringEntry>();

					SQLiteDatabase openedDb = _dbOpener.getReadableDatabase();
					Cursor cur = openedDb.query("beta_expired_texts", null, null, null, null, null, null);
					if (cur != null) {

						if (cur.moveToFirst()) {

							do {

								toRet.add(getStringEntryFromCursor(cur));

							} while (cur.moveToNext());
						}
						if (!cur.isClosed())
							cur.close();

					}
					openedDb.close();
					_betaExpiresStringEntryCache = toRet;
				}
			} finally {
				_betaExpiredLock.writeLock().unlock();
			}
		}
		return _betaExpiresStringEntryCache;
	}

	/**
	 * Replaces all rows and clears the cache under the write lock, then reloads after unlocking; a
	 * reader arriving in between finds null and loads the cache itself through
	 * GetExpirationString.
	 */
	public void UpdateBetaExpirationTextEntries(ArrayList<StringEntry> entries) {
		GetAllExpirationStringEntriesTemplates();

		_betaExpiredLock.writeLock().lock();
		try {
			SQLiteDatabase openedDb = _dbOpener.getWritableDatabase();

			openedDb.delete("beta_expired_texts", null, null);

			for (StringEntry entry : entries) {
				openedDb.insert("beta_expired_texts", null, getCVfromStringEntry(entry));
			}

			openedDb.close();

			_betaExpiresStringEntryCache = null;

		} finally {
			_betaExpiredLock.writeLock().unlock();
		}
		GetAllExpirationStringEntriesTemplates();
	}

	/**
	 * Key and Value come from the string_key and string_value columns.
	 */
	private StringEntry getStringEntryFromCursor(Cursor c) {

		StringEntry res = new StringEntry();

		res.Id = c.getInt(c.getColumnIndex("id"));
		res.LanguageCode = c.getString(c.getColumnIndex("language_code"));
		res.Key = c.getString(c.getColumnIndex("string_key"));
		res.Value = c.getString(c.getColumnIndex("string_value"));

		return res;
	}

	/**
	 * Inverse of getStringEntryFromCursor, using the same column names.
	 */
	private ContentValues getCVfromStringEntry(StringEntry entry) {
		ContentValues res = new ContentValues();
		res.put("id", entry.Id);
		res.put("language_code", entry.LanguageCode);
		res.put("string_key", entry.Key);
		res.put("string_value", entry.Value);

		return res;
	}

}
