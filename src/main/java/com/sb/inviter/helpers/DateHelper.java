package com.sb.inviter.helpers;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {

	/**
	 * The instant of UTC midnight on the date's calendar day in the device time zone, as all-day
	 * calendar events start.
	 */
	public static Date ToUtc(Date date) {
		Calendar local = Calendar.getInstance();
		local.setTime(date);

		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return utc.getTime();
	}
}
