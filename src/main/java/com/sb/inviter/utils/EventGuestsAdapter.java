/*
 * List adapter that shows one row per guest, filling each row with the contact's display name,
 * email address and quick-contact badge.
 */
package com.sb.inviter.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.sb.inviter.R;
import com.sb.inviter.helpers.QuickContactBadgeHelper;
import com.sb.inviter.models.ContactInfo;

import java.util.ArrayList;

public class EventGuestsAdapter extends ArrayAdapter<ContactInfo> {
	private ArrayList<ContactInfo> _contacts;

	public EventGuestsAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<ContactInfo> objects) {
		super(context, resource, textViewResourceId, objects);
		
		// getView reads rows from this list by position, so every position it receives must be a
		// valid index into the list.
		_contacts = objects;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     View v = convertView;
	     // A recycled row is reused and only its contents are overwritten; a new row is inflated
	     // only when there is none to reuse.
	     if (v == null) {
	         LayoutInflater vi;
	         vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         v = vi.inflate(R.layout.contact_list_item, null);
	     }
	     
	     final ContactInfo currentContact = _contacts.get(position);
	     
	     TextView displayName = (TextView)v.findViewById(R.id.contactDisplayName);
	     displayName.setText(currentContact.DisplayName);
	     
	     TextView extraInfo = (TextView)v.findViewById(R.id.extraInfo);
	     extraInfo.setText(currentContact.Email);
	     
	     final QuickContactBadge quickContactBadge = (QuickContactBadge)v.findViewById(R.id.contactImage);
	     QuickContactBadgeHelper.setContact(quickContactBadge, currentContact);
	     // The row's tag carries the guest's email, so code that holds only the view can tell
	     // which guest the row shows.
	     v.setTag(currentContact.Email);
	 	
	     return v;
	}
	
}
