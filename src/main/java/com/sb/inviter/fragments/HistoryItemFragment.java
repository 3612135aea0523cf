/*
 * Shows one saved event from the history: its body clipped to three lines, the sender's contact
 * badge, and a date line ending in either the time or an all-day label. A touch overlay over the
 * page sends a release on the badge to the badge's own click. Any other release goes to editEvent,
 * which reloads the event by id from storage and opens SmsPromptActivity in history mode. The
 * event comes from the constructor or, after re-creation, from the saved instance state under
 * "eventInfo".
 */
package com.sb.inviter.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.sb.inviter.MainActivity;
import com.sb.inviter.R;
import com.sb.inviter.activities.SmsPromptActivity;
import com.sb.inviter.controls.EllipsizingTextView;
import com.sb.inviter.helpers.ContactsHelper;
import com.sb.inviter.helpers.QuickContactBadgeHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.ContactInfo;
import com.sb.inviter.models.EventInfo;

public class HistoryItemFragment extends Fragment {

	private EventInfo _eventInfo;
	private StorageHelper _storageHelper;

	/**
	 * Re-creation path: the event is then restored from saved state, and the storage helper is
	 * created on the first edit.
	 */
	public HistoryItemFragment() {
	}

	public HistoryItemFragment(StorageHelper storageHelper, EventInfo eventInfo) {
		_eventInfo = eventInfo;
		_storageHelper = storageHelper;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("eventInfo", _eventInfo);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_history_item, container, false);

		EllipsizingTextView eventText = (EllipsizingTextView) rootView
				.findViewById(R.id.historyItemText);
		eventText.setMaxLines(3);
				
		// Saved state is read only when the constructor supplied no event.
		if (savedInstanceState != null && _eventInfo == null) {
			_eventInfo = (EventInfo)savedInstanceState.get("eventInfo");
		}
		

		ContactsHelper ch = new ContactsHelper(getActivity());

		if (_eventInfo != null) {

			eventText.setText(_eventInfo.Body);

			ContactInfo contactInfo = ch.GetContact(_eventInfo.Sender);
			final QuickContactBadge quickcontact = (QuickContactBadge) rootView
					.findViewById(R.id.quickbadge);
			QuickContactBadgeHelper.setContact(quickcontact, contactInfo);
			
			TextView eventDateText = (TextView)rootView.findViewById(R.id.historyItemDate); 
	
			// Gives the abbreviated month and day without the year, for example "Mar 5" in an
			// English locale. A space and either the time or the all-day text follow.
			String dateToShow = DateUtils.formatDateTime(getActivity(), _eventInfo.EventDate.Date.getTime(), 
					DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
			
			if (_eventInfo.EventDate.HasTime) {
				dateToShow += " " + DateUtils.formatDateTime(getActivity(), _eventInfo.EventDate.Date.getTime(), 
						DateUtils.FORMAT_SHOW_TIME);					
			} else {
				dateToShow += " " + getResources().getString(R.string.history_all_day);
			}
			
			eventDateText.setText(dateToShow);
	
			
			final View eventMessageOverlay = rootView.findViewById(R.id.eventMessageOverlay);
			eventMessageOverlay.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						
						Rect quickcontactRect = new Rect();
						quickcontact.getHitRect(quickcontactRect);
						
						// The touch point is relative to the overlay, while the hit rectangle is
						// in the badge's parent coordinates, so the match relies on both sharing
						// one origin.
						if (quickcontactRect.contains((int)event.getX(), (int)event.getY())) {
							quickcontact.performClick();						
						}
						else {
							editEvent();
						}
					}
								
					// Returning false leaves the event to the overlay's own touch handling.
					return false;
				}
			});
		}

		return rootView;
	}

	public EventInfo getEvent() {
		return _eventInfo;
	}
	
	private void editEvent() {
		Intent i = new Intent(getActivity(), SmsPromptActivity.class);
		long id = _eventInfo.Id;
		if (_storageHelper == null) {
			_storageHelper = new StorageHelper(getActivity().getBaseContext());
		}
		
		// The stored copy is reloaded so the editor sees current data; if no row has this id,
		// nothing opens.
		EventInfo refreshedEventInfo = _storageHelper.GetEventFromHistoryById(id);
		if (refreshedEventInfo != null) {
			i.putExtra("EventInfo", refreshedEventInfo);
			i.putExtra("IsHistory", true);
			// Started from the activity, so the result arrives in the host's onActivityResult
			// under REQUEST_HISTORY_EDIT.
			getActivity().startActivityForResult(i, MainActivity.REQUEST_HISTORY_EDIT);
		}
	}
}
