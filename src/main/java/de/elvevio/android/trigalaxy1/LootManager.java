/*
 * The time of collection is stored, so any positive value means collected and a missing key reads
 * as 0. Nothing in this class removes a mark.
 */
package de.elvevio.android.trigalaxy1;

import android.content.SharedPreferences;

/**
 * Saves the information, if loot sources have been collected. This information
 * is saved to Android Preferences.
 * 
 */
public class LootManager {

	public static final String PREFS_NAME = "3GLootManager";

	public static void markLootCollected(int objectId, int slot) {
		SharedPreferences settings = TrigalaxyApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(createKey(objectId, slot), System.currentTimeMillis());
		editor.commit();
	}

	public static boolean isLootCollected(int objectId, int slot) {
		SharedPreferences settings = TrigalaxyApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);
		return settings.getLong(createKey(objectId, slot), 0) > 0;
	}

	private static String createKey(int objectId, int slot) {
		// Object 42, slot 3 gives "loot_collected_42_3". The separator keeps 1/23 and 12/3 apart.
		return "loot_collected_" + Integer.toString(objectId) + "_" + Integer.toString(slot);
	}

}
