/*
 * Wraps the app's default SharedPreferences with typed getters and setters keyed by the names in
 * Const. Every setter commits synchronously, and each getter supplies its own default when a key
 * is absent. Some values are stored as strings and parsed to int, falling back to 0.
 * GetCalendarToUse resolves a stored id against the calendars from CalendarHelper, and
 * GetSmsParseLanguage matches stored codes against the language lists from
 * SmsSupportedLanguagesHelper.
 */
package com.sb.inviter.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sb.inviter.interfaces.ISmsSupportedLanguagesHelper;
import com.sb.inviter.models.CalendarInfo;
import com.sb.inviter.models.LanguageInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class SettingsHelper {
	
	/**
	 * ALL_DAY_SET_ALL, ALL_DAY_SET_TIME and ALL_DAY_PROMPT_ALL_TIMES are values stored under
	 * AllDayActionType, not keys of their own.
	 */
	public final class Const {
		public static final String
			UseCustomHue = "UseCustomHue",
			CustomThemeHue = "CustomThemeHue",
			CalendarToUse = "CalendarToUse",
			ThemeHue = "ThemeHue",
			HistoryEnabled = "HistoryEnabled",
			ShowPrompt = "ShowPrompt",
			ReminderTime = "ReminderTime",
			EventPrivacy = "EventPrivacy",
			AllDayActionType = "AllDayActionType",
			ALL_DAY_SET_ALL = "SetAllDay",
			ALL_DAY_SET_TIME = "SetTime",
			ALL_DAY_PROMPT_ALL_TIMES = "AskAlways",
			AllDayActionHour = "AllDayActionHour",
			AllDayActionMinute = "AllDayActionMinute",
			IgnoreList = "IgnoreList",
			IgnoreAllByMyContacts = "IgnoreAllByMyContacts",
			AskAboutGuests = "AskAboutGuests",
			AskAboutPlace = "AskAboutPlace",
			SMSParseLanguages = "SMSParseLanguages",
			DateWordTemplateEntryVersion = "DateWordTemplateEntryVersion",
			
			ExpirationDataVersion = "ExpirationDataVersion",
			ExpirationDate = "ExpirationDate",
			ExpirationMinDays = "ExpirationMinDays",
			
			IsFirstRun = "IsFirstRun";
	}
	
	SharedPreferences sp;
	Context _context;
	
	public SettingsHelper(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		_context = context;
	}
	
	private void saveBoolean (String key, boolean value) {
		// commit writes synchronously before returning, unlike apply, so each setter blocks the
		// calling thread until the write is done.
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}
	
	private void saveInt (String key, int value) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(key, value);
		ed.commit();
	}
	
	private void saveDate (String key, Date value) {
		SharedPreferences.Editor ed = sp.edit();
		// Dates are kept as epoch milliseconds in a long, so getDate rebuilds them with no time
		// zone involved; a null value throws NullPointerException.
		ed.putLong(key, value.getTime());
		ed.commit();
	}
	
	private boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}
	
	private boolean getBoolean(String key, Boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}
	
	private String getString(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}
	
	private int getInt(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}
	
	private Date getDate(String key, Date defaultValue) {
		return new Date(sp.getLong(key, defaultValue.getTime()));
	}
	
	public void SetHistoryEnabled(boolean val) {
		saveBoolean(SettingsHelper.Const.HistoryEnabled, val);
	}
	
	public boolean GetHistoryEnabled() {
		return getBoolean(SettingsHelper.Const.HistoryEnabled);
	}
	
	public void SetPromptShow(boolean val) {
		saveBoolean(SettingsHelper.Const.ShowPrompt, val);
	}
	
	public boolean GetPromptShow() {
		return getBoolean(SettingsHelper.Const.ShowPrompt,true);
	}
	
	public CalendarInfo GetCalendarToUse() {
		CalendarHelper ch = new CalendarHelper(_context);
		ArrayList<CalendarInfo> items = ch.GetCalendars();
		
		// The id is stored as a string; one that does not parse as an int is treated as 0 and
		// still goes through the matching below.
		String id = getString(SettingsHelper.Const.CalendarToUse, "0");
		int idInt = 0;
		try {
			idInt = Integer.parseInt(id);
		} catch (NumberFormatException e){ }
		
		Iterator<CalendarInfo> iterator = items.iterator();
		while (iterator.hasNext()) {
			CalendarInfo calendarInfo = iterator.next();
			if (idInt == calendarInfo.Id) {
				return calendarInfo;
			}
		}
		
		// Fall back to a calendar owned by one of the Google accounts
		Account[] accounts = AccountManager.get(_context).getAccountsByType("com.google");
		// Google accounts are tried in the order AccountManager returns them, and for each account
		// the first calendar whose OwnerAccount equals the account name wins.
		for (Account account : accounts) {
			for (CalendarInfo calendarInfo : items) {     
				if (account.name.equals(calendarInfo.OwnerAccount)) {
					return calendarInfo;
				}
			}
		}
		
		// With no match at all the first calendar is used; null comes back only when
		// CalendarHelper returns no calendars.
		if(items.size() > 0)
			return items.get(0);
		
		return null;
	}
	
	public int GetThemeHueToUse() {
		return getInt(SettingsHelper.Const.ThemeHue, 0);
	}
	
	public void SetThemeHueToUse(int val) {
		saveInt(SettingsHelper.Const.ThemeHue, val);
	}
	
	public void SetUseCustomHue(Boolean val) {
		saveBoolean(SettingsHelper.Const.UseCustomHue, val);
	}
	
	public Boolean GetUseCustomHue() {
		return getBoolean(SettingsHelper.Const.UseCustomHue);
	}
	
	public void SetCustomThemeHue(int val) {
		saveInt(SettingsHelper.Const.CustomThemeHue, val);
	}
	
	public int GetCustomThemeHue() {
		return getInt(SettingsHelper.Const.CustomThemeHue, 0);
	}
	
	public int GetReminderMinutes() {
		// Stored as a string; any value that does not parse as an int yields 0.
		String reminderStr = getString(SettingsHelper.Const.ReminderTime, "0");
		
		try {
			return Integer.parseInt(reminderStr);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public int GetEventPrivacy() {
		// Same string-to-int rule as GetReminderMinutes.
		String eventPrivacyStr = getString(SettingsHelper.Const.EventPrivacy, "0");
		try {
			return Integer.parseInt(eventPrivacyStr);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public String GetAllDayAction() {
		return getString(SettingsHelper.Const.AllDayActionType, SettingsHelper.Const.ALL_DAY_SET_ALL);
	}
	
	public int GetAllDayHour() {
		return getInt(SettingsHelper.Const.AllDayActionHour, 0);
	}
	
	public void SetAllDayHour(int val) {
		saveInt(SettingsHelper.Const.AllDayActionHour, val);
	}
	
	public int GetAllDayMinute() {
		return getInt(SettingsHelper.Const.AllDayActionMinute, 0);
	}
	
	public void SetAllDayMinute(int val) {
		saveInt(SettingsHelper.Const.AllDayActionMinute, val);
	}
	
	public void SetIgnoreListHash(int val) {
		saveInt(SettingsHelper.Const.IgnoreList, val);
	}
	
	public Boolean GetIgnoreAllByMyContacts() {
		return getBoolean(SettingsHelper.Const.IgnoreAllByMyContacts);
	}
	
	public void SetIgnoreAllByMyContacts(Boolean val) {
		saveBoolean(SettingsHelper.Const.IgnoreAllByMyContacts, val);
	}
	
	public Boolean GetAskAboutGuests() {
		return getBoolean(SettingsHelper.Const.AskAboutGuests);
	}
	
	public void SetAskAboutGuests(Boolean val) {
		saveBoolean(SettingsHelper.Const.AskAboutGuests, val);
	}
	
	public Boolean GetAskAboutPlace() {
		return getBoolean(SettingsHelper.Const.AskAboutPlace);
	}
	
	public void SetAskAboutPlace(Boolean val) {
		saveBoolean(SettingsHelper.Const.AskAboutPlace, val);
	}
	
	public ArrayList<LanguageInfo> GetSmsParseLanguage() {
		ISmsSupportedLanguagesHelper languagesHelper = new SmsSupportedLanguagesHelper(_context);
		final String SEPARATOR = "SEPARATOR";
		
		String defaultValuesString = "";
		
		String savedValuesString = getString(SettingsHelper.Const.SMSParseLanguages, defaultValuesString);	
		
		// The code and display-name arrays are paired by index, so both resources must list the
		// same languages in the same order.
		String[] langsAllCodes = languagesHelper.getLanguagesValues();
		String[] langAllDisplayNames = languagesHelper.getLanguagesDisplayNames();
		
		// Codes are stored as one string joined by the literal text SEPARATOR, so "enSEPARATORru"
		// splits into en and ru; an unset preference is the empty string, which splits into one
		// empty code.
		String[] langCodes = savedValuesString.split(SEPARATOR);
		
		ArrayList<LanguageInfo> langsUsed = new ArrayList<LanguageInfo>(); 
		
		if(langCodes != null) {
			// Stored order is kept, unknown codes are skipped, and a code stored twice is added
			// twice.
			for (String value : langCodes) {
				int dnIndex = 0;
				for (String itValue : langsAllCodes) {
					if (itValue.equals(value)) {
						LanguageInfo lInfo = new LanguageInfo();
						lInfo.Code = value;
						lInfo.DisplayName = langAllDisplayNames[dnIndex];
						langsUsed.add(lInfo);
						break;
					} else {
						dnIndex++;
						continue;
					}					
				}
			}
			
			// Nothing stored or recognized: use the device language
			if(langsUsed.size() == 0) {
				LanguageInfo lInfo = new LanguageInfo();
				// The fallback uses the device language even when it is not among the supported
				// codes.
				lInfo.Code = Locale.getDefault().getLanguage();
				lInfo.DisplayName = Locale.getDefault().getDisplayLanguage();
				langsUsed.add(lInfo);
			}
			
			return langsUsed;
		} else {
			return langsUsed;//empty
		}		
	}
	
	public int GetDateWordTemplateEntryVersion() {
		return getInt(SettingsHelper.Const.DateWordTemplateEntryVersion, 0);
	}
	
	public void SetDateWordTemplateEntryVersion(int val) {
		saveInt(SettingsHelper.Const.DateWordTemplateEntryVersion, val);
	}
	
	public int GetExpirationDataVersion() {
		return getInt(SettingsHelper.Const.ExpirationDataVersion, 0);
	}
	
	public void SetExpirationDataVersion(int val) {
		saveInt(SettingsHelper.Const.ExpirationDataVersion , val);
	}
	
	public Date GetBetaExpirationDate() {
		// An absent key yields the current time at the moment of the call.
		return getDate(SettingsHelper.Const.ExpirationDate, Calendar.getInstance().getTime());
	}
	
	public void SetBetaExpirationDate(Date val) {
		saveDate(SettingsHelper.Const.ExpirationDate, val);
	}
	
	public int GetBetaExpirationMinDays(int defaultVal) {
		int res = getInt(SettingsHelper.Const.ExpirationMinDays, defaultVal);
		
		// A negative stored value is ignored: a stored -1 with defaultVal 7 returns 7, while a
		// stored 0 is returned as is.
		return res >= 0 ? res : defaultVal;
	}
	
	public void SetBetaExpirationMinDays(int val) {
		saveInt(SettingsHelper.Const.ExpirationMinDays, val);
	}

	public Boolean IsFirstRun() {
		// Defaults to true; SetFirstRun can only write false, so once it has been called this
		// returns false from then on.
		return sp.getBoolean(SettingsHelper.Const.IsFirstRun, true);
	}
	
	public void SetFirstRun() {
		saveBoolean(SettingsHelper.Const.IsFirstRun, false);
	}
}
