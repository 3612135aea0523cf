/*
 * Lists the more_items strings, returns the index of the tapped row to the caller, and closes.
 */
package com.sb.inviter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.themes.ThemedActivityBase;

/**
 * The further choices of the prompt. The list follows SmsPromptActivity's request codes 0 to 5,
 * so a row's position is the action returned under ACTION_KEY.
 */
public class SmsPromptMoreItemsActivity extends ThemedActivityBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_header_list);
		
		SubHeaderFragment headerFragment = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
		headerFragment.SetSubHeaderText(R.string.more_items_subheader);
		
		ListView lv = (ListView) findViewById(R.id.itemsList);
		// Rows are plain one-line text items from the more_items array, so that array's order
		// decides which index each choice returns.
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.more_items)));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// Positions count from zero, so tapping the third row returns 2.
				result.putExtra(SmsPromptActivity.ACTION_KEY, position);
				// Only a tap sets RESULT_OK; leaving with Back gives the caller RESULT_CANCELED
				// and no extra.
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
