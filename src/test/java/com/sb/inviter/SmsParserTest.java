/*
 * Checks which date and time SmsParser finds in a message body against a fixed "now" of Wednesday
 * 2030-05-15 10:00. It covers word templates in the chosen parse languages, full, year-less and
 * year-first dates, 24-hour and am/pm times with the ambiguity flag, and the dropping of past
 * dates. found() reduces each result to one short string so each case fits a single assertEquals.
 * One test calls NaturalWordsDateParser directly to look at every date it returns.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.ParsedDate;
import com.sb.inviter.parsers.NaturalWordsDateParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsParserTest {
	final Context context = RuntimeEnvironment.getApplication();
	final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// The event found in body on Wednesday 2030-05-15 at 10:00: its day, its time if it has one, " ?" when the
	// hour may be am or pm; null when there is none.
	String found(String body) throws Exception {
		SmsParser parser = new SmsParser(context, time.parse("2030-05-15 10:00"), "+15551230001", body);
		if (!parser.IsEventMessage()) {
			return null;
		}
		ParsedDate date = parser.EventDate();
		// For example, "tomorrow at 7" gives "2030-05-16 07:00 ?", while a date with no time is
		// formatted as the day only.
		return (date.HasTime ? time : day).format(date.Date) + (date.AmbiguousTime ? " ?" : "");
	}

	@Test
	public void wordTemplatesAndDatesInTheChosenLanguages() throws Exception {
		assertEquals("2030-05-16 19:00", found("Dinner tomorrow at 7pm"));
		assertEquals("2030-05-17", found("Party the day after tomorrow!"));
		assertEquals("2030-05-17", found("See you on Friday"));
		// A weekday equal to today (Wednesday) means next week, 2030-05-22, not today.
		assertEquals("2030-05-22", found("Next meeting Wednesday"));
		assertEquals("2030-05-16 19:00", found("Party (tomorrow) at 7pm"));
		// Russian text is not parsed until Russian is added to the parse languages.
		assertNull(found("Встреча завтра в 18:30"));
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(SettingsHelper.Const.SMSParseLanguages, "enSEPARATORru").commit();
		assertEquals("2030-05-16 18:30", found("Встреча завтра в 18:30"));
		assertEquals("2031-06-20", found("Встреча 20.06.2031"));
		// A year-less 20.06 falls in the current year, 2030.
		assertEquals("2030-06-20 18:00", found("Встреча 20.06 в 18:00"));
	}

	@Test
	public void fullYearlessAndReverseDates() throws Exception {
		// The two-digit year 31 is read as 2031.
		assertEquals("2031-06-20 19:00", found("Meet 6/20/31 at 7pm"));
		assertEquals("2031-06-20 18:00", found("Meet 2031-06-20 at 18:00"));
		assertEquals("2031-06-20 18:00", found("Party on Jun 20, 2031 at 6pm"));
		assertEquals("2031-01-10", found("Party on January 10, 2031"));
		assertEquals("2030-06-20 17:00", found("Meet June 20 at 5pm"));
		assertEquals("2030-06-20", found("Meet Jun 20"));
		assertEquals("2030-06-20", found("Meet 6/20"));
		// When a message has two dates, the first one is taken.
		assertEquals("2030-06-20", found("Meet 6/20 or 6/21"));
	}

	@Test
	public void timesWithAndWithoutAmPm() throws Exception {
		// Times from 4:00 to 11:59 with no am or pm get the flag. 3:30 and 12:00 are taken as
		// written, without the flag.
		assertEquals("2031-06-20 07:30 ?", found("at 7:30 on 6/20/31"));
		assertEquals("2031-06-20 07:30", found("at 7:30am on 6/20/31"));
		assertEquals("2031-06-20 19:30", found("at 7:30 pm on 6/20/31"));
		assertEquals("2031-06-20 04:00 ?", found("at 4:00 on 6/20/31"));
		assertEquals("2031-06-20 11:59 ?", found("at 11:59 on 6/20/31"));
		assertEquals("2031-06-20 03:30", found("at 3:30 on 6/20/31"));
		assertEquals("2031-06-20 12:00", found("at 12:00 on 6/20/31"));
		assertEquals("2030-05-16 07:00 ?", found("tomorrow at 7"));
		// An hour above 12 is read as 24-hour time and is not ambiguous.
		assertEquals("2030-05-16 19:00", found("tomorrow at 19"));
		assertEquals("2030-05-16 19:00", found("tomorrow at 7PM"));
	}

	// Each date word counts from midnight today, not from the date of the word found before it.
	@Test
	public void everyDateWordCountsFromToday() throws Exception {
		// The base time is 15:00, yet both results fall at 00:00 of their day.
		NaturalWordsDateParser parser = new NaturalWordsDateParser(new StorageHelper(context).GetWordDatesTemplates("en"), time.parse("2030-05-15 15:00"));
		List<ParsedDate> dates = parser.Parse("Party the day after tomorrow or Thursday");
		assertEquals("2030-05-17 00:00", time.format(dates.get(0).Date));
		// Thursday comes second even though it is the earlier day, so the results follow the order
		// of the text.
		assertEquals("2030-05-16 00:00", time.format(dates.get(1).Date));
	}

	@Test
	public void pastDatesDropped() throws Exception {
		assertNull(found("It was on 2020-06-20 at 18:00"));
		assertNull(found("It was on 6/20/29"));
		// 5/1 is before 2030-05-15; it is dropped rather than moved to next year.
		assertNull(found("Meet 5/1 at 5pm"));
		assertNull(found("Lunch today at 9am"));
		// An ambiguous 8:00 today is kept with its flag even though 08:00 is before the 10:00
		// base, whereas 9am is dropped.
		assertEquals("2030-05-15 08:00 ?", found("Lunch today at 8:00"));
	}
}
