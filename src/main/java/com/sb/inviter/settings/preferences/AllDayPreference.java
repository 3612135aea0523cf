/*
 * List preference with two stored values, one per choice. Picking the set-time value opens a time
 * picker, and the hour and minute chosen there are saved through SettingsHelper.
 */
package com.sb.inviter.settings.preferences;

import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.sb.inviter.R;
import com.sb.inviter.helpers.SettingsHelper;

/**
 * All-day events either stay all-day or get a set time, which is asked for when chosen.
 */
public class AllDayPreference extends ListPreference implements TimePickerDialog.OnTimeSetListener {
	
	public AllDayPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEntries(R.array.preference_all_day_entries);
		// The values line up with the entries array by index, so the entries resource must list
		// the two labels in this order.
		setEntryValues(new String[] { SettingsHelper.Const.ALL_DAY_SET_ALL, SettingsHelper.Const.ALL_DAY_SET_TIME });
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Runs first so that the chosen value is already stored when getValue is read below.
		super.onDialogClosed(positiveResult);
		
		if (positiveResult && SettingsHelper.Const.ALL_DAY_SET_TIME.equals(getValue())) {
			SettingsHelper settingsHelper = new SettingsHelper(getContext());
			// The picker opens on the stored hour and minute and follows the device's 24-hour
			// setting.
			new TimePickerDialog(getContext(), this, settingsHelper.GetAllDayHour(),
					settingsHelper.GetAllDayMinute(), DateFormat.is24HourFormat(getContext())).show();
		}
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		SettingsHelper settingsHelper = new SettingsHelper(getContext());
		// Saved only when the picker is confirmed; dismissing it keeps the set-time choice with
		// the earlier hour and minute.
		settingsHelper.SetAllDayHour(hourOfDay);
		settingsHelper.SetAllDayMinute(minute);
	}
}
