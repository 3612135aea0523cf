/*
 * Header fragment with a main header line and a sub-header line, whose texts callers set after the
 * layout is inflated. Each setter looks up its TextView in the fragment's view on every call, so
 * getView must be non-null. The int overloads take a string resource id; the String overloads take
 * literal text.
 */
package com.sb.inviter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sb.inviter.R;

public class SubHeaderFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_sub_header, container, false);
	    
	    return view;
	}
	
	public void SetSubHeaderText(int resId) {
		View view = this.getView();
		TextView subHeaderTextView = (TextView)view.findViewById(R.id.mainSubHeaderText);
		subHeaderTextView.setText(resId);
	}

	public void SetHeaderText(int resId) {
		View view = this.getView();
		TextView mainHeaderTextView = (TextView)view.findViewById(R.id.mainHeaderText);
		mainHeaderTextView.setText(resId);
	}

	public void SetSubHeaderText(String value) {
		View view = this.getView();
		TextView subHeaderTextView = (TextView)view.findViewById(R.id.mainSubHeaderText);
		subHeaderTextView.setText(value);		
	}

	public void SetHeaderText(String value) {
		View view = this.getView();
		TextView mainHeaderTextView = (TextView)view.findViewById(R.id.mainHeaderText);
		mainHeaderTextView.setText(value);				
	}
}
