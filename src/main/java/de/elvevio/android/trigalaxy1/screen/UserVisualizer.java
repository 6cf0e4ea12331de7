/*
 * Static helpers that build resource names from an avatar key or rank level, resolving text
 * through BaseVisualizer.getString.
 */
package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.model.TalentUserStatus;
import de.elvevio.android.trigalaxy1.ui.BaseVisualizer;

public class UserVisualizer extends BaseVisualizer {
	public static String getAvatarInfo(String avatar) {
		return getString("avatar_" + avatar);
	}

	public static String getAvatarDescription(String avatar) {
		return getString("avatar_descr_" + avatar);
	}
	
	/**
	 * Returns only the name, without resolving it.
	 */
	public static String getAvatarDrawableIdentifier(String avatar) {
		return "avatar_" + avatar;
	}

	public static boolean mayBuyNextTalent(TalentUserStatus tus) {
		return false;
	}
	
	public static String getRank(int currentLevel) {
		return getString("rank_" + currentLevel);
	}

}
