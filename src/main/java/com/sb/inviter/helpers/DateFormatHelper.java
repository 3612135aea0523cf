package com.sb.inviter.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatHelper {
	@SuppressWarnings("deprecation")
	public static SimpleDateFormat GetDateFormat(Locale locale, int style) {
		return (SimpleDateFormat)SimpleDateFormat.getDateInstance(style, locale);
	}
	
	/**
	 * Date format for transmitting dates. 
	 * 
	 * @return yyyy-MM-dd date format.
	 */
	public static SimpleDateFormat GetReverseDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * Normalize user's date format for parsing dates (e.g. "30 de junio de 2012" is not good for date parsing).
	 * 
	 * @param dateFormat - user's date format.
	 * @return normalized date format.
	 */
	public static SimpleDateFormat NormalizeDateFormat(SimpleDateFormat dateFormat) {
		String normalizePattern = dateFormat.toLocalizedPattern();
		// Drops leading and trailing text around the day, month and year fields, then turns every
		// remaining run of separators into one '-'. For example, "M/d/yy" becomes "M-d-yy" and
		// "MMMM d, y" becomes "MMMM-d-y".
		normalizePattern = normalizePattern.replaceAll("[^d|M|y]+$", "").replaceAll("^[^d|M|y]+", "").replaceAll("[^\\d|\\w]+", "-");		
		
		dateFormat.applyLocalizedPattern(normalizePattern);	
		
		Calendar cal = Calendar.getInstance();
		cal.set(2000, Calendar.JANUARY, 1);
		// Two-digit years are read as 2000 to 2099, so "12" parses as 2012.
		dateFormat.set2DigitYearStart(cal.getTime());
		
		// Strict parsing rejects dates such as "31-02-12" under dd-MM-yy instead of rolling them
		// over.
		dateFormat.setLenient(false);
		return dateFormat;
	}
	
	
	/**
	 * Builds a day and month pattern followed by a year field. For example, "M/d/yy" becomes
	 * "M-d-y".
	 */
	public static SimpleDateFormat NormalizeDateFormatForClipped(SimpleDateFormat dateFormat) {
		String normalizePattern = dateFormat.toLocalizedPattern();
		normalizePattern = normalizePattern.replaceAll("y+", "").replaceAll("[^d|M]+$", "").replaceAll("^[^d|M]+", "").replaceAll("\\s+$", "");
		normalizePattern += " y";
		normalizePattern = normalizePattern.replaceAll("[^\\d|\\w]", "-");		
		
		dateFormat.applyLocalizedPattern(normalizePattern);	
		dateFormat.setLenient(false);
		return dateFormat;
	}
}
