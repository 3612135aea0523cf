/*
 * Lets the user pick the event's visibility from a single-choice list. The resource arrays
 * event_privacy_values and event_privacy_displaynames are read as parallel arrays: the display
 * names fill the rows, and each row's tag holds the value at the same index. onCreate checks the
 * row whose value matches _eventInfo.Visibility, and a tap parses that row's tag back into
 * Visibility. Back or a header tap returns the EventInfo with RESULT_OK.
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

public class SelectEventPrivacyActivity extends ThemedActivityBase {
	
	EventInfo _eventInfo;
	CalendarHelper _calHelper;
	
	@Override
	public void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    boolean handled;
	    if (keyCode == KeyEvent.KEYCODE_BACK)  {
	    	finishActivity();
	        handled = false;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt_list);
		
		//Get tracker.
		((InviterApp)getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);
		
		Intent intent = getIntent();
		_eventInfo = (EventInfo) intent.getSerializableExtra("EventInfo");
		
		initTexts();
		
		// Without an EventInfo, no list is built, but the header overlay still finishes and
		// returns the null extra.
		if(_eventInfo != null)
		{
			String[] privacyValuesStr = getResources().getStringArray(R.array.event_privacy_values);
			String[] privacyDisplayNames = getResources().getStringArray(R.array.event_privacy_displaynames);
			
			int selectedPosition = 0;
			
			// Counts entries until one equals Visibility as a string. For example, a match on the
			// third entry stops at 2. With no match, the count ends equal to the number of values.
			for(String str: privacyValuesStr)
			{
				if(String.valueOf(_eventInfo.Visibility).equals(str))
					break;
				selectedPosition++;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice, privacyDisplayNames){
			    // The tag is set on every getView call because row views are recycled across
			    // positions.
			    public View getView(int position, View convertView, ViewGroup parent){
			        View view = super.getView(position, convertView, parent);
			        TextView text = (TextView) view.findViewById(android.R.id.text1);
			        text.setSingleLine(true);
			        text.setEllipsize(TextUtils.TruncateAt.END);
			        text.setTextColor(getResources().getColor(R.color.main_header_text));
			        view.setTag(privacyValuesStr[position]);
			        return view;
			    }

			};
			        
			ListView lv = (ListView) findViewById(R.id.itemsList);
			lv.setAdapter(adapter);
			// Marks the row found by the loop above as the current choice.
			lv.setItemChecked(selectedPosition, true);
			lv.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				   String privacyStr = (String) view.getTag();
				   // Parses the tapped row's tag, its entry in event_privacy_values, and stores it
				   // as the new visibility.
				   _eventInfo.Visibility = Integer.parseInt(privacyStr);
				}
			});
		}
    	
    	final View headerOverlay = findViewById(R.id.headerOverlay);
    	headerOverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
	    });
	}
	
	private void initTexts()
	{
		SubHeaderFragment headerFragment = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
		headerFragment.SetSubHeaderText(R.string.confirm_select_privacy_subheader);
		
		TextView addLink = (TextView) findViewById(R.id.listTitle);
		addLink.setText(R.string.confirm_select_privacy_list_title);
	}
	
	/**
	 * Each exit path calls this, so the caller always receives the EventInfo as last changed here.
	 */
	private void finishActivity() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("EventInfo",_eventInfo);
		setResult(RESULT_OK, returnIntent);        
		finish();
    }
}
