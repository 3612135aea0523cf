/*
 * Finds dates in a single locale-independent layout, matched with GetDateReversePattern and parsed
 * with GetReverseDateFormat, in one pass rather than the three style passes of DateParserBase.
 * Each match is turned into a dash form and parsed, and it gets an optional time from TimeParser.
 * It is kept only when its date is strictly after the current date. GetProcessedText then returns
 * the normalized text with the parsed dates and times replaced by spaces.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReverseDateParser implements IDateParser {
	protected String _processedText = null;
Date _currentDate;
	
	public ReverseDateParser( Date currentDate)
	{
		_currentDate = currentDate;
	}
	
	public List<ParsedDate> Parse(String text) {
		// Until the pass ends, the processed text is the raw, unnormalized input.
		_processedText = text;
		text = TextHelper.Normalize(text);
		
		List<ParsedDate> result = new ArrayList<ParsedDate>();
		
		String pattern = RegExpHelper.GetDateReversePattern();
		SimpleDateFormat normalizedDateFormat = DateFormatHelper.GetReverseDateFormat();
		String currentText = text;
		List<String> matches = getDateMatches(currentText, pattern);
		
		String temporyText = currentText;
		for (String item : matches)
		{
			temporyText = temporyText.replaceAll(Pattern.quote(item), " "); 	
		}
		
		for (String item : matches)
		{
			// Separators become dashes and are trimmed at both ends. For example, YYYY/05/12
			// becomes YYYY-05-12. A match that fails to parse is skipped and stays in the text.
			try {
				String itemToParse = item.replaceAll("[^\\d|\\w]", "-")
										 .replaceAll("(\\-)+$", "")
										 .replaceAll("^(\\-)+", "");
				
				Date parsedDate = normalizedDateFormat.parse(itemToParse);
				currentText = currentText.replaceAll(Pattern.quote(item), " "); 
				
				Calendar calendar = Calendar.getInstance();  
				calendar.setTime(parsedDate);
				
				ParseTimeResult parseTimeResult = 
						TimeParser.TryParseTime(temporyText, parsedDate);
				
				if (parseTimeResult.IsParsed)
				{
					// FindItem is quoted here, so any regex characters in the time text are
					// matched literally.
					currentText = currentText.replaceFirst(Pattern.quote(parseTimeResult.FindItem), " "); 
					temporyText = temporyText.replaceFirst(Pattern.quote(parseTimeResult.FindItem), " ");
				}
				
				// The comparison is direct, so an ambiguous time does not get the extra twelve
				// hours that DateComparerHelper allows.
				if (parsedDate.after(_currentDate)) // PARSE FUTURE ONLY EVENTS 
					result.add(new ParsedDate(parsedDate, parseTimeResult.IsParsed, parseTimeResult.Ambiguous));
			} catch (ParseException e) {
				// ignore
			}
		}
		_processedText = currentText;
		return result;
	}
	
	public String GetProcessedText(){
		return _processedText;
	}
	
	protected List<String> getDateMatches(String text, String matchPattern){
		Pattern p = Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher m = p.matcher(text);
		List<String> list = new ArrayList<String>();
		while(m.find()) {
		  list.add(m.group());
		}
		
		return list;
	} 
}
