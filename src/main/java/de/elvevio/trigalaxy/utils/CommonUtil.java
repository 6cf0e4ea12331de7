/*
 * Converts strings to dates, numbers and booleans, and dates back to text. Parse errors are
 * swallowed, and a default given by the caller or a fixed one is returned instead of an exception.
 * Each call builds its own formatter, so no formatter state is shared between calls.
 */
package de.elvevio.trigalaxy.utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CommonUtil {

	
	/**
	 * Returns an empty string when formatting fails, for example on an invalid pattern. The
	 * English locale keeps month and day names independent of the platform default.
	 */
	public static String dateToString(Date date, String format) {
		StringBuffer buffer = new StringBuffer();
		String s = "";
		try {
			DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
			s = formatter.format(date, buffer, new FieldPosition(0)).toString();

		} catch (Exception e) {/*ignore*/}
		return s;
	}

	public static Date getAsDate(final String dateString, final String format, final Date defaultValue) {
		Date returnDate = defaultValue;
		if (dateString != null) {
			try {
				final DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
				final Date date = formatter.parse(dateString);
				returnDate = date;
			} catch (Exception e) {
				/* ignore, keep default */
			}
		}
		return returnDate;
	}
	
	public static int getAsInt(String value) {
		return getAsInt(value,0);
	}

	/**
	 * Surrounding whitespace is stripped first, so " 42 " gives 42, while "4.2" or a value beyond
	 * int range keeps the default.
	 */
	public static int getAsInt(String value, int defaultValue) {
			int returnValue = defaultValue;
			if (value != null) {
				final String strValue = StringUtils.strip(value);
				try {
					int i = Integer.parseInt(strValue);
					returnValue = i;
				} catch (NumberFormatException nfe) {
					/* ignore, keep default */
				}
			}
			return returnValue;
        }
	
	public static long getAsLong(String value) {
		return getAsLong(value,0);
	}

	public static long getAsLong(String value, long defaultValue) {
			long returnValue = defaultValue;
			if (value != null) {
				final String strValue = StringUtils.strip(value);
				try {
					long i = Long.parseLong(strValue);
					returnValue = i;
				} catch (NumberFormatException nfe) {
					/* ignore, keep default */
				}
			}
			return returnValue;
	}
	/**
	 * Only blank input or an exact listed token is recognised. Padded input such as " yes" is not
	 * blank but matches no token, so the default is returned.
	 */
	public static boolean getAsBoolean(final String s,final boolean defaultValue) {
		final boolean def = defaultValue;
		boolean ret = def;
		if (!StringUtils.isBlank(s)) {
			if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) || "1".equals(s) || "t".equalsIgnoreCase(s)) {
				ret = true;
			} else if ("false".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s) || "n".equalsIgnoreCase(s) || "0".equals(s) || "F".equalsIgnoreCase(s)) {
				ret = false;
			}
		}

		return ret;
	}

	public static boolean getAsBoolean(String s) {
		return getAsBoolean(s,false);
	}
}
