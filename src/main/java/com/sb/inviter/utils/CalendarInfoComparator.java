/*
 * Orders CalendarInfo objects by ascending Id, so smaller Ids come first.
 */
package com.sb.inviter.utils;

import com.sb.inviter.models.CalendarInfo;

import java.util.Comparator;

public class CalendarInfoComparator implements Comparator<CalendarInfo> {
	public int compare(CalendarInfo cal1, CalendarInfo cal2) {
		return cal1.Id - cal2.Id;
	}
}
