/*
 * Supplies the supported SMS parsing languages as two string arrays, read from app resources on
 * each call. SettingsHelper.GetSmsParseLanguage pairs them by index, so the code and display-name
 * arrays must share order and length.
 */
package com.sb.inviter.helpers;

import android.content.Context;

import com.sb.inviter.R;
import com.sb.inviter.interfaces.ISmsSupportedLanguagesHelper;

public class SmsSupportedLanguagesHelper implements ISmsSupportedLanguagesHelper {
	Context _context;
	
	public SmsSupportedLanguagesHelper(Context context) {
		_context = context;
	}
	
	@Override
	public String[] getLanguagesValues() {		 
		String[] result =
				_context.getResources().getStringArray(R.array.preference_sms_language_codes);
		return result;
	}

	@Override
	public String[] getLanguagesDisplayNames() {
		String[] result = 
		_context.getResources().getStringArray(R.array.preference_sms_language_displaynames);
		return result;	
	}	
}
