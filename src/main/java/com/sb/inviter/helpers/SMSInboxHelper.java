/*
 * Reads SMS rows through the content resolver, either as the newest message of one thread mapped
 * to an SmsInfo or as a cursor of received messages since a date. Both queries use getInboxUri,
 * and getSmsInfoFromCursor maps a row for either.
 */
package com.sb.inviter.helpers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.sb.inviter.models.SmsInfo;

import java.util.Date;

public class SMSInboxHelper {
	
	Context _context;
	ContentResolver _contentResolver;
	
	public SMSInboxHelper(Context context) {
		_context = context;
		_contentResolver = context.getContentResolver();
	}
	
	public SmsInfo GetLastSMSInThread(long threadId) {
		Cursor cursor = _contentResolver.query(
				getInboxUri(), 
				null, 
				"thread_id=?", 
				new String[] { String.valueOf(threadId)}, 
				"date DESC");
		
		// A null or empty result gives null, and every non-null cursor is closed before returning.
		if(null != cursor) {
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				SmsInfo res = getSmsInfoFromCursor(cursor);
				cursor.close();
				
				return res;
			} else {
				cursor.close();
			}
		}
		return null;
	}
	
	public Cursor GetSMSFromInbox(Date after) {
		Cursor cursor = _contentResolver.query(
				getInboxUri(), 
				null, 
				"type = 1 AND date >= " + String.valueOf(after.getTime()), 
				null, 
				"date DESC");
		
		return cursor;
	}
	
	/**
	 * Maps the cursor's current row and neither moves nor closes it, so the caller must position
	 * it first.
	 */
	public static SmsInfo getSmsInfoFromCursor (Cursor cursor) {
		SmsInfo res = new SmsInfo();
		
		res.Id = cursor.getLong(cursor.getColumnIndex("_id"));
		res.ThreadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
		res.Address = cursor.getString(cursor.getColumnIndex("address"));
		res.Text = cursor.getString(cursor.getColumnIndex("body"));
		res.Person = cursor.getString(cursor.getColumnIndex("person"));
		res.Date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
		
		return res;
	}
	
	@SuppressLint("NewApi")
	private Uri getInboxUri() {
		Uri uri = null;
		// From API 19 this URI covers every SMS box, not only the inbox, and GetLastSMSInThread
		// adds no type filter of its own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uri = Telephony.Sms.CONTENT_URI;
		} else {
			uri = Uri.parse("content://sms/inbox");
		}
		return uri;
	}
}
