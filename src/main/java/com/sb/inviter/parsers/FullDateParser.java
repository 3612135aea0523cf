/*
 * Finds complete dates with the locale's patterns in the LONG, MEDIUM and SHORT styles, through
 * DateParserBase.Parse. It keeps those after the current date, each with an optional time from
 * TimeParser. The surviving text, with the parsed dates and times cut out, becomes the base
 * class's processed text.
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

public class FullDateParser extends DateParserBase implements IDateParser {
	Locale _locale;
	Date _currentDate;
	
	public FullDateParser(Locale locale, Date currentDate)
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
		SimpleDateFormat normalizedDateFormat = DateFormatHelper.NormalizeDateFormat(dateFormat);
		String pattern = RegExpHelper.GetDatePattern(_locale, style);
		String currentText = text;
		List<String> matches = getDateMatches(currentText, pattern);
		// All matches are blanked here first, so TimeParser sees none of the date digits while it
		// searches for a time.
		String temporyText = currentText;
		for (String item : matches)
		{
			temporyText = temporyText.replaceAll(Pattern.quote(item), " "); 	
		}
		for (String item : matches)
		{
			try {
				// Separators become dashes and are trimmed at both ends. For example, 12.05.YYYY
				// becomes 12-05-YYYY before normalizedDateFormat parses it. A match that fails to
				// parse is skipped and left in the text.
				String itemToParse = item.replaceAll("[^\\d|\\w]", "-");
				itemToParse = itemToParse.replaceAll("(-)+$", "") .replaceAll("^(-)+", "");
				Date parsedDate = normalizedDateFormat.parse(itemToParse);
				Calendar calendar = Calendar.getInstance();  
				calendar.setTime(parsedDate);
				// Matches are cut out with nothing in their place, whereas ClippedDateParser
				// inserts a space.
				currentText = currentText.replaceAll(Pattern.quote(item), "");
				
				ParseTimeResult parseTimeResult = 
					TimeParser.TryParseTime(temporyText, parsedDate);
				
				if (parseTimeResult.IsParsed)
				{
					// Removing the time from both copies stops a later match from reusing it.
					currentText = currentText.replaceFirst(parseTimeResult.FindItem, " "); 
					temporyText = temporyText.replaceFirst(parseTimeResult.FindItem, " ");
				}
				
				if (DateComparerHelper.IsDateToAdd(parsedDate, parseTimeResult, _currentDate))
					result.ParsedDates.add(new ParsedDate(parsedDate, parseTimeResult.IsParsed, parseTimeResult.Ambiguous)); 
			} catch (ParseException e) {
				// ignore
			}
		}
		// Unlike ClippedDateParser, the parsed matches are always dropped from ParsedText, even
		// when every date was in the past.
		result.ParsedText = currentText;
		return result;
	}
}
