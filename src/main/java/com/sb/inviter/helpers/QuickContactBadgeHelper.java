/*
 * Sets up a QuickContactBadge for a contact. Known contacts link to their content URI and, when
 * PhotoData is set, load the photo under Contacts/PhotoData/photo with a placeholder if nothing
 * loads. Unknown contacts link by phone number and always show the placeholder.
 */
package com.sb.inviter.helpers;

import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.QuickContactBadge;

import com.sb.inviter.R;
import com.sb.inviter.models.ContactInfo;

public class QuickContactBadgeHelper {
	public static void setContact(QuickContactBadge quickcontact, ContactInfo ci)
	{
			quickcontact.setMode(ContactsContract.QuickContact.MODE_SMALL);
			quickcontact.setContentDescription(ci.DisplayName);
			if (ci.IsKnown)
			{
				quickcontact.assignContactUri(Uri.parse(ci.ContentUri));
				// A known contact without PhotoData gets no image set here, so the badge keeps
				// whatever image it had before.
				if (ci.PhotoData != null && !ci.PhotoData.isEmpty())
				{
					Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_URI,
							ci.PhotoData);
						uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
					
					quickcontact.setImageURI(uri);
					// setImageURI leaves no drawable when the photo URI cannot be opened, and that
					// case falls back to the placeholder.
					if (quickcontact.getDrawable() == null)
			        {
			        	quickcontact.setImageResource(R.drawable.ic_contact_placeholder);
			        }
				}
			}
			else
			{
				// Passing true defers the phone lookup until the badge is tapped, so no contacts
				// query runs while binding.
				quickcontact.assignContactFromPhone(ci.Phone, true);
				quickcontact.setImageResource(R.drawable.ic_contact_placeholder);
			}
	}
}
