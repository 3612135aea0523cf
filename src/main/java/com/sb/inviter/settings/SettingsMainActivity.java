/*
 * Settings screen built from the preferences_main XML. Its summaries are refreshed on each resume
 * and again for every key that changes while the screen is in the foreground.
 */
package com.sb.inviter.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sb.inviter.R;
import com.sb.inviter.interfaces.IPreferenceFinder;

public class SettingsMainActivity extends PreferenceActivity implements IPreferenceFinder,
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	SummariesHelper _summariesHelper;
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_main);
		
		// Created after addPreferencesFromResource so that the preferences it works on already
		// exist.
		_summariesHelper = new SummariesHelper(this, this);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onResume() {
		super.onResume();
		_summariesHelper.SetSummaries();
		// Registered after the summaries are set, and only while the screen is resumed; onPause
		// removes it before the screen leaves the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the changed key's summary is redrawn.
		_summariesHelper.UpdatePreferenceSummary(key);
	}
}
