/*
 * Shows the time of an event that the caller passes in, then closes on OK without returning a
 * result.
 */
package com.sb.inviter.activities;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.themes.ThemedActivityBase;

/**
 * Warns that the event's time may be in the morning or in the evening and shows the time found.
 */
public class SmsPromptAlertActivity extends ThemedActivityBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_prompt_alert);
		
		SubHeaderFragment headerFragment = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
		// The header fragment is looked up only after setContentView, because that inflation is
		// what creates it.
		headerFragment.SetSubHeaderText(R.string.prompt_alert_subheader);
		
		// Callers must put an EventInfo under SmsPromptActivity's key; if it is missing, the next
		// lines fail with a NullPointerException.
		EventInfo eventInfo = (EventInfo) getIntent().getSerializableExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY);
		TextView timeText = (TextView) findViewById(R.id.eventTimeView);
		// FORMAT_SHOW_TIME gives only the time of day, so an event at 19:00 appears as 7:00 PM on
		// a 12-hour device.
		timeText.setText(DateUtils.formatDateTime(this, eventInfo.EventDate.Date.getTime(), DateUtils.FORMAT_SHOW_TIME));
		
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
