/*
 * Queries the SMS conversations content provider, newest first by date, and wraps the resulting
 * cursor in a SmsConversationCursor given the same context; the returned cursor is left open for
 * the caller.
 */
package com.sb.inviter.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.sb.inviter.utils.SmsConversationCursor;

public class SMSConversationsHelper {
	
	Context _context;
	ContentResolver _contentResolver;
	
	public SMSConversationsHelper(Context context) {
		_context = context;
		_contentResolver = _context.getContentResolver();
	}
	
	public Cursor GetConversationsCursor() {
		Cursor queryCursor = _contentResolver.query(
				Telephony.Sms.Conversations.CONTENT_URI, 
				null, 
				null, 
				null, 
				"date DESC");
		
		queryCursor = new SmsConversationCursor(_context, queryCursor);
		return queryCursor;
	}

}
