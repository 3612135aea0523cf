/*
 * One natural-word date template: a pattern that resolves either to a weekday or to a count of
 * days ahead.
 */
package com.sb.inviter.models;

public class DateWordTemplateEntry {
	public int Id;
	public String LanguageCode;
	public String Pattern;
	public Boolean IsWeekday;
	public int Weekday;
	public int FutureDaysCount;
	public int Position;
}
