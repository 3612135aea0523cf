/*
 * Lets callers find a Preference by key and pass shared-preference change notifications on to the
 * implementer.
 */
package com.sb.inviter.interfaces;

import android.content.SharedPreferences;
import android.preference.Preference;

public interface IPreferenceFinder {
	public Preference findPreference(CharSequence key);
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key);
}
