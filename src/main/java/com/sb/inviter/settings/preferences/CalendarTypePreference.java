/*
 * Fills its list from the device's calendars each time the dialog is built, so calendars added
 * since the last opening appear.
 */
package com.sb.inviter.settings.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.sb.inviter.helpers.CalendarHelper;
import com.sb.inviter.models.CalendarInfo;

import java.util.ArrayList;

/**
 * Lists the phone's calendars when opened and stores the chosen Id as a string.
 */
public class CalendarTypePreference extends ListPreference {
	
	public CalendarTypePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		ArrayList<CalendarInfo> calendars = new CalendarHelper(getContext()).GetCalendars();
		String[] names = new String[calendars.size()];
		String[] ids = new String[calendars.size()];
		
		for (int i = 0; i < calendars.size(); ++i) {
			names[i] = calendars.get(i).DisplayName;
			// ListPreference stores strings, so Id 3 is saved as "3"; names and ids share each
			// index.
			ids[i] = String.valueOf(calendars.get(i).Id);
		}
		setEntries(names);
		setEntryValues(ids);
		
		// Entries are set before calling super, because super builds the dialog's items from them.
		super.onPrepareDialogBuilder(builder);
	}
}
