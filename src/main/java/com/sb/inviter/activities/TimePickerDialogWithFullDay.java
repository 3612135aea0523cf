/*
 * Time-picker dialog with an added full-day checkbox beneath the picker; checking the box greys
 * out the picker. setView wraps the base dialog's picker in a vertical layout together with the
 * checkbox. onCreate then applies the initial full-day state, so the fields it uses must already
 * be set by setView. On the positive button the chosen hour, minute and checkbox state go to the
 * OnEventTimeSetListener.
 */
package com.sb.inviter.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.sb.inviter.R;

public class TimePickerDialogWithFullDay extends TimePickerDialog {
	TimePicker _timePicker;
	LinearLayout _linearLayout;
	CheckBox _fullDateCheckbox;
	OnEventTimeSetListener _callBack;
	boolean _isFullDate;

	public TimePickerDialogWithFullDay(Context context, OnEventTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView, boolean isFullDate) {
		// The platform listener is left null so the time is reported only through _callBack, which
		// also receives the full-day flag.
		super(context, null, hourOfDay, minute, is24HourView);
		_callBack = callBack;
		_isFullDate = isFullDate;
	}
	
	@Override
	public void setView(View view) {
		// Assumes the view passed in is the TimePicker itself.
		_timePicker = (TimePicker)view;

		_timePicker.setEnabled(!_isFullDate);
		
		_linearLayout = new LinearLayout(getContext());
		_linearLayout.setOrientation(LinearLayout.VERTICAL);
		_linearLayout.addView(view);
		
		_fullDateCheckbox = new CheckBox(getContext());
		_fullDateCheckbox.setText(R.string.set_event_is_full_day);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.WRAP_CONTENT, 
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.bottomMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.prompt_time_picker_full_date_checkbox_margin_bottom);
		_linearLayout.addView(_fullDateCheckbox, layoutParams);
		super.setView(_linearLayout);		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive, or a null callback, reports nothing.
		super.onClick(dialog, which);
		
		if (_callBack != null && which == BUTTON_POSITIVE) {
            // Clearing focus commits a value still being typed in the picker's fields before hour
            // and minute are read.
            _timePicker.clearFocus();
            _callBack.onTimeSet(_timePicker, _timePicker.getCurrentHour(), _timePicker
                    .getCurrentMinute(), _fullDateCheckbox.isChecked());
        }

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_timePicker.setEnabled(!_isFullDate);
		// The initial state is set before the listener is attached, so the listener does not fire
		// for it.
		_fullDateCheckbox.setChecked(_isFullDate);
		
		_fullDateCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				_timePicker.setEnabled(!isChecked);
			}
		});
	}

}
