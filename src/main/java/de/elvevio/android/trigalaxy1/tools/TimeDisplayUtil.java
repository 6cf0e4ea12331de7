/*
 * Turns a number of seconds into text with a single localized unit, rounding to the nearest whole
 * unit. Each larger unit is computed from the rounded value of the unit below it.
 */
package de.elvevio.android.trigalaxy1.tools;

import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;

public class TimeDisplayUtil {
	public static String formatTimeSpan(int seconds) {
		if (seconds < 60) {
			return Integer.toString(seconds) + " " + TrigalaxyApplication.getInstance().getContext().getResources().getString(R.string.seconds);
		} else {
			// For example, 89 s gives (89+30)/60 = 1 minute and 90 s gives 2 minutes.
			int m = (seconds + (60 / 2)) / 60;// round to nearest
			if (m < 60) {
				return Integer.toString(m) + " " + TrigalaxyApplication.getInstance().getContext().getResources().getString(R.string.minutes);
			} else {
				// For example, 3599 s rounds to m = 60, which gives h = (60+30)/60 = 1 hour.
				int h = (m + (60 / 2)) / 60;// round to nearest
				if (h < 24) {
					return Integer.toString(h) + " " + TrigalaxyApplication.getInstance().getContext().getResources().getString(R.string.hours);
				} else {
					// For example, 84600 s gives m = 1410 and h = 24, so d = (24+12)/24 = 1 day.
					int d = (h + (24 / 2)) / 24;// round to nearest

					return Integer.toString(d) + " " + TrigalaxyApplication.getInstance().getContext().getResources().getString(R.string.days);
				}
			}
		}
	}
}
