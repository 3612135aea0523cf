/*
 * Fills in the summary lines of a settings screen from stored values. An IPreferenceFinder
 * supplied by the caller looks up each preference by key, and every setter does nothing when its
 * preference is not found. SetSummaries refreshes all summaries at once. UpdatePreferenceSummary
 * refreshes only the one tied to a changed key, which lets the screen call it from its change
 * listener. Values come from SettingsHelper and StorageHelper, and theme names come from
 * ThemesInfoLoader.
 */
package com.sb.inviter.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.sb.inviter.R;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.interfaces.IPreferenceFinder;
import com.sb.inviter.models.CalendarInfo;
import com.sb.inviter.models.ContactInfo;
import com.sb.inviter.models.LanguageInfo;
import com.sb.inviter.models.ThemeInfo;
import com.sb.inviter.settings.preferences.AllDayPreference;
import com.sb.inviter.settings.preferences.CalendarTypePreference;
import com.sb.inviter.settings.preferences.SmsParseLanguagePreference;
import com.sb.inviter.themes.ThemesInfoLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SummariesHelper {
    SettingsHelper _settingsHelper;
    IPreferenceFinder _prefFinder;
    Context _context;

    /**
     * The preference finder is kept, not queried, so lookups happen on each refresh against the
     * screen's current preferences.
     */
    public SummariesHelper(Context context, IPreferenceFinder prefFinder)
    {
        _context = context;
        _settingsHelper = new SettingsHelper(context);
        _prefFinder = prefFinder;
    }

    public void SetSummaries()
    {
        setEventPrivacyPrefSummary();
        setPromptPrefSummary();
        setCalendarPrefSummary();
        setThemePrefSummary();
        setReminderTimePrefSummary();
        setAllDayPrefSummary();
        setIgnoreListSummary();
        setSmsLanguagesPrefSummary();
    }

    /**
     * Maps a changed setting key to its summary setter. Several keys can share one setter, as the
     * three all-day keys do. Unknown keys are ignored, and key must not be null because equals is
     * called on it.
     */
    public void UpdatePreferenceSummary(String key)
    {
        if(key.equals("ShowPrompt"))
            setPromptPrefSummary();
        else if(key.equals("CalendarToUse"))
            setCalendarPrefSummary();
        else if(key.equals("ReminderTime"))
            setReminderTimePrefSummary();
        else if(key.equals("EventPrivacy"))
            setEventPrivacyPrefSummary();
        else if(key.equals("ThemeHue"))
            setThemePrefSummary();
        else if(key.equals("AllDayActionType") ||
                key.equals("AllDayActionHour") ||
                key.equals("AllDayActionMinute"))
            setAllDayPrefSummary();
        else if(key.equals("IgnoreList") || key.equals("IgnoreAllByMyContacts"))
            setIgnoreListSummary();
        else if(key.equals("SMSParseLanguages"))
            setSmsLanguagesPrefSummary();
    }

    private void setPromptPrefSummary()
    {
        // The cast assumes the preference under this key is of the declared type; a different type
        // would throw ClassCastException.
        CheckBoxPreference isPromptPref = (CheckBoxPreference) _prefFinder.findPreference("ShowPrompt");
        if(isPromptPref != null)
        {
            Boolean isPromptShow = _settingsHelper.GetPromptShow();
            if(isPromptShow)
                isPromptPref.setSummary(R.string.preference_hide_prompt_summ_true);
            else
                isPromptPref.setSummary(R.string.preference_hide_prompt_summ_false);
        }
    }

    private void setCalendarPrefSummary()
    {
        CalendarTypePreference calendarPref = (CalendarTypePreference) _prefFinder.findPreference("CalendarToUse");
        if(calendarPref != null)
        {
            CalendarInfo calendar = _settingsHelper.GetCalendarToUse();
            // No calendar chosen leaves the previous summary in place.
            if(calendar != null)
                calendarPref.setSummary(calendar.DisplayName);
        }
    }

    private void setThemePrefSummary()
    {
        // In custom-hue mode the first custom theme's name is shown. Otherwise the name of the
        // first non-custom theme whose HUE equals the stored hue is shown. If neither is found,
        // the default theme text is used.
        PreferenceScreen themePref = (PreferenceScreen) _prefFinder.findPreference("ThemeHue");
        if(themePref != null)
        {
            ThemesInfoLoader themeInfoLoader = new ThemesInfoLoader(_context);
            Boolean isCustom = _settingsHelper.GetUseCustomHue();
            ArrayList<ThemeInfo> themes = themeInfoLoader.loadThemes();
            int hue = _settingsHelper.GetThemeHueToUse();
            for(ThemeInfo theme : themes) {
                if(isCustom) {
                    if(theme.isCustom) {
                        themePref.setSummary(theme.DisplayName);
                        return;
                    }
                }
                else {
                    if(!theme.isCustom && theme.HUE == hue) {
                        themePref.setSummary(theme.DisplayName);
                        return;
                    }
                }
            }

            themePref.setSummary(R.string.theme_default);
        }
    }

    private void setIgnoreListSummary()
    {
        PreferenceScreen ignoreListPref = (PreferenceScreen) _prefFinder.findPreference("IgnoreList");
        if(ignoreListPref != null) {
            SettingsHelper settingsHelper = new SettingsHelper(_context);

            // When all senders except known contacts are ignored, the fixed text replaces the list
            // of names.
            if(!settingsHelper.GetIgnoreAllByMyContacts()) {
                StorageHelper storageHelper = new StorageHelper(_context);
                ContactInfo[] contactsToIgnore = storageHelper.GetIgnoredContacts();

                // Display names are gathered in stored order; an empty ignore list yields an empty
                // summary string.
                String[] displayNames = new String[contactsToIgnore.length];

                for (int i = 0; i < contactsToIgnore.length; ++i) {
                    displayNames[i] = contactsToIgnore[i].DisplayName;
                }
                String summaryText = TextUtils.join(", ", displayNames);
                // The joined names are cut with an ellipsis to fit the screen width in pixels,
                // measured at text size 25, so a long list fits on one line.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(25f);
                DisplayMetrics displayMetrics = _context.getResources().getDisplayMetrics();
                ignoreListPref.setSummary(TextUtils.ellipsize(summaryText, textPaint, displayMetrics.widthPixels, TextUtils.TruncateAt.END));
            }
            else {
                ignoreListPref.setSummary(_context.getResources().getString(R.string.preference_ignore_all_but_contacts));
            }
        }
    }

    private void setReminderTimePrefSummary()
    {
        // getEntry returns the label of the currently selected value, so the summary shows what
        // the user picked rather than the stored value.
        ListPreference reminderPref = (ListPreference) _prefFinder.findPreference("ReminderTime");
        if(reminderPref != null)
            reminderPref.setSummary(reminderPref.getEntry());
    }

    private void setEventPrivacyPrefSummary()
    {
        ListPreference privacyPref = (ListPreference) _prefFinder.findPreference("EventPrivacy");
        if(privacyPref != null)
            privacyPref.setSummary(privacyPref.getEntry());
    }

    private void setAllDayPrefSummary()
    {
        AllDayPreference allDayPreference = (AllDayPreference) _prefFinder.findPreference("AllDayActionType");
        if(allDayPreference != null) {
            // Only "SetAllDay" and "SetTime" change the summary; any other stored action leaves it
            // as it was.
            String allDayActionType = _settingsHelper.GetAllDayAction();

            if(allDayActionType.equals("SetAllDay")) {
                allDayPreference.setSummary(R.string.preference_all_day_event_set_all);
            }
            else if(allDayActionType.equals("SetTime")) {
                String summ = _context.getResources().getString(R.string.preference_all_day_event_set_time);

                Calendar cal = Calendar.getInstance(Locale.getDefault());
                // Only the time part is shown, so the fixed date does not matter; month 1 in
                // Calendar is February.
                cal.set(1970,1,1,_settingsHelper.GetAllDayHour(),_settingsHelper.GetAllDayMinute());
                // FORMAT_SHOW_TIME makes DateUtils print just the time in the device's 12- or
                // 24-hour style.
                int flags = DateUtils.FORMAT_SHOW_TIME;
                String timeString = DateUtils.formatDateTime(_context, cal.getTimeInMillis(), flags);

                // The string resource is expected to contain one format placeholder that receives
                // the time text.
                allDayPreference.setSummary(String.format(summ, timeString));
            }
        }
    }

    private void setSmsLanguagesPrefSummary()
    {
        SmsParseLanguagePreference smsLangPref = (SmsParseLanguagePreference) _prefFinder.findPreference("SMSParseLanguages");
        if(smsLangPref != null) {
            // Names are copied in list order into an array of the same size, then joined with ",
            // ".
            ArrayList<LanguageInfo> languages = _settingsHelper.GetSmsParseLanguage();

            String[] displayNames = new String[languages.size()];

            int i = 0;
            for (LanguageInfo lang : languages) {
                displayNames[i] = lang.DisplayName;
                ++i;
            }
            String summaryText = TextUtils.join(", ", displayNames);
            TextPaint textPaint = new TextPaint();
            // Measured at size 28 here, a little larger than the ignore-list summary, before
            // ellipsizing to the screen width.
            textPaint.setTextSize(28f);
            DisplayMetrics displayMetrics = _context.getResources().getDisplayMetrics();
            smsLangPref.setSummary(TextUtils.ellipsize(summaryText, textPaint, displayMetrics.widthPixels, TextUtils.TruncateAt.END));
        }
    }
}
