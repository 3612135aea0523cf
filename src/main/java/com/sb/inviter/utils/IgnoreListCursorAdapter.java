/*
 * Cursor adapter for the ignore list. For each row it resolves the sender phone number to a
 * contact through ContactsHelper, then shows that contact's name, the raw number and a
 * quick-contact badge.
 */
package com.sb.inviter.utils;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.sb.inviter.R;
import com.sb.inviter.helpers.ContactsHelper;
import com.sb.inviter.helpers.QuickContactBadgeHelper;
import com.sb.inviter.models.ContactInfo;

import java.util.HashMap;
import java.util.Map;

public class IgnoreListCursorAdapter extends CursorAdapter {
	private ContactsHelper _contactsHelper;
	
	/**
	 * Maps a phone number to the contact found for it, so rebinding a recycled row does not query
	 * the contacts again.
	 */
	Map<String, ContactInfo> _contactCache;
	
	public IgnoreListCursorAdapter(Context context, Cursor cursor, boolean autoRequrey) {
		super(context, cursor, autoRequrey);
	  	
	  	_contactsHelper = new ContactsHelper(context);
	  	
	  	_contactCache = new HashMap<String, ContactInfo>();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int nameCol = cursor.getColumnIndex("sender");
		String phoneNumber = cursor.getString(nameCol);
		
		// The cache is checked with containsKey rather than for null, so a number whose lookup
		// returned null is still queried only once.
		if (!_contactCache.containsKey(phoneNumber)) {
			_contactCache.put(phoneNumber, _contactsHelper.GetContact(phoneNumber));
		}
		
		ContactInfo contactInfo = _contactCache.get(phoneNumber);
		
		TextView item = (TextView)view.findViewById(R.id.contactDisplayName);
		item.setText(contactInfo.DisplayName);
		
		TextView extraInfo = (TextView)view.findViewById(R.id.extraInfo);
		extraInfo.setText(phoneNumber);
		
		// The tag holds the phone number, so code given only the row can find which sender it
		// shows.
		view.setTag(phoneNumber);
		
     	QuickContactBadge quickContactBadge = (QuickContactBadge)view.findViewById(R.id.contactImage);
     	QuickContactBadgeHelper.setContact(quickContactBadge, contactInfo);
	}
	
	/**
	 * Inflates against the parent without attaching to it, because the list adds the row itself.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Return a new view from a layout resource
		View view = LayoutInflater.from(context).inflate(
				R.layout.contact_list_item_ignorelist, parent, false);
		return view;
	}
}
