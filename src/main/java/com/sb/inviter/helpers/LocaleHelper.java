/*
 * Builds a Locale from a LanguageInfo code, falling back to the device's default language when the
 * code is empty, and returns null when lookup throws, such as on a null language.
 */
package com.sb.inviter.helpers;

import com.sb.inviter.models.LanguageInfo;

import java.util.Locale;

public class LocaleHelper {
	public static Locale getLocaleByLanguage(LanguageInfo language)
	{
		Locale loc = null;
		try {
			if (!language.Code.equals(""))
				loc = new Locale (language.Code);
			else
			{
				String defCode = Locale.getDefault().getLanguage();
				loc = new Locale (defCode);
			}
		} catch (Exception e) {
			// missing language info yields no locale
		}
    	
    	return loc;
	}
}
