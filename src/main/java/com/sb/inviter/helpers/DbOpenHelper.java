/*
 * Defines the SQLite schema of six tables and seeds two of them from CSV files bundled in the
 * app's assets. SQLiteOpenHelper calls onCreate only when the database file does not exist yet.
 * onCreate creates every table first, then fills word_entries and beta_expired_texts, since the
 * inserts need the tables. The public name constants let other code build queries against the same
 * columns.
 */
package com.sb.inviter.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStreamReader;

public class DbOpenHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "com_sb_inviter_settings_DB";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which is empty, so existing tables and
	 * rows stay as they are.
	 */
	private static final int DB_VERSION = 1;
	
	public static final String TOIGNORE_TABLE_NAME = "ignored_senders";
	public static final String TOADD_TABLE_NAME = "toadd_senders";
	public static final String PROCESSED_EVENTS_TABLE_NAME = "processed_events";
	public static final String WORD_ENTRIES_TABLE_NAME = "word_entries";
	public static final String EVENTS_TO_PROCESS_TABLE_NAME = "events_to_process";
	public static final String BETA_EXPIRED_TEXTS_TABLE_NAME = "beta_expired_texts";


	public static final String BETA_EXPIRED_TEXTS_ID = "id";
	public static final String BETA_EXPIRED_TEXTS_LANGUAGE_CODE = "language_code";
	public static final String BETA_EXPIRED_TEXTS_KEY = "string_key";
	public static final String BETA_EXPIRED_TEXTS_VALUE = "string_value";

	
	public static final String WORD_ENTRIES_LANGUAGE_CODE = "language_code";
	public static final String WORD_ENTRIES_PATTERN = "pattern";
	public static final String WORD_ENTRIES_FUTURE_DAYS = "future_days_count";
	public static final String WORD_ENTRIES_POSITION = "position";
	public static final String WORD_ENTRIES_IS_WEEKDAY = "is_weekday";
	public static final String WORD_ENTRIES_WEEKDAY = "weekday";
	/**
	 * A separate column from the autoincrement _id; it holds the id carried by the seed row, so
	 * both ids exist per row.
	 */
	public static final String WORD_ENTRIES_ID = "id";
	
	/**
	 * Shared by the ignore and add tables, and equal to PROCESSED_SENDER, so all three tables use
	 * the same column name.
	 */
	public static final String SENDER = "sender";	
		
	public static final String PROCESSED_SMSHASH = "sms_hash";
	public static final String PROCESSED_BODY = "body";
	public static final String PROCESSED_EVENT_DATE = "event_date";
	public static final String PROCESSED_RECEIVE_DATE = "receive_date";
	public static final String PROCESSED_HAS_TIME = "has_time";
	public static final String PROCESSED_CALENDAR_ID = "calendar_id";
	public static final String PROCESSED_EVENT_ID = "event_id";
	public static final String PROCESSED_SENDER = "sender";
	
	public static final String PROCESS_ID = "process_id";
	public static final String DATA = "data";
	public static final String PROCESSED = "processed";
	
	
	private static final String CREATE_TABLE_TOIGNORE 
		="create table " + TOIGNORE_TABLE_NAME +
		"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "	
		+ SENDER + " TEXT NOT NULL);";
	
	private static final String CREATE_TABLE_TOADD 
	="create table " + TOADD_TABLE_NAME +
	"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "	
	+ SENDER + " TEXT NOT NULL);";
	
	/**
	 * SQLite gives the LONG columns numeric affinity, so integer dates and ids are stored as
	 * integers.
	 */
	private static final String CREATE_TABLE_PROCESSED_EVENTS
	="create table " + PROCESSED_EVENTS_TABLE_NAME +
	"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "	
	+ PROCESSED_SMSHASH + " INTEGER NOT NULL, "
	+ PROCESSED_SENDER + " TEXT NOT NULL, "
	+ PROCESSED_BODY + " TEXT NOT NULL, "
	+ PROCESSED_EVENT_DATE + " LONG NOT NULL, "
	+ PROCESSED_RECEIVE_DATE + " LONG NOT NULL, "
	+ PROCESSED_HAS_TIME + " INTEGER NOT NULL, "
	+ PROCESSED_CALENDAR_ID + " LONG NOT NULL, "
	+ PROCESSED_EVENT_ID + " LONG NOT NULL);";
	
	private static final String CREATE_TABLE_WORD_ENTRIES
	="create table " + WORD_ENTRIES_TABLE_NAME +
	"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "	
	+ WORD_ENTRIES_LANGUAGE_CODE + " TEXT NOT NULL, "
	+ WORD_ENTRIES_PATTERN + " TEXT NOT NULL, "
	+ WORD_ENTRIES_FUTURE_DAYS + " INTEGER NOT NULL, "
	+ WORD_ENTRIES_POSITION + " INTEGER NOT NULL, "
	+ WORD_ENTRIES_IS_WEEKDAY + " INTEGER NOT NULL, "
	+ WORD_ENTRIES_WEEKDAY + " INTEGER NOT NULL, "
	+ WORD_ENTRIES_ID + " INTEGER NOT NULL );";
	
	private static final String CREATE_TABLE_EVENTS_TO_PROCESS 
	="create table " + EVENTS_TO_PROCESS_TABLE_NAME +
	"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "	
	+ PROCESS_ID + " INTEGER NOT NULL, "
	+ DATA + " TEXT NOT NULL, "
	+ PROCESSED + " INTEGER NOT NULL);";
	
	private static final String CREATE_TABLE_BETA_EXPIRED_TEXTS 
	="create table " + BETA_EXPIRED_TEXTS_TABLE_NAME +
	"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "	
	+ BETA_EXPIRED_TEXTS_ID + " INTEGER NOT NULL, "
	+ BETA_EXPIRED_TEXTS_LANGUAGE_CODE + " TEXT NOT NULL,  " 
	+ BETA_EXPIRED_TEXTS_KEY + " TEXT NOT NULL, "
	+ BETA_EXPIRED_TEXTS_VALUE + " TEXT NOT NULL);"; 
	
	/**
	 * Kept so the seeding methods can open asset files during onCreate.
	 */
	Context _context;
	
	SQLiteDatabase someDb;
	
	public DbOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION); 
		_context = context;
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so an SQL error in any statement propagates
	 * and rolls back the whole creation, while caught IOExceptions let it commit.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_TOIGNORE);
		db.execSQL(CREATE_TABLE_TOADD);
		db.execSQL(CREATE_TABLE_PROCESSED_EVENTS);
		db.execSQL(CREATE_TABLE_WORD_ENTRIES);
		db.execSQL(CREATE_TABLE_EVENTS_TO_PROCESS);
		db.execSQL(CREATE_TABLE_BETA_EXPIRED_TEXTS);
		setDefaultDBEntities(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void setDefaultDBEntities(SQLiteDatabase db)
	{	
		setNaturalWordParserEntities(db);
		setBetaExpiredTexts(db);
	}
		
	/**
	 * The first CSV row is skipped as a header and readNext returning null ends the loop. Column 0
	 * goes in unquoted as a number and columns 1 to 3 in single quotes; row 1,en,K,V becomes
	 * VALUES (1,'en','K','V'). Each row needs at least four fields.
	 */
	private void setBetaExpiredTexts(SQLiteDatabase db)
	{
		try {
			CsvHelper reader = new CsvHelper(new InputStreamReader(_context.getAssets().open("InviterBetaExpiredTextsDefault.csv")));
			reader.readNext(); // skip header
			
			while (true)
			{
				String [] line = reader.readNext();
				if (line == null)
					break;
				
				db.execSQL("INSERT INTO " +   
	        	BETA_EXPIRED_TEXTS_TABLE_NAME + 
	        	" (" + 
	        	BETA_EXPIRED_TEXTS_ID + "," + 
	        	BETA_EXPIRED_TEXTS_LANGUAGE_CODE + "," + 
	        	BETA_EXPIRED_TEXTS_KEY + "," + 
	        	BETA_EXPIRED_TEXTS_VALUE +  	
	        	" ) VALUES (" + 
	        	line[0] + ",'" +
	        	line[1] + "','" +
	        	line[2] + "','" +
	        	line[3] + "')");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Only the language code and pattern are quoted; the other five columns are written as bare
	 * numbers. Row 5,en,p,1,0,0,0 becomes VALUES (5,'en','p',1,0,0,0 ). Each row needs at least
	 * seven fields.
	 */
	private void setNaturalWordParserEntities(SQLiteDatabase db)
	{
		try {
			CsvHelper reader = new CsvHelper(new InputStreamReader(_context.getAssets().open("InviterDateTemplateEntriesDefault.csv")));
			reader.readNext(); // skip header
			
			while (true)
			{
				String [] line = reader.readNext();
				if (line == null)
					break;
				
				db.execSQL("INSERT INTO " +   
	        	WORD_ENTRIES_TABLE_NAME + 
	        	" (" + 
	        	WORD_ENTRIES_ID + "," + // using default ids !
	        	WORD_ENTRIES_LANGUAGE_CODE + "," + 
	        	WORD_ENTRIES_PATTERN + "," + 
	        	WORD_ENTRIES_FUTURE_DAYS + "," + 
	        	WORD_ENTRIES_POSITION + "," + 
	        	WORD_ENTRIES_IS_WEEKDAY + "," + 
	        	WORD_ENTRIES_WEEKDAY +  
	        	" ) VALUES (" + 
	        	line[0] + ",'" + // id
	        	line[1] + "','" + // language code
	        	line[2] + "'," + // pattern
	        	line[3] + "," + // future days
	        	line[4] + "," + // position 
	        	line[5] + "," + // is weekday
	        	line[6] + // weekday
	        	" )");

			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
}
