/*
 * Turns word-based date expressions into dates relative to the current date, using a list of
 * DateWordTemplateEntry templates. Parse normalizes the text and checks each entry in list order.
 * For an entry with matches, it starts from midnight of the current day and either steps forward
 * to the entry's weekday or adds FutureDaysCount days. It then reads a time with TimeParser and
 * keeps the date when DateComparerHelper says it lies after the current date. _processedText
 * starts as the normalized text and is replaced by the blanked working copy each time a date is
 * kept.
 */
package com.sb.inviter.parsers;

import com.sb.inviter.helpers.RegExpHelper;
import com.sb.inviter.helpers.TextHelper;
import com.sb.inviter.interfaces.IDateParser;
import com.sb.inviter.models.DateWordTemplateEntry;
import com.sb.inviter.models.ParsedDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NaturalWordsDateParser implements IDateParser {
	private String _processedText;
	/**
	 * Templates are checked in list order, and each one with matches yields at most one date.
	 */
	private ArrayList<DateWordTemplateEntry> _entities;
	private Date _currentDate;
	
	public NaturalWordsDateParser(ArrayList<DateWordTemplateEntry> entities,
			Date currentDate)
	{
		_entities = entities;
		_currentDate = currentDate;
	}
	
	@Override
	public List<ParsedDate> Parse(String text) {
		String s = TextHelper.Normalize(text);
		Calendar cal = Calendar.getInstance();
		// Every matched entry counts its day shift from the start of the current day.
		cal.setTime(_currentDate);
		cal.set(Calendar.HOUR_OF_DAY, 0); 
		cal.set(Calendar.MINUTE, 0); 
		cal.set(Calendar.SECOND, 0); 
		cal.set(Calendar.MILLISECOND, 0);
		Date startOfDay = cal.getTime();
		
		ArrayList<ParsedDate> result = new ArrayList<ParsedDate>();
		_processedText = s;
		
		// With no templates, the result is empty and the processed text is just the normalized
		// input.
		if (_entities.size() > 0)
		{
			String temporyText = _processedText;
			for (DateWordTemplateEntry entry : _entities)
			{
				// Matches are sought in _processedText, which loses the blanked words each time a
				// date is kept, so those words cannot match a later entry.
				List<String> matches = getDateMatches(_processedText, RegExpHelper
						.GetNaturalWordsPatter(entry.Pattern));
				if (matches.size() > 0)
				{
					for (String item : matches)
					{
						temporyText = temporyText.replaceAll(Pattern.quote(item), " "); 	
					}
					// Resetting to midnight for each entry keeps day shifts from adding up across
					// entries.
					cal.setTime(startOfDay);
					
					// Weekday is compared with Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is
					// Saturday, and 0 skips the entry. The loop steps at least one day, so from a
					// Wednesday, Friday is two days ahead and Wednesday is seven.
					if (entry.IsWeekday)
					{
						if (entry.Weekday == 0)
							continue;
						int counter = 0;
						// advance day by day until the requested weekday is reached
						do
						{
							cal.add(Calendar.DAY_OF_MONTH, 1);
							counter ++;
							if (counter > 7)
								continue;
						}
						while (cal.get(Calendar.DAY_OF_WEEK) != entry.Weekday);
					}
					else
					{
						// FutureDaysCount 1 gives tomorrow at midnight, and 2 the day after.
						cal.add(Calendar.DAY_OF_MONTH, entry.FutureDaysCount);
					}
					Date parsedDate = cal.getTime();
					
					ParseTimeResult parseTimeResult = TimeParser.TryParseTime(temporyText, parsedDate);
					// Only the working copy loses the time text here; _processedText takes on that
					// removal only when the date is kept.
					if (parseTimeResult.IsParsed)
					{
						temporyText = temporyText.replaceFirst(parseTimeResult.FindItem, " "); 
					}
					
					if (DateComparerHelper.IsDateToAdd(parsedDate, parseTimeResult, _currentDate))
					{
						result.add(new ParsedDate(parsedDate, parseTimeResult.IsParsed, parseTimeResult.Ambiguous));
						_processedText = temporyText;
					}
				}
			}
			return result;
		}
		else
		{
			return result;	
		}		
	}
	
	public String GetProcessedText(){
		return _processedText;
	}
	
	/**
	 * Same matching as DateParserBase: case is ignored, including Unicode letters, and matches are
	 * returned in the order found.
	 */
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
