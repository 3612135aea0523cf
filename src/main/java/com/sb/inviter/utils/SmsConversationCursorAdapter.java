/*
 * Cursor adapter for the SMS conversation list. Each row reads a thread id and a snippet from the
 * cursor, then shows the date of the thread's last message and the sender's name and badge. The
 * last message comes from SMSInboxHelper, and the contact comes from ContactsHelper, looked up by
 * that message's address. Both are cached by thread id, so rebinding a recycled row does not query
 * again. GetSmsInfoTask does the same two lookups in the background and sets only the badge's
 * description and contact target.
 */
package com.sb.inviter.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.util.LongSparseArray;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.sb.inviter.R;
import com.sb.inviter.helpers.ContactsHelper;
import com.sb.inviter.helpers.SMSInboxHelper;
import com.sb.inviter.models.ContactInfo;
import com.sb.inviter.models.SmsInfo;

public class SmsConversationCursorAdapter extends CursorAdapter {

	private ContactsHelper _contactsHelper;
	private SMSInboxHelper _smsInboxHelper;
	
	/**
	 * Both caches are keyed by thread id. The contact cache is filled only after that thread's
	 * last message is known.
	 */
	LongSparseArray<SmsInfo> _smsCache;
	LongSparseArray<ContactInfo> _contactCache;

	Context _context;
	
	public SmsConversationCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);

		_context = context;
		
		_contactsHelper = new ContactsHelper(context);
		_smsInboxHelper = new SMSInboxHelper(context);
		
		_smsCache = new LongSparseArray<SmsInfo>();
		_contactCache = new LongSparseArray<ContactInfo>();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = new ViewHolder();

		holder.quickcontact = (QuickContactBadge) view
				.findViewById(R.id.contactImage);
		holder.snippetText = (TextView) view
				.findViewById(R.id.messageSnippet);
		holder.title_text = (TextView) view.findViewById(R.id.contactHeader);
		holder.date_text = (TextView) view.findViewById(R.id.messageDate);
		
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no thread_id or
		// snippet column.
		long thread_id = cursor.getLong(cursor
				.getColumnIndexOrThrow("thread_id"));

		holder.snippetText.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("snippet")));
		
		SmsInfo smsInfo = _smsCache.get(thread_id);
		// LongSparseArray returns null for a missing key, so a thread whose lookup returned null
		// is looked up again on every bind.
		if (smsInfo == null) {
			smsInfo = _smsInboxHelper.GetLastSMSInThread(thread_id);
			_smsCache.put(thread_id, smsInfo);
		}
		
		ContactInfo contactInfo = _contactCache.get(thread_id);
		if (smsInfo == null) {
			holder.date_text.setText("");
			// time_text is never looked up in this layout
			if (holder.time_text != null) {
				holder.time_text.setText("");
			}
		} else {
			if (contactInfo == null) {
				contactInfo = _contactsHelper.GetContact(smsInfo.Address);
				_contactCache.put(thread_id, contactInfo);
			}

			// Shows the date, time and year of the last message, formatted for the device locale.
			holder.date_text.setText(DateUtils.formatDateTime(_context, smsInfo.Date.getTime(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
		}

		if (contactInfo == null) {
			holder.title_text.setText(R.string.unknown);
			// A recycled row drops the previous row's number, contact and photo.
			view.setTag(null);
			holder.quickcontact.assignContactUri(null);
			holder.quickcontact.setImageResource(R.drawable.ic_contact_placeholder);
		} else {
			view.setTag(contactInfo.Phone);
			holder.title_text.setText(contactInfo.DisplayName);
			
			holder.quickcontact.setContentDescription(contactInfo.DisplayName);  
		
			// A known contact gets its content URI on the badge and, when photo data exists, a
			// photo image.
			if (contactInfo.IsKnown) {
				holder.quickcontact
						.assignContactUri(Uri.parse(contactInfo.ContentUri));
				
				if (contactInfo.PhotoData != null && !contactInfo.PhotoData.isEmpty()) {
					// The photo URI is the contacts content URI with PhotoData and then "photo"
					// appended, giving .../contacts/<PhotoData>/photo.
					Uri contactUri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_URI,
							contactInfo.PhotoData);
					Uri contactPhotoUri = Uri.withAppendedPath(contactUri,
							"photo");

					holder.quickcontact.setImageURI(contactPhotoUri);
					// setImageURI leaves no drawable when the URI cannot be loaded, so the
					// placeholder is shown instead.
					if (holder.quickcontact.getDrawable() == null) {
						holder.quickcontact.setImageResource(R.drawable.ic_contact_placeholder);
					}
				}
			} else {
				// Because the second argument is true, the badge looks up the number lazily, only
				// when it is tapped.
				holder.quickcontact.assignContactFromPhone(contactInfo.Phone, true);
				holder.quickcontact.setImageResource(R.drawable.ic_contact_placeholder);
			} 
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Return a new view from a layout resource
		View view = LayoutInflater.from(context).inflate(
				R.layout.sms_conversations_list_item, parent, false);
		return view;
	}

	private class ViewHolder {
		TextView date_text;
		TextView time_text;
		QuickContactBadge quickcontact;
		TextView snippetText;
		TextView title_text;
	}
	
	/**
	 * Runs the last-message and contact lookups in doInBackground, off the UI thread, then applies
	 * the results to the badge in onPostExecute on the UI thread.
	 */
	class GetSmsInfoTask extends AsyncTask<Void, Void, Void> {
		SmsInfo _smsInfo;
		ContactInfo _contactInfo;		
		QuickContactBadge _quickContact;
		
		long _threadId;
		
		public GetSmsInfoTask(long threadId, QuickContactBadge quickContact) {
			super();
			
			_threadId = threadId;
			_quickContact = quickContact;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			_smsInfo = _smsInboxHelper.GetLastSMSInThread(_threadId);
			// Uses the address of the message just loaded, so the contact lookup has to come after
			// the message lookup.
			_contactInfo = _contactsHelper.GetContact(_smsInfo.Address);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			_quickContact.setContentDescription(_contactInfo.DisplayName);  
			
			if (_contactInfo.IsKnown) {
				_quickContact.assignContactUri(Uri
						.parse(_contactInfo.ContentUri));
			} else {
				_quickContact.assignContactFromPhone(
						_contactInfo.Phone, true);
			}	
		}
	}
}
