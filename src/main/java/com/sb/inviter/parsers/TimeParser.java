/*
 * Finds a clock time in free text and writes it into a caller-supplied date, keeping that date's
 * day. TryParseTime tries six regular expressions from RegExpHelper in a fixed order: strict then
 * loose, each as full, middle and short form. For each match, parseTimeByPattern turns it into a
 * digit-and-dash string and parses it with SimpleDateFormat. The first match that parses sets the
 * time, and the result records the matched text and whether the hour was ambiguous.
 */
package com.sb.inviter.parsers;

import com.sb.inviter.helpers.RegExpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeParser {
	/**
	 * Inclusive range of 24-hour values that, without an AM/PM marker, mark a result as Ambiguous.
	 */
	public static final int MIN_AMB_HOUR = 4;
	public static final int MAX_AMB_HOUR = 11;
	
	/**
	 * Pattern form selectors passed to RegExpHelper and parseTimeByPattern; only SHORT_TIME and
	 * FULL_TIME change the parse format.
	 */
	public static final int FULL_TIME = 0;
	public static final int MIDDLE_TIME = 1;
    public static final int SHORT_TIME = 2;
	
	public static ParseTimeResult TryParseTime(String sourceString, Date parsedDate)
	{
		ParseTimeResult retVal;

        // Strict patterns are tried before loose ones, longest form first, so a text with seconds
        // is not cut down to hours and minutes by a shorter pattern.
        retVal = parseTimeByPattern(RegExpHelper.GetTimeHardPattern(FULL_TIME), sourceString, parsedDate, FULL_TIME);
        if(retVal.IsParsed)
            return retVal;

        retVal = parseTimeByPattern(RegExpHelper.GetTimeHardPattern(MIDDLE_TIME), sourceString, parsedDate,
                MIDDLE_TIME);
        if(retVal.IsParsed)
            return retVal;

        retVal = parseTimeByPattern(RegExpHelper.GetTimeHardPattern(SHORT_TIME), sourceString, parsedDate,
                SHORT_TIME);
        if(retVal.IsParsed)
            return retVal;

        //Try with loose patterns
        retVal = parseTimeByPattern(RegExpHelper.GetTimePattern(FULL_TIME), sourceString, parsedDate, FULL_TIME);
        if(retVal.IsParsed == true)
            return retVal;

        retVal = parseTimeByPattern(RegExpHelper.GetTimePattern(MIDDLE_TIME), sourceString, parsedDate,
                MIDDLE_TIME);
		if(retVal.IsParsed)
			return retVal;

        retVal = parseTimeByPattern(RegExpHelper.GetTimePattern(SHORT_TIME), sourceString, parsedDate,
                SHORT_TIME);
		if(retVal.IsParsed)
			return retVal;

		// Reached only when none of the six passes parsed; parsedDate is left unchanged.
		retVal = new ParseTimeResult();
		retVal.FindItem = "";
		retVal.IsParsed = false;
		
		return retVal;
	}
	
	/**
	 * Walks every match of pattern in sourceString and stops at the first one that parses
	 * strictly; on success it overwrites parsedDate in place, so the caller's Date object carries
	 * the result.
	 */
	private static ParseTimeResult parseTimeByPattern(String pattern, String sourceString, Date parsedDate,
                                                      int pattern_type)
	{
		Pattern pTime;
		Matcher pMatcher;
		
		pTime = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		pMatcher = pTime.matcher(sourceString);
		
		String itemToParse = "";
		ParseTimeResult retVal = new ParseTimeResult();
		retVal.FindItem = "";
		retVal.IsParsed = false;
		
		while(pMatcher.find())
		{
			try {
				String item = pMatcher.group();
				String sourceItem = item;
				Boolean hasAM = false, hasPM = false;
				
				// AM is tested first, so a match containing both markers is treated as AM.
				hasAM = item.matches("(?i)(.*)(am|\\sam|a\\.m\\.)(.*)"); 
				hasPM = item.matches("(?i)(.*)(pm|\\spm|p\\.m\\.)(.*)");
				
				// Non-digits become spaces, are trimmed off the ends, then the inner ones become
				// dashes: "7:30 pm" gives "7 30" and then "7-30".
				item=item.replaceAll("\\D", " ");
				item = item.trim();
				item=item.replaceAll("\\D", "-");

				SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
                // A short match holds only the hour, so zero minutes are added to fit the hh-mm or
                // HH-mm format.
                if(pattern_type == SHORT_TIME)
                    item += "-00";

				// The existing day of parsedDate is prefixed so that the parsed Date keeps that
				// day, e.g. "<day> 7-30 PM".
				itemToParse = df.format(parsedDate) + " " + item;
                String utilPattern = "dd-MM-yyy";

				// With a marker the 12-hour hh field plus aa is used, so "7-30 PM" parses to
				// 19:30; without one the 24-hour HH field is used.
				if(pattern_type == FULL_TIME)
				{
					if(hasAM)
					{
                        utilPattern += " hh-mm-ss aa";
                        itemToParse += " AM";
					}
					else if(hasPM)
					{
                        utilPattern += " hh-mm-ss aa";
                        itemToParse += " PM";
					}
					else
					{
                        utilPattern += " HH-mm-ss";
					}
				}
				else
				{
					if(hasAM)
					{
                        utilPattern += " hh-mm aa";
                        itemToParse += " AM";
					}
					else if(hasPM)
					{
                        utilPattern += " hh-mm aa";
                        itemToParse += " PM";
					}
					else
					{
                        utilPattern += " HH-mm";
					}
				}
				
				SimpleDateFormat df1 = new SimpleDateFormat(utilPattern, Locale.ROOT);
				// Strict parsing rejects out-of-range fields such as hour 25 or minute 61, which
				// then fall to the next match.
				df1.setLenient(false);
				
				Date d = df1.parse(itemToParse);
				
				parsedDate.setTime(d.getTime());
				
				retVal.IsParsed = true;
				retVal.FindItem = sourceItem;

				// Without AM/PM, morning hours could also mean evening
				if(!hasAM && !hasPM) {
					Calendar c = Calendar.getInstance();
					c.setTime(parsedDate);
					// For example "7:30" with no marker gives hour 7, which lies in 4..11 and so
					// is flagged; "14:00" is not.
					if(c.get(Calendar.HOUR_OF_DAY) >= MIN_AMB_HOUR && c.get(Calendar.HOUR_OF_DAY) <= MAX_AMB_HOUR)
						retVal.Ambiguous = true;
				}
				
				break;
			}
			catch(ParseException e)
			{
				// A failed parse only skips this match; the loop continues with the next one.
				continue;
			}
		}
		
		return retVal;
	}
}
