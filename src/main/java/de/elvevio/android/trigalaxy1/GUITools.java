/*
 * Static formatting helpers for display strings. They provide zero padding, prices with a currency
 * prefix and locale grouping, and timestamps in the app's configured locale.
 */
package de.elvevio.android.trigalaxy1;

import android.content.res.Configuration;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Date;

public class GUITools {

	public static final String creditsSymbol = "\u20B5";
	public static final String premiumSymbol = "$" + creditsSymbol;
	
	
	/**
	 * Adds zeros in front until minlen is reached. For example, 7 with minlen 3 gives 007, and
	 * longer values are left unchanged.
	 */
	public static String padWithZero(long v, int minlen) {
		String res = Long.toString(v);
		while (res.length() < minlen) {
			res = "0" + res;
		}
		return res;
	}

	public static String formatPrice(long price) {
		NumberFormat nf = NumberFormat.getInstance();
		// Uses the default locale's number format, so grouping separators depend on the device.
		// Premium prices differ only in their prefix.
		StringBuffer sb = nf.format(price, new StringBuffer(), new FieldPosition(0));
		return creditsSymbol + sb.toString();
	}
	
	public static String formatPremiumPrice(long price) {
		NumberFormat nf = NumberFormat.getInstance();
		StringBuffer sb = nf.format(price, new StringBuffer(), new FieldPosition(0));
		return premiumSymbol + sb.toString();
	}


	public static String formatDatetime(long timestamp) {
		//Android app stands in for global property
		Configuration conf = TrigalaxyApplication.getInstance().getResources().getConfiguration();
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, conf.locale).format(new Date(timestamp));	}

	
	public static String formatDatetimeShort(long timestamp) {
		//Android app stands in for global property
		Configuration conf = TrigalaxyApplication.getInstance().getResources().getConfiguration();
		// Same as formatDatetime but with SHORT style for both the date and the time.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, conf.locale).format(new Date(timestamp));	}


}
