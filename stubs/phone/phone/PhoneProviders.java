// Stand-in for the phone's own SMS, contacts and calendar content providers: SQLite tables
// behind the authorities and paths the app queries, seeded from phone.csv (stubs/data).
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVReader;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProviders {
	static SQLiteDatabase _db;

	public static void install() throws Exception {
		_db = SQLiteDatabase.create(null);
		_db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, body TEXT, type INTEGER, read INTEGER DEFAULT 0)");
		_db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, has_phone_number INTEGER DEFAULT 0)");
		_db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data4 TEXT)");
		_db.execSQL("CREATE VIEW data_v AS SELECT d.*, c.display_name, c.lookup FROM data d JOIN contacts c ON c._id = d.contact_id");
		_db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, ownerAccount TEXT)");
		_db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER DEFAULT 0, accessLevel INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0)");
		_db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER, minutes INTEGER)");
		_db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT, attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER)");
		seed();
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
	}

	// Rows: calendar,id,name,ownerAccount | contact,id,name,number,email | sms,days ago,address,body
	static void seed() throws Exception {
		CSVReader reader = new CSVReader(new InputStreamReader(PhoneProviders.class.getResourceAsStream("/phone.csv"), "UTF-8"));
		String[] row;
		while ((row = reader.readNext()) != null) {
			ContentValues v = new ContentValues();
			if (row[0].equals("calendar")) {
				v.put("_id", Long.parseLong(row[1]));
				v.put("name", row[2]);
				v.put("ownerAccount", row[3]);
				_db.insert("calendars", null, v);
			} else if (row[0].equals("contact")) {
				long id = Long.parseLong(row[1]);
				v.put("_id", id);
				v.put("display_name", row[2]);
				v.put("lookup", "key" + id);
				v.put("has_phone_number", row[3].isEmpty() ? 0 : 1);
				_db.insert("contacts", null, v);
				if (!row[3].isEmpty()) {
					putData(id, Phone.CONTENT_ITEM_TYPE, row[3], Phone.TYPE_MOBILE, digits(row[3]));
				}
				if (!row[4].isEmpty()) {
					putData(id, Email.CONTENT_ITEM_TYPE, row[4], Email.TYPE_HOME, null);
				}
			} else if (row[0].equals("sms")) {
				v.put("date", System.currentTimeMillis() - (long) (Double.parseDouble(row[1]) * 86400000L));
				v.put("address", row[2]);
				v.put("body", row[3]);
				v.put("type", 1);
				v.put("read", 1);
				insertSms(v);
			}
		}
		reader.close();
	}

	static void putData(long contactId, String mimetype, String data1, int type, String data4) {
		ContentValues v = new ContentValues();
		v.put("contact_id", contactId);
		v.put("mimetype", mimetype);
		v.put("data1", data1);
		v.put("data2", type);
		v.put("data4", data4);
		_db.insert("data", null, v);
	}

	static String digits(String number) {
		return number.replaceAll("[^0-9]", "");
	}

	// A message joins the thread of its address, or starts a new one, as the phone's Threads table does.
	static long insertSms(ContentValues v) {
		if (!v.containsKey("thread_id")) {
			// Threads match on the exact address string, so "+1555…" and "555…" start different
			// threads, where the platform matches numbers by their canonical form.
			Cursor c = _db.rawQuery("SELECT thread_id FROM sms WHERE address = ? UNION ALL SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", new String[] { v.getAsString("address") });
			c.moveToFirst();
			v.put("thread_id", c.getLong(0));
			c.close();
		}
		return _db.insert("sms", null, v);
	}

	/**
	 * A query reads SELECT projection FROM (source) WHERE selection ORDER BY sort. A path ending in a
	 * number addresses that row of the table named by its first segment.
	 */
	abstract static class Store extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI has a null type here, where the platform providers return MIME types such
			// as vnd.android.cursor.dir types for their paths.
			return null;
		}

		abstract String source(Uri uri, List<String> args);

		String table(Uri uri) {
			return uri.getPathSegments().get(0);
		}

		String rowId(Uri uri) {
			List<String> seg = uri.getPathSegments();
			return seg.size() == 2 && TextUtils.isDigitsOnly(seg.get(1)) ? seg.get(1) : null;
		}

		String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
			String id = rowId(uri);
			if (id != null) {
				args.add(id);
			}
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			if (id == null) {
				return selection;
			}
			return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			List<String> args = new ArrayList<String>();
			String from = source(uri, args);
			if (from == null) {
				return null;
			}
			String where = where(uri, selection, selectionArgs, args);
			String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM (" + from + ")"
					+ (where == null ? "" : " WHERE " + where)
					+ (sortOrder == null ? "" : " ORDER BY " + sortOrder);
			return _db.rawQuery(sql, args.toArray(new String[args.size()]));
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = _db.insert(table(uri), null, values);
			return id < 0 ? null : ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			List<String> args = new ArrayList<String>();
			return _db.update(table(uri), values, where(uri, selection, selectionArgs, args), args.toArray(new String[args.size()]));
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			List<String> args = new ArrayList<String>();
			return _db.delete(table(uri), where(uri, selection, selectionArgs, args), args.toArray(new String[args.size()]));
		}
	}

	/** content://sms, sms/inbox, sms/<id> and sms/conversations (thread_id, snippet, msg_count, date). */
	public static class SmsProvider extends Store {
		@Override
		String table(Uri uri) {
			return "sms";
		}

		@Override
		String rowId(Uri uri) {
			List<String> seg = uri.getPathSegments();
			// Only sms/<id> addresses a row; sms/inbox/<id>, which the platform provider also
			// serves, gets no row filter here and so reads the whole inbox.
			return seg.size() == 1 && TextUtils.isDigitsOnly(seg.get(0)) ? seg.get(0) : null;
		}

		@Override
		String source(Uri uri, List<String> args) {
			String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
			if (first.equals("conversations")) {
				// SQLite takes the bare columns from the row holding MAX(date): the newest message.
				return "SELECT thread_id, body AS snippet, COUNT(*) AS msg_count, MAX(date) AS date FROM sms GROUP BY thread_id";
			} else if (first.equals("inbox")) {
				args.add("1");
				return "SELECT * FROM sms WHERE type = ?";
			}
			return "SELECT * FROM sms";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Any insert without a type becomes type 1 (inbox), whatever the path, where the
			// platform provider sets the type from paths such as sms/sent.
			if (!values.containsKey("type")) {
				values.put("type", 1);
			}
			return ContentUris.withAppendedId(Uri.parse("content://sms"), insertSms(values));
		}
	}

	/**
	 * contacts, contacts/<id>, contacts/lookup/<key>[/<id>], data, data/<id>, data/phones,
	 * data/emails and phone_lookup/<number>; the lookup matches the number's digits (or, from 7
	 * digits on, one number ending with the other, as a local number matches its international form).
	 */
	public static class ContactsProvider extends Store {
		@Override
		String rowId(Uri uri) {
			return table(uri).equals("phone_lookup") ? null : super.rowId(uri);
		}

		@Override
		String source(Uri uri, List<String> args) {
			List<String> seg = uri.getPathSegments();
			String first = seg.get(0);
			if (first.equals("phone_lookup")) {
				String d = digits(uri.getLastPathSegment());
				args.addAll(Arrays.asList(Phone.CONTENT_ITEM_TYPE, d, d, d, d));
				return "SELECT contact_id AS _id, display_name, lookup, data1 AS number FROM data_v WHERE mimetype = ?"
						+ " AND (data4 = ? OR (length(data4) >= 7 AND length(?) >= 7 AND (data4 LIKE '%' || ? OR ? LIKE '%' || data4)))";
			} else if (first.equals("contacts")) {
				if (seg.size() > 2 && seg.get(1).equals("lookup")) {
					args.add(seg.get(2));
					return "SELECT * FROM contacts WHERE lookup = ?";
				}
				return seg.size() > 2 ? null : "SELECT * FROM contacts"; // no photos
			} else if (first.equals("data")) {
				if (seg.size() == 2 && (seg.get(1).equals("phones") || seg.get(1).equals("emails"))) {
					args.add(seg.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
					return "SELECT * FROM data_v WHERE mimetype = ?";
				}
				return "SELECT * FROM data_v";
			}
			return null;
		}
	}

	/** calendars, events, reminders and attendees, each also by <id>. */
	public static class CalendarProvider extends Store {
		/**
		 * Inserts go straight to the table through Store.insert with no checks, where the platform
		 * rejects an event missing dtstart, eventTimezone, calendar_id or an end (dtend or
		 * duration) with an IllegalArgumentException.
		 */
		@Override
		String source(Uri uri, List<String> args) {
			return "SELECT * FROM " + table(uri);
		}
	}
}
