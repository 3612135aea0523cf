package com.sb.inviter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sb.inviter.R;

/**
 * Header of the main and prompt screens. The host looks up its headerOverlay and backArrow.
 */
public class MainHeaderFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_header, container, false);
	}

	/**
	 * Works once the fragment's view exists, i.e. after the host's setContentView.
	 */
	public void SetHeaderText(int resId) {
		TextView mainHeaderTextView = (TextView) getView().findViewById(R.id.mainHeaderText);
		mainHeaderTextView.setText(resId);
	}
}
