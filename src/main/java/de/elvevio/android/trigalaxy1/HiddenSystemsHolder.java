/*
 * Records, in the "3GHiddenSystems" shared preferences, which hidden star systems were revealed
 * and which one is current. reveal stores the current time under "REV_" plus the id and sets
 * "REV_CUR" to that id. isRevealed tests for a positive stored time. clearCurrent resets only
 * REV_CUR to 0, so systems stay revealed after it. getCurrentRevealedHiddenSystem returns 0 when
 * nothing is current.
 */
package de.elvevio.android.trigalaxy1;

import android.content.SharedPreferences;

public class HiddenSystemsHolder {
	public static final String PREFS_NAME = "3GHiddenSystems";

	public static void reveal(int starSystemId) {
		SharedPreferences settings = TrigalaxyApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("REV_"+starSystemId, System.currentTimeMillis());
		editor.putInt("REV_CUR", starSystemId);
		// commit writes synchronously, so the values are stored before reveal returns.
		editor.commit();
	}
	
	public static void clearCurrent() {
		SharedPreferences settings = TrigalaxyApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("REV_CUR", 0);
		editor.commit();		
	}
	
	public static boolean isRevealed(int starSystemId) {
		SharedPreferences settings = TrigalaxyApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);
		// A missing key returns the default 0, so a system never revealed reads as false.
		return settings.getLong("REV_"+starSystemId, 0) > 0;
	}
	
	public static int getCurrentRevealedHiddenSystem() {
		SharedPreferences settings = TrigalaxyApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt("REV_CUR", 0);
	}
}
