/*
 * Base class for locale-style date parsers. Parse runs the subclass's ParseByStyle three times,
 * LONG then MEDIUM then SHORT, and feeds each pass the text the previous pass left. It joins the
 * dates from the three passes in that order. _processedText follows the remaining text, so
 * GetProcessedText reports what is left after the SHORT pass.
 */
package com.sb.inviter.parsers;

import com.sb.inviter.models.ParsedDate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DateParserBase  {
	/**
	 * Null until Parse first runs; after Parse it holds the text left by the last pass.
	 */
	protected String _processedText = null;
	
	/**
	 * Subclasses call this with text they have already normalized.
	 */
	protected List<ParsedDate> Parse(String text)
	{
		 _processedText = text;
		 ArrayList<ParsedDate> result = new ArrayList<ParsedDate>();
		 
		 ParseDateResult tempResult = ParseByStyle(text, java.text.DateFormat.LONG);
		 _processedText = tempResult.ParsedText; 
		 
		 result.addAll(tempResult.ParsedDates);
		 
		 tempResult = ParseByStyle(tempResult.ParsedText, java.text.DateFormat.MEDIUM);
		 _processedText = tempResult.ParsedText;
		 result.addAll(tempResult.ParsedDates);
		 
		 _processedText = tempResult.ParsedText;
		 
		 tempResult = ParseByStyle(tempResult.ParsedText, java.text.DateFormat.SHORT);
		 _processedText = tempResult.ParsedText;
		 result.addAll(tempResult.ParsedDates);
		 
		 _processedText = tempResult.ParsedText;
		 return result;
	}
	
	public String GetProcessedText(){
		return _processedText;
	}
	
	/**
	 * Collects every non-overlapping match, ignoring case including Unicode letters, in the order
	 * found. It returns an empty list when nothing matches.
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
	
	protected abstract ParseDateResult ParseByStyle(String text, int style);
}
