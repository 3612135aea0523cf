/*
 * Confirmation screen shown once an event has been saved. It reads the "EventInfo" and optional
 * "IsHistory" extras and shows the event's date in a success message. The history flag swaps in a
 * history header and a different message string. Its header offers no way back and Back is not
 * passed on, so the OK button is the exit. OK sets RESULT_OK, finishes, and broadcasts the
 * ProcessSmsReceiver action with the event-complete command.
 */
package com.sb.inviter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sb.inviter.InviterApp;
import com.sb.inviter.ProcessSmsReceiver;
import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.themes.ThemedActivityBase;

public class SmsPromptSuccessActivity extends ThemedActivityBase {
	Boolean _isHistory = false;
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back is not forwarded to the base class, so its default handling does not run here.
	    	ret = false;
	    }
	    else {
	    	ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((InviterApp)this.getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);
		
		setContentView(R.layout.activity_event_success);

		Intent intent = getIntent();
		EventInfo eventInfo = (EventInfo)intent.getSerializableExtra("EventInfo");
		// Defaults to false when the extra is absent.
		_isHistory = intent.getBooleanExtra("IsHistory", false);
		
		SubHeaderFragment headerFragment = 
				(SubHeaderFragment)getSupportFragmentManager().findFragmentById(R.id.headerFragment);

		headerFragment.SetSubHeaderText(R.string.confirm_event_success_title);
		if (_isHistory) {
			headerFragment.SetHeaderText(R.string.confirm_history_title);
		}
		
		View headerOverlay = findViewById(R.id.headerOverlay);
		View backArrow = findViewById(R.id.backArrow);
		
		// Both are hidden so the header gives no way out besides the OK button.
		headerOverlay.setVisibility(View.INVISIBLE);
		backArrow.setVisibility(View.INVISIBLE);

		// Needs the EventInfo extra; only the date and year are shown, never the time.
		String dateText = DateUtils.formatDateTime(this, eventInfo.EventDate.Date.getTime(), 
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

		
		TextView successText = (TextView) findViewById(R.id.successText);
		
		// Whichever string is picked gets the date text as its single format argument.
		successText.setText(String.format(getResources().getString( 
				_isHistory ? R.string.confirm_event_success_edit : R.string.confirm_event_success), dateText));

		Button okBtn = (Button)this.findViewById(R.id.okBtn);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finishSuccess();
				
				// finish only schedules the close, so the broadcast still goes out from this
				// context after it.
				Intent i = new Intent(ProcessSmsReceiver.ACTION);
				i.putExtra(ProcessSmsReceiver.CommandTypeKey, ProcessSmsReceiver.PROCESS_EVENT_COMPLETE);
				sendBroadcast(i);
			}
		});
	}

	private void finishSuccess() {
		finish();
	}
}
