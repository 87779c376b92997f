/*
 * Formats and parses date strings in the fixed "yyyy-MM-dd HH:mm:ss" pattern with Joda-Time, and
 * reduces the gap between a stored date and now to one unit code and a count. getTimeDiff builds
 * on parse and isPast.
 */
package com.mileno.B2BLib.ebook0027.common;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtil {
	private static final DateTimeFormatter dateFormatter =
		DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

	public static String format(DateTime dateTime) {
		return dateFormatter.print(dateTime);
	}

	public static boolean isPast(String date) {
		// True when the parsed date lies after the current moment; the input must parse, since
		// parse returns null for empty or unreadable text.
		return parse(date).isAfterNow();
	}

	public static DateTime parse(String datetime) {
		if (StringUtil.isEmpty(datetime))
			return null;

		try {
			return dateFormatter.parseDateTime(datetime);
		}
		catch (Exception e) {
			// Any parse failure becomes null rather than an exception, so callers test the result
			// for null.
			return null;
		}
	}

	public static String formatWith(DateTimeFormatter formatter,
			String datetime) {
		DateTime parsed = parse(datetime);
		return parsed == null ? "" : formatter.print(parsed);
	}

	public static String formatNow() {
		return format(new DateTime());
	}

	/**
	 * Gets how long time passed with following parameters.
	 * [0]: time interval (year, month, week, day, hour, minute, second)
	 * [1]: quantity
	 *
	 * @param date date/time to get time interval
	 * @return time interval with quantity
	 */
	public static int[] getTimeDiff(String date) {
		if (StringUtil.isEmpty(date))
			return new int[] { 0, 0 };

		Period period;
		// The Period always runs from the earlier instant to the later one, so its fields come out
		// non-negative.
		if (DateUtil.isPast(date)) {
			period = new Period(
					new DateTime(),
					parse(date));
		}
		else {
			period = new Period(
					parse(date),
					new DateTime());
		}

		// Units are checked from largest to smallest and the first non-zero one wins; for example,
		// a gap of 1 month and 3 days gives {5, 1}.
		if (period.getYears() != 0)
			return new int[] { 6, period.getYears() };

		if (period.getMonths() != 0)
			return new int[] { 5, period.getMonths() };

		if (period.getWeeks() != 0)
			return new int[] { 4, period.getWeeks() };

		if (period.getDays() != 0)
			return new int[] { 3, period.getDays() };

		if (period.getHours() != 0)
			return new int[] { 2, period.getHours() };

		if (period.getMinutes() != 0)
			return new int[] { 1, period.getMinutes() };

		return new int[] { 0, period.getSeconds() };
	}
}
