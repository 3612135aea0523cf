/*
 * Lets the user choose how long before an event its reminder fires. It edits the EventInfo passed
 * in the "EventInfo" extra and hands it back as the result. onCreate fills a single-choice list
 * from two parallel string-array resources, minute values and their display names, and checks the
 * row whose value equals the event's current ReminderMinutes. A row tap only writes that row's
 * minutes into the same EventInfo. The screen closes through finishActivity, reached by Back or by
 * tapping the header overlay, which returns the event with RESULT_OK.
 */
package com.sb.inviter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.helpers.CalendarHelper;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.themes.ThemedActivityBase;

public class SelectEventReminderActivity extends ThemedActivityBase  {
	/**
	 * Edited in place by row taps and returned in the result intent; stays null when the extra is
	 * missing.
	 */
	EventInfo _eventInfo;
	CalendarHelper _calHelper;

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
	    // Back goes through finishActivity so the edited event is set as the result before
	    // closing, instead of being passed to the base handler.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finishActivity();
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

		setContentView(R.layout.activity_prompt_list);
		
		((InviterApp)this.getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);
		
		_eventInfo = (EventInfo)this.getIntent().getSerializableExtra("EventInfo");
		
		initTexts();
		
		// Without an event the list gets no adapter, and only the header close action is wired.
		if (_eventInfo != null) {
			final String[] minutesStr = getResources().getStringArray(R.array.reminder_minutes);
			String[] minutesDisplayNames = getResources().getStringArray(R.array.reminder_minutes_display_names);

			int selectedPosition = 0;
			// selectedPosition counts the entries before the first one that equals ReminderMinutes
			// as text; for example, 30 sitting third in the array gives 2.
			for (String str : minutesStr) {
				if (String.valueOf(_eventInfo.ReminderMinutes).equals(str)) {
					break;
				}
				
				selectedPosition++;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, minutesDisplayNames) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text = (TextView) view.findViewById(android.R.id.text1);
					text.setSingleLine(true);
					text.setEllipsize(TextUtils.TruncateAt.END);
					text.setTextColor(getResources().getColor(R.color.main_header_text));
					// Each row carries its raw minute string as a tag, picked by display position,
					// so both arrays must have the same length and order.
					view.setTag(minutesStr[position]);
					return view;
				}
			};

			ListView lv = (ListView)findViewById(R.id.itemsList);
			lv.setAdapter(adapter);
			lv.setItemChecked(selectedPosition, true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, View view,
						int position, long id) {
					String minutesStr = (String)view.getTag();
					// parseInt needs every reminder_minutes entry to be a plain decimal integer;
					// the tap does not close the screen.
					_eventInfo.ReminderMinutes = Integer.parseInt(minutesStr);
				}
			});
		}
		
		View headerOverlay = findViewById(R.id.headerOverlay);
		
		headerOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	private void initTexts() {
		SubHeaderFragment fragment = (SubHeaderFragment)getSupportFragmentManager().findFragmentById(R.id.headerFragment);
		fragment.SetSubHeaderText(R.string.confirm_select_reminder_subheader);
		
		TextView listTitle = (TextView)findViewById(R.id.listTitle);
		listTitle.setText(R.string.confirm_select_reminder_list_title);
	}
	
	private void finishActivity() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("EventInfo",_eventInfo);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
