/*
 * Lets the user keep a list of phone numbers to ignore, shown in a ListView over a cursor from
 * StorageHelper, and switch the "all but my contacts" setting held by SettingsHelper. A dialog
 * offers three ways to add a number: the SMS conversation picker, the system contact picker, or
 * typing it in. The two pickers reply through onActivityResult, which sends each result to its
 * Return handler. Every addition or removal writes through StorageHelper, swaps a freshly queried
 * cursor into the adapter, and then calls updateSummary to store a hash of the current list.
 */
package com.sb.inviter.settings.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.themes.ThemedActivityBase;
import com.sb.inviter.utils.IgnoreListCursorAdapter;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class IgnoreListPreferenceActivity extends ThemedActivityBase {
	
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
	
	/**
	 * Intent extra key that ReturnPhoneFromSMSList reads from the SMS picker's result to get the
	 * chosen number.
	 */
	public static final String PHONE_NUMBER = "phoneNumber";

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell which picker
	 * replied.
	 */
	static final int PICK_CONTACT_REQUEST = 1;// The request code
    static final int PICK_SMS_REQUEST = 2;// The request code
    ListView _lv;
    CursorAdapter _cursorAdapter;
    SettingsHelper _settingsHelper;
	
	@Override
	@SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_set_ignore_list);
		
		// Get tracker.
        ((InviterApp) getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);
        
		_settingsHelper = new SettingsHelper(this);
		
		final TextView addIgnoreListItem = (TextView)findViewById(R.id.addIgnoreListItem);
		addIgnoreListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] ignoreListAddSources = getResources().getStringArray(R.array.ignorelist_add_source);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						IgnoreListPreferenceActivity.this,
						android.R.layout.simple_list_item_1,
						ignoreListAddSources);

				AlertDialog.Builder builder = new AlertDialog.Builder(IgnoreListPreferenceActivity.this);
				builder.setTitle(R.string.preference_ignore_add_list_item_header);
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The index matches the order of entries in the
								// ignorelist_add_source array: 0 is received SMS, 1 is contacts
								// and 2 is typed input. Reordering that array without changing
								// these cases starts the wrong action, and an index past 2 does
								// nothing.
								switch(which) {
									case 0:
										SelectFromReceivedSMS();
										break;
										
									case 1:
										SelectFromContacts();
										break;
										
									case 2:
										InsertPhoneNumber();
										break;
								}
							}
						});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			}
		});
		
		// support for overlays over text items:
		// 2. handle overlay visibility by click on the overlay the link itself
		final View addIgnoreListItemOverlay = findViewById(R.id.addIgnoreListItemOverlay);
		// Gives the overlay a pressed-state highlight, and the listener below passes its clicks on
		// to the link so both react the same way.
		setOverlay(addIgnoreListItem, addIgnoreListItemOverlay);
		addIgnoreListItemOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addIgnoreListItem.performClick();
			}
		});
		
		TextView emptyTextView = (TextView)findViewById(R.id.ignoreListEmptyText);
		// Once setEmptyView is called, the ListView shows or hides this text itself depending on
		// whether the adapter has rows.
		emptyTextView.setVisibility(View.INVISIBLE);
		
        _lv = (ListView)findViewById(R.id.ignoreList);
        _lv.setEmptyView(emptyTextView);
        final StorageHelper storageHelper = new StorageHelper(this);
        Cursor c = storageHelper.GetIgnoredCursor();
        
        _cursorAdapter = new IgnoreListCursorAdapter(this, c, true);
        _lv.setAdapter(_cursorAdapter);
        
        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag must hold the number as a String. Any other tag type makes
				// this cast throw.
				final String selectedPhone = (String) view.getTag();
				
				final String[] ignoreListRemove = getResources().getStringArray(R.array.preference_ignorelist_remove);

				ArrayAdapter<String> adapterToRemove = new ArrayAdapter<String>(
						IgnoreListPreferenceActivity.this,
						android.R.layout.simple_list_item_1,
						ignoreListRemove);

				AlertDialog.Builder builder = new AlertDialog.Builder(IgnoreListPreferenceActivity.this);
				builder.setAdapter(adapterToRemove,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								storageHelper.RemoveFromIgnored(selectedPhone);
								// changeCursor closes the old cursor and shows a new query, so the
								// list reflects the removal at once.
								_cursorAdapter.changeCursor(storageHelper.GetIgnoredCursor());
								// After a removal, as after an addition, the stored hash is
								// recomputed from the current ignore list.
								updateSummary();
							}
						});
				builder.setNegativeButton(android.R.string.cancel, null);

				builder.show();
			}
		});
        
		final CheckBox ignoreAllButMyContacts = (CheckBox)findViewById(R.id.allButContacts);
		// The stored value is set before the listener is attached, so this initial setChecked does
		// not write the setting back.
		ignoreAllButMyContacts.setChecked(_settingsHelper.GetIgnoreAllByMyContacts());
		ignoreAllButMyContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_settingsHelper.SetIgnoreAllByMyContacts(isChecked);
			}
		});
		
		TextView allButContactsText = (TextView)findViewById(R.id.allButContactsText);
		allButContactsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label toggles the checkbox, which fires the listener above and saves
				// the new state.
				ignoreAllButMyContacts.performClick();
			}
		});
	}
	
	@SuppressLint("NewApi")
    private void setOverlay(TextView addIgnoreListItem, View addIgnoreListItemOverlay) {
		// 1. the overlay's pressed color is based on the link's text color
		int currentColor = addIgnoreListItem.getCurrentTextColor();
		StateListDrawable selector = new StateListDrawable();
		GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.x_overlay_setting_links_shape);
		// The pressed colour keeps the link's RGB and takes its alpha from the overlay_opacity
		// resource. For example, a text colour of 0xFF3366CC with an opacity of 80 gives argb(80,
		// 0x33, 0x66, 0xCC).
		shape.setColor(Color.argb(getResources().getInteger(R.integer.overlay_opacity), Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));
		selector.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, shape);
		
		// setBackground exists only from API 16 on, so older devices go through the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			addIgnoreListItemOverlay.setBackground(selector);
		} else {
			//noinspection deprecation
			addIgnoreListItemOverlay.setBackgroundDrawable(selector);
		}
	}

	private void SelectFromReceivedSMS() {
		Intent i = new Intent(this, SmsConversationsActivity.class);
		startActivityForResult(i, PICK_SMS_REQUEST);
	}

	private void SelectFromContacts() {
		Intent contactIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
		// Setting the type to Phone.CONTENT_TYPE makes the picker return a phone data row, so the
		// later query can read its NUMBER column.
		contactIntent.setType(Phone.CONTENT_TYPE);

		startActivityForResult(contactIntent, PICK_CONTACT_REQUEST);
	}

	private void InsertPhoneNumber() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.preference_ignore_type_phone_header);

		LayoutInflater inflater = getLayoutInflater();
		View insertPhoneLayout = inflater.inflate(R.layout.dialog_settings_ignore_list_type_phone, null);
		final EditText phoneInput = (EditText) insertPhoneLayout.findViewById(R.id.phoneNumberInput);

		builder.setView(insertPhoneLayout);

		builder.setNegativeButton(android.R.string.cancel, null);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReturnPhoneFromUserInput(phoneInput.getText().toString());
					}
				});

		builder.show();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is dropped before the request code is examined. The handlers also
		// check for RESULT_OK, so any other result code adds nothing, and unknown request codes
		// are ignored.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case PICK_CONTACT_REQUEST:
			ReturnPhoneFromContacts(resultCode, data);
			break;

		case PICK_SMS_REQUEST:
			ReturnPhoneFromSMSList(resultCode, data);
			break;
		}
	}
	
	private void updateSummary() {
		StorageHelper sh = new StorageHelper(this);
		ArrayList<String> ignoredNumbers = sh.GetIgnored();
		// Joins the numbers with ";" and stores the String hash. For example, the list ["123",
		// "456"] becomes "123;456", and the hash of that string is saved.
		String join = TextUtils.join(";", ignoredNumbers);
		SettingsHelper settingsHelper = new SettingsHelper(this);
		settingsHelper.SetIgnoreListHash(join.hashCode());
	}

	private void ReturnPhoneFromContacts(int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Get the URI of the selected contact
			Uri contactUri = data.getData();
			// We only need the NUMBER column, because there will be only one
			// row in the result
			String[] projection = { Phone.NUMBER };

			// Perform the query on the contract to get the NUMBER column value
			Cursor cursor = getContentResolver().query(contactUri, projection,
					null, null, null);
			// This assumes the returned URI yields at least one row, and only the first row is
			// read.
			cursor.moveToFirst();

			// Retrieve the phone number from the NUMBER column
			int column = cursor.getColumnIndex(Phone.NUMBER);
			String number = cursor.getString(column);
			cursor.close();

			StorageHelper storageHelper = new StorageHelper(this);
			// The number is stored exactly as the contacts provider returns it, with no
			// reformatting.
			storageHelper.AddToIgnored(number);
			_cursorAdapter.changeCursor(storageHelper.GetIgnoredCursor());
			updateSummary();
		}
	}

	private void ReturnPhoneFromSMSList(int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			// Get the phone number of the selected conversation
			String result = data.getStringExtra(PHONE_NUMBER);

			StorageHelper storageHelper = new StorageHelper(this);
			// The extra is passed on exactly as received, whatever the picker put under
			// PHONE_NUMBER.
			storageHelper.AddToIgnored(result);
			_cursorAdapter.changeCursor(storageHelper.GetIgnoredCursor());
			updateSummary();
		}
	}

	private void ReturnPhoneFromUserInput(String number) {
		// Null or empty input is skipped. There is no trimming, so text made only of spaces is
		// still stored.
		if (number == null || number.equals("")) {
			return;
		}

		StorageHelper storageHelper = new StorageHelper(this);
		storageHelper.AddToIgnored(number);
		_cursorAdapter.changeCursor(storageHelper.GetIgnoredCursor());
		updateSummary();
	}
}
