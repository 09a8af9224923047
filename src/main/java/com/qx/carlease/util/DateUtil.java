/*
 * Converts between year-month-day hour:minute:second text and Date or epoch milliseconds, in the
 * device's default time zone.
 */
package com.qx.carlease.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Date parseStr(String str) throws ParseException {
		// A new formatter is built on each call, because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat(FORMAT).parse(str);
	}

	public static String getDateStr(long time) {
		return new SimpleDateFormat(FORMAT).format(new Date(time));
	}
}
