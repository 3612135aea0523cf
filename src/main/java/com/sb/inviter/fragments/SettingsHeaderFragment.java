/*
 * Header for settings screens that shows the host activity's title. Tapping its overlay navigates
 * up to the parent activity through NavUtils. The SetHeaderText overloads replace that title later
 * and need the fragment's view to exist already.
 */
package com.sb.inviter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sb.inviter.R;

public class SettingsHeaderFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_settings_header, container, false);
	    
		TextView headerText = (TextView)view.findViewById(R.id.mainHeaderText);
		headerText.setText(this.getActivity().getTitle());
	    
	    View settingsHeaderOverlay = view.findViewById(R.id.settingsHeaderOverlay);
	    
	    settingsHeaderOverlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Relies on a parent activity being declared for the host in the manifest.
				 NavUtils.navigateUpFromSameTask(getActivity());
			}
		});
	    
	    return view;
	}
	
	public void SetHeaderText(int resId) {
		View view = this.getView();
		TextView mainHeaderTextView = (TextView)view.findViewById(R.id.mainHeaderText);
		mainHeaderTextView.setText(resId);
	}
	
	public void SetHeaderText(CharSequence title) {
		View view = this.getView();
		TextView mainHeaderTextView = (TextView)view.findViewById(R.id.mainHeaderText);
		mainHeaderTextView.setText(title);
	}

}
