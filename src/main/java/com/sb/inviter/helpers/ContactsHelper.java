/*
 * Looks up a person in the Android contacts provider, either by phone number or by a contact
 * content URI, and copies the id, display name, lookup URI, first email and, for the URI path,
 * first phone number into a ContactInfo. The constructor keeps the Context's ContentResolver for
 * reuse by both lookups.
 */
package com.sb.inviter.helpers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.sb.inviter.models.ContactInfo;

@SuppressLint("InlinedApi")
public class ContactsHelper {

	Context _context;
	ContentResolver _contentResolver;

	public ContactsHelper(Context context) {
		_context = context;
		_contentResolver = _context.getContentResolver();
	}

	/**
	 * Returns null for a null or empty number and a ContactInfo otherwise. A number with no
	 * matching contact gives a ContactInfo whose display name is the number itself and whose
	 * IsKnown flag is not set here.
	 */
	public ContactInfo GetContact(String phoneNumber) {
		ContactInfo person = null;

		if (phoneNumber != null && !phoneNumber.equals("")) {
			// The PhoneLookup filter URI takes the encoded number as its last path segment and
			// matches contacts owning that number.
			final Uri Phones_URI = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			final String[] CONTACT_ATTRS_TO_LOAD = new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME,
					PhoneLookup.LOOKUP_KEY };

			int IDX_ID;

			person = new ContactInfo();

			Cursor cursor = _contentResolver.query(Phones_URI, CONTACT_ATTRS_TO_LOAD, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {				
				IDX_ID = cursor.getColumnIndex(PhoneLookup._ID);
				
				person.Id = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
				person.DisplayName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				// The lookup URI is built from the contact id plus its lookup key.
				person.ContentUri = Contacts.getLookupUri(person.Id, cursor.getString(cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY))).toString();
			
				// this unique value we use to link with photo data
				person.PhotoData = cursor.getString(IDX_ID); // so we get real col index of _id
				
				
				person.IsKnown = true;
				// The lookup cursor is closed here before the email query. The isClosed check
				// further down keeps it from being closed a second time.
				cursor.close();
				// Get first contact email
				Cursor emailCur = _contentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + person.Id, null, null);

				// Takes the email from whichever row the provider returns first, and Email stays
				// unset when there is none.
				if (emailCur.moveToFirst()) {
					int emailIdx = emailCur.getColumnIndex(Email.DATA);
					person.Email = emailCur.getString(emailIdx);
				}
				if (emailCur != null && !emailCur.isClosed()) {
					emailCur.close();
				}
			} else {
				person.DisplayName = phoneNumber;
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			// Phone is always the number that was searched for, whether or not a contact matched.
			person.Phone = phoneNumber;
		}

		return person;
	}

	public ContactInfo GetContactByContentUri(Uri contactUri) {
		// ContentUri is set before the query, so a URI with no matching row still yields a
		// ContactInfo with only ContentUri filled in.
		ContactInfo contact = new ContactInfo();

		contact.ContentUri = contactUri.toString();

		String[] CONTACT_ATTRS_TO_LOAD = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.HAS_PHONE_NUMBER };
		
		int IDX_ID;
		int IDX_DISPLAY_NAME;
		int IDX_HAS_PHONE_NUMBER;
				
		Cursor cursor = _contentResolver.query(contactUri, CONTACT_ATTRS_TO_LOAD, null, null, null);

		if (cursor.moveToFirst()) {
			IDX_ID = cursor.getColumnIndex(Contacts._ID);
			contact.Id = cursor.getLong(IDX_ID);
			IDX_DISPLAY_NAME = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
			contact.DisplayName = cursor.getString(IDX_DISPLAY_NAME);			
			
			IDX_HAS_PHONE_NUMBER = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
			String hasPhoneNumber = cursor.getString(IDX_HAS_PHONE_NUMBER);
			// HAS_PHONE_NUMBER is "1" when the contact has at least one number; only then is the
			// phone table queried, and the first row's number is kept.
			if(hasPhoneNumber.equals("1")) {
			
				Cursor phoneCur = _contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contact.Id) }, null);
	
				if (phoneCur.moveToFirst()) {
					int phoneIdx = phoneCur.getColumnIndex(Phone.NUMBER);					
					contact.Phone = phoneCur.getString(phoneIdx);
				}
				
				if (phoneCur != null && !phoneCur.isClosed()) {
					phoneCur.close();
				}
			}
			// this unique value we use to link with photo data
			contact.PhotoData = cursor.getString(IDX_ID); // so we get a real col index of _id
			
			contact.IsKnown = true;

			// Get first contact email
			Cursor emailCur = _contentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { String.valueOf(contact.Id) }, null);

			// As in GetContact, the first email row returned becomes the contact's email.
			if (emailCur.moveToFirst()) {
				int emailIdx = emailCur.getColumnIndex(Email.DATA);
				contact.Email = emailCur.getString(emailIdx);
			}
			if (emailCur != null && !emailCur.isClosed()) {
				emailCur.close();
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return contact;
	}	
}
