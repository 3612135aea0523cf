/*
 * Scans an SMS body for dates and turns the first one found into an event. The reverse parser runs
 * first; then, for each parse language from settings, the natural-words, full-date and clipped
 * parsers run in turn, each on the text left by the previous one. Any date found marks the message
 * as an event, and GetEventEnfo builds an EventInfo from it, using the whole body as title, body
 * and description.
 */
package com.sb.inviter;

import android.content.Context;

import com.sb.inviter.helpers.LocaleHelper;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.interfaces.IDateParser;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.models.LanguageInfo;
import com.sb.inviter.models.ParsedDate;
import com.sb.inviter.models.SmsInfo;
import com.sb.inviter.parsers.ClippedDateParser;
import com.sb.inviter.parsers.FullDateParser;
import com.sb.inviter.parsers.NaturalWordsDateParser;
import com.sb.inviter.parsers.ReverseDateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmsParser {
	Context _context;
	Date _currentDate;
    String _body = "";
    String _sender = "";
    ParsedDate _eventDate;
    Boolean _isEventMessage = false;
    /**
     * Public and not final, so a change affects every event built afterwards.
     */
    public static int DEFAULT_EVENT_DURATION = 60; // minutes

    public SmsParser(
    		Context context,
    		Date currentDate,
    		String sender,
    		String body) {

    	_context = context;
        _sender = sender;
        _body = body;
        _currentDate = currentDate;

        // For a null or empty body, parsing is skipped: _isEventMessage stays false and _eventDate
        // null, so GetEventEnfo returns null.
        if (_body == null || _body.equals("")) {
        	return;
        }

        List<ParsedDate> dates = new ArrayList<ParsedDate>();

        SettingsHelper settingsHelper = new SettingsHelper(_context);
        ArrayList<LanguageInfo> languages =
            settingsHelper.GetSmsParseLanguage();

        ReverseDateParser reverse = new ReverseDateParser(_currentDate);
        dates.addAll(reverse.Parse(_body));
        // Every language starts from this same reverse-processed text; a language's own processed
        // output is not passed on to the next language.
        String text = reverse.GetProcessedText();
        
        for (LanguageInfo language : languages) {
            Locale localeToParse =
            	LocaleHelper.getLocaleByLanguage(language);
	        // Languages that LocaleHelper maps to no locale are skipped.
	        if (localeToParse != null) {
	        	parseDatesByLocale(text, dates, localeToParse);
	        }
        }

        // The order of additions decides the winner: reverse-parser dates come first, then each
        // language in settings order with words, full, then clipped dates, so a reverse match
        // beats every other.
        if (!dates.isEmpty()) {
            _isEventMessage = true;
            _eventDate = dates.get(0);
        }
    }

    public SmsParser(Context context, SmsInfo smsInfo) {
        this(context, smsInfo.Date, smsInfo.Address, smsInfo.Text);
    }


    public ParsedDate EventDate() {
        return _eventDate;
    }

    public Boolean IsEventMessage() {
        return _isEventMessage;
    }

    /**
     * Returns null when no date was found; otherwise each call builds a new EventInfo with the
     * default duration.
     */
    public EventInfo GetEventEnfo() {
        if (!_isEventMessage)
            return null;

        EventInfo eventInfo = new EventInfo();
        eventInfo.Title = _body;
        eventInfo.Body = _body;
        eventInfo.EventDate = _eventDate;
        eventInfo.DurationMinutes = DEFAULT_EVENT_DURATION;
        eventInfo.Description = _body;

        return eventInfo;
    }
    
    /**
     * tmpBody is reassigned only within this method, chaining the three parsers for one locale;
     * the text left after the clipped parser is not used.
     */
    private void parseDatesByLocale(
    		String tmpBody,
    		List<ParsedDate> dates,
    		Locale locale) {
    	StorageHelper storageHelper = new StorageHelper(_context);
    	// Templates are looked up by the locale's language code.
    	IDateParser wordDates = new NaturalWordsDateParser(
    		storageHelper.GetWordDatesTemplates(locale.getLanguage()),
        	_currentDate);
    	dates.addAll(wordDates.Parse(tmpBody));
    	tmpBody = wordDates.GetProcessedText();

    	IDateParser fullDateParser = new FullDateParser(locale, _currentDate);
        dates.addAll(fullDateParser.Parse(tmpBody));
    	tmpBody = fullDateParser.GetProcessedText();

    	IDateParser clippedParser = new ClippedDateParser(locale, _currentDate);
        dates.addAll(clippedParser.Parse(tmpBody));
    	clippedParser.GetProcessedText();
    }
}
