/*
 * Dialog of language check boxes. Opening it pre-checks the stored languages, each toggle updates
 * an in-memory array, and confirming saves the checked codes as one string.
 */
package com.sb.inviter.settings.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.SmsSupportedLanguagesHelper;
import com.sb.inviter.models.LanguageInfo;

import java.util.ArrayList;

/**
 * Several message languages at once, stored as their codes joined with "SEPARATOR" (the form
 * SettingsHelper.GetSmsParseLanguage reads).
 */
public class SmsParseLanguagePreference extends DialogPreference {
	
	static final String SEPARATOR = "SEPARATOR";
	/**
	 * Parallel to _checked: index i holds the code of the i-th box.
	 */
	String[] _codes;
	boolean[] _checked;
	
	public SmsParseLanguagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		SmsSupportedLanguagesHelper languagesHelper = new SmsSupportedLanguagesHelper(getContext());
		_codes = languagesHelper.getLanguagesValues();
		_checked = new boolean[_codes.length];
		
		// A stored language whose code is not among the current values checks no box.
		for (LanguageInfo lang : new SettingsHelper(getContext()).GetSmsParseLanguage()) {
			for (int i = 0; i < _codes.length; ++i) {
				if (_codes[i].equals(lang.Code))
					_checked[i] = true;
			}
		}
		
		// The display names must be in the same order as getLanguagesValues, since one index
		// serves both.
		builder.setMultiChoiceItems(languagesHelper.getLanguagesDisplayNames(), _checked,
				new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Toggles are recorded in the same array the builder received, so onDialogClosed
				// sees them.
				_checked[which] = isChecked;
			}
		});
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling discards the toggles, because the next opening rebuilds _checked from the
		// stored value.
		if (positiveResult) {
			ArrayList<String> codes = new ArrayList<String>();
			for (int i = 0; i < _codes.length; ++i) {
				if (_checked[i])
					codes.add(_codes[i]);
			}
			// For example, checked codes "en" and "ru" are stored as "enSEPARATORru".
			persistString(TextUtils.join(SEPARATOR, codes));
		}
	}
}
