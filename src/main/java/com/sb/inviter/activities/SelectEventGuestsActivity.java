/*
 * Lets the user edit one guest list of an event, either the required or the optional attendees,
 * depending on the "AttendeesType" extra. onCreate reads the EventInfo from the intent, copies the
 * chosen array into the list adapter, sends taps on the add link to the system contact picker, and
 * sends taps on a row to a remove dialog. A picked contact comes back through onActivityResult to
 * addContact, which rebuilds the event's array and appends to the adapter. removeContact removes
 * the same index from both, so the array and the adapter must stay in the same order. Leaving by
 * the back key or a header tap returns the edited EventInfo with RESULT_OK.
 */
package com.sb.inviter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.helpers.ContactsHelper;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.models.ContactInfo;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.themes.ThemedActivityBase;
import com.sb.inviter.utils.EventGuestsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectEventGuestsActivity extends ThemedActivityBase { 
	
	static final String CONTACT_EMAIL = "CONTACT_EMAIL";
	/**
	 * Request code for the contact picker; onActivityResult matches it to route the picked contact
	 * to addContact.
	 */
	static final int PICK_CONTACT_REQUEST = 1;
	static final int REMOVE_GUEST_REQUEST = 2;
	EventInfo _eventInfo;
	/**
	 * Static, so every instance of this activity shares it and each onCreate overwrites it.
	 * getContacts, setContacts and the remove dialog treat any value other than
	 * "SelectRequiredAttendees" as the optional list.
	 */
	static String _attendeesType = "";
	SettingsHelper _settingsHelper = null;
	ContactsHelper _contactsHelper = null;
	EventGuestsAdapter _guestsAdapter = null;
	/**
	 * When true, setStringsType shows the history header and the edit variants of the sub-header
	 * titles.
	 */
	Boolean _isHistory = false;
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees the activity's visible span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_event_guests);
		
		//Get tracker.
		((InviterApp)getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);
	    
		Intent intent = getIntent();
		// Changes made in this activity reach the caller only through the result that
		// finishActivity sets.
		_eventInfo = (EventInfo) intent.getSerializableExtra("EventInfo");
		_attendeesType = intent.getStringExtra("AttendeesType");
		_isHistory = intent.getBooleanExtra("IsHistory", false);
		// Must come after _attendeesType and _isHistory are read, because it branches on both, and
		// after setContentView, because it looks up views.
		setStringsType();
		_settingsHelper = new SettingsHelper(this);
		_contactsHelper = new ContactsHelper(this);
		
		// The adapter gets a growable ArrayList because its add and remove calls would fail on the
		// fixed-size list that Arrays.asList returns.
		ArrayList<ContactInfo> dataList = new ArrayList<ContactInfo>();
		// A null array means the event has no guests of this type yet, and the list starts empty.
		if(this.getContacts(_eventInfo) != null)
			dataList.addAll(Arrays.asList(this.getContacts(_eventInfo)));
        _guestsAdapter = new EventGuestsAdapter(this, R.layout.contact_list_item, 0, dataList);
                
        ListView guestsListView = (ListView) findViewById(R.id.guestList);
        guestsListView.setAdapter(_guestsAdapter);
        
        guestsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
        		// The row view's tag is read as the guest's email, which removeContact then
        		// matches against each contact's Email.
        		final String selectedEmail = (String) v.getTag();
        		String[] attendeesRemoveList; 
        		if(_attendeesType.equals("SelectRequiredAttendees"))
        			attendeesRemoveList = getResources().getStringArray(R.array.confirm_select_required_attendees_list_remove);
				else
					attendeesRemoveList = getResources().getStringArray(R.array.confirm_select_optional_attendees_list_remove);
        		
        		ArrayAdapter<String> adapterToRemove = new ArrayAdapter<String>(SelectEventGuestsActivity.this,
    	                android.R.layout.simple_list_item_1, attendeesRemoveList);	
        		
        		AlertDialog.Builder builder = new AlertDialog.Builder(SelectEventGuestsActivity.this);
        		
        		// The clicked index (arg1) is ignored, so any entry of the dialog's list removes
        		// the guest.
        		builder.setAdapter(adapterToRemove, new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface arg0, int arg1) {
    			    	removeContact(selectedEmail);	
    			    }
        		});
        		// Cancel has no listener and only closes the dialog.
        		builder.setNegativeButton(android.R.string.cancel, null);
        		builder.show();
        	}
        });
        
        final TextView addLink = (TextView) findViewById(R.id.addGuestlink);
        addLink.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		SelectFromContacts();
        	}
        });
        
    	// The overlay forwards its taps to the add link, so both lead to SelectFromContacts.
    	final View addGuestLinkOverlay = findViewById(R.id.addGuestLinkOverlay);
    	addGuestLinkOverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addLink.performClick();
			}
	    });
    	
    	final View headerOverlay = findViewById(R.id.headerOverlay);
    	headerOverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
	    });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    boolean handled;
	    // The back key goes through finishActivity so the result is set before the activity
	    // finishes.
	    if (keyCode == KeyEvent.KEYCODE_BACK)  {
	    	finishActivity();
	        handled = false;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	
	private void setStringsType() {
		SubHeaderFragment headerFragment = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
		TextView addLink = (TextView) findViewById(R.id.addGuestlink);
		TextView guestListTitle = (TextView) findViewById(R.id.guestListTitle);
		if(_isHistory)
			headerFragment.SetHeaderText(R.string.confirm_history_title);
		// Any type other than the two handled here leaves the header and link texts as the layout
		// defines them.
		if(_attendeesType.equals("SelectRequiredAttendees")){
			headerFragment.SetSubHeaderText(_isHistory?R.string.confirm_select_required_attendees_edit_title:R.string.confirm_select_required_attendees_title);
			addLink.setText(R.string.confirm_select_required_attendees_add_link);
			guestListTitle.setText(R.string.confirm_select_required_attendees_list_title);
		}
		else if(_attendeesType.equals("SelectOptionalAttendees")){
			headerFragment.SetSubHeaderText(_isHistory?R.string.confirm_select_optional_attendees_edit_title:R.string.confirm_select_optional_attendees_title);
			addLink.setText(R.string.confirm_select_optional_attendees_add_link);
			guestListTitle.setText(R.string.confirm_select_optional_attendees_list_title);
		}
			
	}
	
	private ContactInfo[] getContacts(EventInfo eventInfo) {
		// Can return null when the event has no array for this list yet; callers check for that
		// before copying.
		return _attendeesType.equals("SelectRequiredAttendees")?eventInfo.RequiredAttendees:eventInfo.OptionalAttendees;
	}
	
	private void setContacts(EventInfo eventInfo, ContactInfo[] contacts) {
		// Replaces the whole array reference on the event instead of editing its elements.
		if(_attendeesType.equals("SelectRequiredAttendees"))
			eventInfo.RequiredAttendees = contacts;
		else 
			eventInfo.OptionalAttendees = contacts;
	}
	
    private void SelectFromContacts() {
    	// ACTION_PICK on the contacts URI returns the chosen contact's content URI in the result's
    	// data.
    	Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    	startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST); 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//If user didn't pick a contact - do nothing.
    	if (resultCode != RESULT_CANCELED) {
    		// Any result that is not RESULT_CANCELED counts as a pick, and the switch handles only
    		// PICK_CONTACT_REQUEST.
    		switch (requestCode) {
    	    case PICK_CONTACT_REQUEST:
    	        //User picked a contact.
    	        addContact(data);
    	        break;
    	    }
    	}
   }
    
    /**
     * Every exit path of this activity calls this, so the caller always receives the current
     * EventInfo with RESULT_OK, even when nothing changed.
     */
    private void finishActivity() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("EventInfo",_eventInfo);
		setResult(RESULT_OK, returnIntent);        
		finish();
    }
    
    private void addContact(Intent data)
    {
    	// Get the URI that points to the selected contact.
    	Uri contactUri = data.getData();
    	
    	ContactInfo contactInfo = _contactsHelper.GetContactByContentUri(contactUri);
    	
    	//Checks if contact has email.
    	if(contactInfo.Email == null || contactInfo.Email.equals("")){
    		// A contact without an email is not added. The non-cancelable dialog's OK reopens the
    		// picker, and the return skips the steps below.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(R.string.confirm_select_attendees_not_email)
    		       .setCancelable(false)
    		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		        	   SelectFromContacts();
    		           }
    		       });
    		AlertDialog alert = builder.create();
    		alert.show();
    		return;
    	}
    	
    	//checks if contact already exist on list
    	ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
    	if(this.getContacts(_eventInfo) != null)
    		contacts.addAll(Arrays.asList(this.getContacts(_eventInfo)));
    	Boolean contains = false;
    	for(ContactInfo contact: contacts)
    	{
    		// A contact counts as a duplicate when its Id matches and its display name matches
    		// ignoring case; the email is not compared.
    		if(contact.Id == contactInfo.Id && contact.DisplayName.equalsIgnoreCase(contactInfo.DisplayName))
    		{
    			contains = true;
    			break;
    		}
    	}
    	if(!contains)
    	{
    		// The new contact goes to the end of both the rebuilt array and the adapter, which
    		// keeps their orders aligned for removeContact.
    		contacts.add(contactInfo);
    		this.setContacts(_eventInfo, contacts.toArray(new ContactInfo[contacts.size()]));
    		_guestsAdapter.add(contactInfo);
    	}
    }
    
    /**
     * Removes the first guest whose Email equals the given email, using the same index in the
     * adapter and the array copy. For example, with guests a, b and c, removing b's email gives
     * position 1, removes item 1 from both, and leaves the array as a, c.
     */
    private void removeContact(String email) {    	
    	ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
    	if(this.getContacts(_eventInfo) != null)
    		contacts.addAll(Arrays.asList(this.getContacts(_eventInfo)));
    	
    	int position = 0;
    	for(ContactInfo contact: contacts)
    	{
    		if(contact.Email.equals(email))
    		{
    			_guestsAdapter.remove(_guestsAdapter.getItem(position));
            	// The break right after this is needed, because removing from the list inside the
            	// for-each would throw ConcurrentModificationException on the next iteration.
            	contacts.remove(position);
    			break;
    		}
    		position++;
    	}
    	
    	// The array is written back even when no email matched, in which case its contents stay
    	// the same.
    	this.setContacts(_eventInfo, contacts.toArray(new ContactInfo[contacts.size()]));
    }
}
