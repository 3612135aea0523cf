package com.sb.inviter.parsers;

import java.util.Calendar;
import java.util.Date;

public class DateComparerHelper {
	/**
	 * Keeps a date only if it is after currentDate; an ambiguous time counts when its PM reading,
	 * 12 hours later, is.
	 */
	public static Boolean IsDateToAdd(Date parsedDate, ParseTimeResult parseTimeResult, Date currentDate)
	{
		if (parseTimeResult.Ambiguous) // time may be either AM or PM
		{
			Calendar calToCompare = Calendar.getInstance();  
			calToCompare.setTime(parsedDate);
			calToCompare.add(Calendar.HOUR_OF_DAY, 12); // compare against the later of the two readings
			
			if (calToCompare.getTime().after(currentDate))
				return true;
		}
		else
		{
			if (parsedDate.after(currentDate))
				return true;
		}
		
		return false;
	}
}
