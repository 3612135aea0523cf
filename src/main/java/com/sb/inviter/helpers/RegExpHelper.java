/*
 * Builds regular-expression source strings for finding times and dates in message text; nothing
 * here compiles or runs a pattern. Time patterns are fixed strings chosen by a level. Date
 * patterns are derived at call time from the locale's SHORT, MEDIUM or LONG SimpleDateFormat
 * pattern, and for MEDIUM and LONG the month field becomes an alternation of that locale's month
 * names. Every pattern opens with a start-or-whitespace group and closes with an end-or-whitespace
 * group, so a match must stand as its own token. The clipped variants follow the same steps but
 * drop the year field.
 */
package com.sb.inviter.helpers;

import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RegExpHelper {
	
	/**
	 * Level 0 is hh:mm:ss, 1 is hh:mm and 2 is a bare hour; any other level returns an empty
	 * string rather than throwing.
	 */
	public static String GetTimePattern(int level) {
		String result = "";
		switch (level){
		case 0:
			result = getFullTimePattern();
			break;
		case 1:
			result = getMiddleTimePattern();
			break;
		case 2:
			result = getShortTimePattern();
			break;
		}
		
		return result;
	}
	
	/**
	 * Same levels as GetTimePattern, but these patterns demand a colon between fields, and the
	 * hour-only one demands an am/pm suffix, so "5 pm" matches level 2 while a lone "5" does not.
	 */
	public static String GetTimeHardPattern(int level) {
		String result = "";
		switch (level){
		case 0:
			result = getHardFullTimePattern();
			break;
		case 1:
			result = getHardMiddleTimePattern();
			break;
		case 2:
			result = getShortTimeHardPattern();
			break;
		}
		
		return result;
	}
	
	private static String getHardFullTimePattern() {
		return "(^|\\s)\\d{1,2}:\\d{1,2}:\\d{1,2}(am|pm|\\sam|\\spm|a\\.m|p\\.m|\\sa\\.m|\\sp\\.m)?($|\\s)";
	}
	
	private static String getHardMiddleTimePattern() {
		return "(^|\\s)\\d{1,2}:\\d{1,2}(am|pm|\\sam|\\spm|a\\.m|p\\.m|\\sa\\.m|\\sp\\.m)?($|\\s)";
	}
	
	private static String getShortTimeHardPattern() {
		return "(^|\\s)\\d{1,2}((\\s{0,1})(am|pm|\\sam|\\spm|a\\.m|p\\.m|\\sa\\.m|\\sp\\.m))($|\\s)";
	}
	
	/**
	 * Each \D{1} slot accepts any single non-digit, so "10.30.15" and "10h30m15" match as well as
	 * "10:30:15".
	 */
	private static String getFullTimePattern() {
		// hh:mm:ss
		return "(^|\\s)\\d{1,2}\\D{1}\\d{1,2}\\D{1}\\d{1,2}(am|pm|\\sam|\\spm|a\\.m|p\\.m|\\sa\\.m|\\sp\\.m)?($|\\s)";
	}
	
	private static String getMiddleTimePattern() {
		// hh:mm
		return "(^|\\s)\\d{1,2}\\D{1}\\d{1,2}(am|pm|\\sam|\\spm|a\\.m|p\\.m|\\sa\\.m|\\sp\\.m)?($|\\s)";
	}
	
	/**
	 * Unlike the hard form, the suffix group is optional here, so a lone number such as "5"
	 * between spaces matches.
	 */
	private static String getShortTimePattern() {
		// hh
		return "(^|\\s)\\d{1,2}((\\s{0,1})(am|pm|\\sam|\\spm|a\\.m\\.|p\\.m\\.|\\sa\\.m\\.|\\sp\\.m\\.))?($|\\s)";
	}

	/**
	 * Date levels run 1 long, 2 medium and 3 short, unlike the 0-based time levels; any other
	 * value throws IllegalArgumentException.
	 */
	public static String GetDatePattern(Locale locale, int level) {
		String result = "";
		if(level == 3) {
			result = GetShortDatePattern(locale);
		} else if(level == 2) {
			result = GetMiddleDatePattern(locale);
		} else if(level == 1) {
			result = GetLongDatePattern(locale);
		} else {
			throw new IllegalArgumentException();
		}
		return result;
	}
	
	public static String GetShortDatePattern(Locale locale) {
		SimpleDateFormat localizatorFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, locale);
		String source = localizatorFormat.toLocalizedPattern();
		
		// Every non-field character becomes a dot placeholder before the fields are expanded, and
		// d is replaced before M so that the d inside each inserted \d{1,2} is not rewritten a
		// second time.
		String regPattern = source
		.replaceAll("[^d|M|y]", ".")
		.replaceAll("(d)+", "\\\\d{1,2}")
		.replaceAll("(M)+", "\\\\d{1,2}")
		.replaceAll("(y)+", "\\\\d{2,4}");
		
		// The first separator is captured, the following ones must repeat it
		String separatorPattern = "([^\\\\s|\\\\d|:])";
		regPattern = "(^|\\s|-)" + regPattern.replaceAll("\\.+$", "").replaceAll("^\\.+", "");
		// For a source such as M/d/yy the text now reads (^|\s|-)\d{1,2}.\d{1,2}.\d{2,4}; the
		// first dot becomes capture group 2 and the rest become \2, giving
		// (^|\s|-)\d{1,2}([^\s|\d|:])\d{1,2}(\2)\d{2,4}($|\s), which matches 12/25/2014 but not
		// 12/25-2014.
		regPattern = regPattern.replaceFirst("\\.", separatorPattern);
		regPattern = regPattern.replaceAll("\\.", "(\\\\2)")
		+ "($|\\s)";
		return regPattern;
	}
	
	public static String GetMiddleDatePattern(Locale locale) {
		SimpleDateFormat localizatorFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, locale);
		String source = localizatorFormat.toLocalizedPattern();
		DateFormatSymbols localizedSymbols = new DateFormatSymbols(locale);
		String[] monthNames = localizedSymbols.getShortMonths();
		
		return GetMonthsBasedPattern(monthNames, source);
	}
	
	public static String GetLongDatePattern(Locale locale) {
		SimpleDateFormat localizatorFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, locale);
		String source = localizatorFormat.toLocalizedPattern();
		DateFormatSymbols localizedSymbols = new DateFormatSymbols(locale);
		String[] monthNames = localizedSymbols.getMonths();
		
		return GetMonthsBasedPattern(monthNames, source);
	}
	
	/**
	 * Each run of non-field characters, including literal text, becomes one slot of non-digits, so
	 * ", " matches the single space TextHelper.Normalize leaves of it. Month names are inserted
	 * last so that their letters d, y or M are not rewritten by the earlier replacements.
	 */
	private static String GetMonthsBasedPattern(String[] monthNames, String source) {
		// The marker text TOREPLACE holds none of the letters d, M or y, so the field replacements
		// that follow leave it intact.
		String regPattern = source
				.replaceAll("[^d|M|y]", "TOREPLACE")
				.replaceAll("(d)+", "\\\\d{1,2}")
				.replaceAll("(y)+", "\\\\d{2,4}");
		
		// Empty month entries are dropped so the joined alternation has no empty branch, which
		// would let the month slot match zero characters.
		ArrayList<String> cleanedMonthNames = new ArrayList<String>(); 
		for (String name : monthNames) {
			if(!name.equals("")) {
				cleanedMonthNames.add(name);
			}
		}
				
		regPattern = regPattern.replaceAll("(M)+", 
				"(" + TextUtils.join("|", cleanedMonthNames.toArray(new String[cleanedMonthNames.size()])) +")");
		regPattern = "(^|\\s|-)" + regPattern.replaceAll("(TOREPLACE)+$", "").replaceAll("^(TOREPLACE)+", "");
		regPattern = regPattern.replaceAll("(TOREPLACE)+", "([^\\\\d])+") +
				"($|\\s)";
		return regPattern;
	}


	/**
	 * Matches year-first dates: a four-digit year, then a separator captured as group 2 that the
	 * second separator must repeat, so 2014-05-07 matches but 2014-05/07 does not.
	 */
	public static String GetDateReversePattern() {
		return "(^|\\s)"
		+ "\\d{4}(^\\s|\\D)\\d{1,2}(\\2)\\d{1,2}"
		+ "($|\\D|\\p{P})";
	}
	
	public static String GetDatePatternClipped(Locale locale, int level) {
		String result = "";
		if(level == 3) {
			result = GetShortDatePatternClipped(locale);
		} else if(level == 2) {
			result = GetMiddleDatePatternClipped(locale);
		} else if(level == 1) {
			result = GetLongDatePatternClipped(locale);
		} else {
			throw new IllegalArgumentException();
		}
		return result;
	}
	
	public static String GetShortDatePatternClipped(Locale locale) {
		SimpleDateFormat localizatorFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, locale);
		String source = localizatorFormat.toLocalizedPattern();
		
		String regPattern = source
		.replaceAll("[^d|M|y]", ".")
		.replaceAll("(d)+", "\\\\d{1,2}")
		.replaceAll("(M)+", "\\\\d{1,2}")
		.replaceAll("(y)+", "");
		
		// With the year emptied, a source such as M/d/yy leaves \d{1,2}.\d{1,2}. and its trailing
		// dot is stripped, giving (^|\s|-)\d{1,2}([^\s|:|\d])\d{1,2}($|\s). Each separator is
		// independent here, so 12/25 and 12-25 both match.
		regPattern = "(^|\\s|-)"
		+ regPattern.replaceAll("\\.+$", "")
		.replaceAll("^\\.+", "")
		.replaceAll("\\.", "([^\\\\s|:|\\\\d])") 
		+ "($|\\s)";
		return regPattern;
	}
	
	public static String GetMiddleDatePatternClipped(Locale locale) {
		SimpleDateFormat localizatorFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, locale);
		String source = localizatorFormat.toLocalizedPattern();
		DateFormatSymbols localizedSymbols = new DateFormatSymbols(locale);
		String[] monthNames = localizedSymbols.getShortMonths();
		
		return GetMonthsBasedClippedPattern(monthNames, source);
	}
	
	public static String GetLongDatePatternClipped(Locale locale) {
		SimpleDateFormat localizatorFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, locale);
		String source = localizatorFormat.toLocalizedPattern();
		DateFormatSymbols localizedSymbols = new DateFormatSymbols(locale);
		String[] monthNames = localizedSymbols.getMonths();
		
		return GetMonthsBasedClippedPattern(monthNames, source);
	}
	
	public static String GetNaturalWordsPatter(String word) {
		// The word is spliced in as regex text without quoting, so any metacharacters in it keep
		// their regex meaning; a match may be followed by punctuation as well as whitespace or the
		// end.
		String regPattern = "(^|\\s)" + word + "($|\\s|\\p{P})"; 
		return regPattern;
	}
	
	private static String GetMonthsBasedClippedPattern(String[] monthNames, String source) {
		String regPattern = source
				.replaceAll("[^d|M|y]", "TOREPLACE")
				.replaceAll("(d)+", "\\\\d{1,2}")
				.replaceAll("(y)+", "");
		
		ArrayList<String> cleanedMonthNames = new ArrayList<String>(); 
		for (String name : monthNames) {
			if(!name.equals("")) {
				cleanedMonthNames.add(name);
			}
		}
				
		regPattern = regPattern.replaceAll("(M)+", 
				"(" + TextUtils.join("|", cleanedMonthNames.toArray(new String[cleanedMonthNames.size()])) +")");
		regPattern = "(^|\\s|-)" 
		+ regPattern.replaceAll("(TOREPLACE)+$", "").replaceAll("^(TOREPLACE)+", "")
			.replaceAll("(TOREPLACE)", "([^\\\\d])") 
		+ "($|\\s)";
		return regPattern;
	}
}
