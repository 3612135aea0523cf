/*
 * Finds dates written without a year and completes each with the year of the current date.
 * DateParserBase.Parse calls ParseByStyle for the LONG, MEDIUM and SHORT styles in turn on the
 * normalized text, and each call works on the text the previous call left. Within a call, each
 * match is parsed, removed from the working text and given an optional time from TimeParser. It is
 * kept only when DateComparerHelper places it after the current date.
 */
package com.sb.inviter.parsers;

import com.sb.inviter.helpers.DateFormatHelper;
import com.sb.inviter.helpers.RegExpHelper;
import com.sb.inviter.helpers.TextHelper;
import com.sb.inviter.interfaces.IDateParser;
import com.sb.inviter.models.ParsedDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ClippedDateParser extends DateParserBase implements IDateParser {
	/**
	 * Selects both the date format and the match pattern for each style.
	 */
	Locale _locale;
	/**
	 * Supplies the year appended to every match and the cutoff for keeping dates.
	 */
	Date _currentDate;
	
	public ClippedDateParser(Locale locale, Date currentDate)
	{
		_locale = locale;
		_currentDate = currentDate;
	}
	
	public List<ParsedDate> Parse(String text) {
		return super.Parse(TextHelper.Normalize(text));
	}
	
	protected ParseDateResult ParseByStyle(String text, int style)
	{
		ParseDateResult result = new ParseDateResult();
		result.ParsedDates = new ArrayList<ParsedDate>();
		result.ParsedText = text;
		SimpleDateFormat dateFormat = DateFormatHelper.GetDateFormat(_locale, style);
		SimpleDateFormat normalizedDateFormat = DateFormatHelper.NormalizeDateFormatForClipped(dateFormat);
		String pattern = RegExpHelper.GetDatePatternClipped(_locale, style);
		String currentText = text;
		List<String> matches = getDateMatches(currentText, pattern);
		// This copy has every match blanked before any is parsed. It is kept apart from
		// currentText, which loses only the matches that parse.
		String temporyText = currentText;
		for (String item : matches)
		{
			temporyText = temporyText.replaceAll(Pattern.quote(item), " "); 	
		}
		for (String item : matches)
		{
			try {
				// Every character that is not a word character, a digit or '|' becomes a dash, and
				// dashes at either end are then trimmed. For example, 12/05 becomes 12-05.
				String itemToParse = item.replaceAll("[^\\d|\\w]", "-");
				itemToParse = itemToParse.replaceAll("(-)+$", "") .replaceAll("^(-)+", "");
				Calendar calendar = Calendar.getInstance();  
				calendar.setTime(_currentDate);
				int currentYear = calendar.get(Calendar.YEAR);
				// The year goes last, so 12-05 becomes 12-05-YYYY, and this dash-separated string
				// is what normalizedDateFormat parses. A ParseException skips the match and leaves
				// it in currentText.
				itemToParse += "-" + currentYear;
				Date parsedDate = normalizedDateFormat.parse(itemToParse);
				// A match is removed once it parses, even if its date is later rejected as past.
				currentText = currentText.replaceAll(Pattern.quote(item), " ");
				
				// The time is searched in the text without any of the matched dates, so their
				// digits can't be read as a time.
				ParseTimeResult parseTimeResult = 
					TimeParser.TryParseTime(temporyText, parsedDate);
				
				if (parseTimeResult.IsParsed)
				{
					// The time text is removed once from both copies so that a later match cannot
					// claim the same time.
					currentText = currentText.replaceFirst(parseTimeResult.FindItem, " "); 
					temporyText = temporyText.replaceFirst(parseTimeResult.FindItem, " ");
				}		
					
				if (DateComparerHelper.IsDateToAdd(parsedDate, parseTimeResult, _currentDate))
					result.ParsedDates.add(new ParsedDate(parsedDate, parseTimeResult.IsParsed, parseTimeResult.Ambiguous)); 
				
			} catch (ParseException e) {
				// Continue
			}
		}
		
		// When no date was kept, ParsedText stays the unchanged input, so even parsed but past
		// matches remain for the next style.
		if (result.ParsedDates.size() > 0)
			result.ParsedText = currentText;
		
		return result;
	}
}
