/*
 * Lists received SMS conversations from a cursor, returns the chosen conversation's phone number
 * to the caller, and closes.
 */
package com.sb.inviter.settings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.helpers.SMSConversationsHelper;
import com.sb.inviter.themes.ThemedActivityBase;
import com.sb.inviter.utils.SmsConversationCursorAdapter;

/**
 * Received conversations; a tap returns the row's phone number (its tag) under PHONE_NUMBER.
 */
public class SmsConversationsActivity extends ThemedActivityBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_header_list);
		
		SubHeaderFragment headerFragment = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
		headerFragment.SetSubHeaderText(R.string.sms_conversations_subheader);
		
		ListView lv = (ListView) findViewById(R.id.itemsList);
		// The cursor from SMSConversationsHelper backs the list through
		// SmsConversationCursorAdapter, which builds each row.
		lv.setAdapter(new SmsConversationCursorAdapter(this,
				new SMSConversationsHelper(this).GetConversationsCursor(), true));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The key is IgnoreListPreferenceActivity's constant, so that caller reads the
				// number back under the same name; a tag that is not a String would throw
				// ClassCastException here.
				result.putExtra(IgnoreListPreferenceActivity.PHONE_NUMBER, (String) view.getTag());
				// Leaving with Back instead of a tap gives the caller RESULT_CANCELED and no
				// number.
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
