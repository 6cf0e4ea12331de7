/*
 * Turns an Achievement's key, level and levelKey values into a 45x45 icon and into display texts
 * by building resource names at runtime and resolving them through the application's Resources.
 * The icon stacks a background layer, chosen from achieved and levelKey, under an image named
 * after the lowercased key. The texts come from string resources named after key and level, and
 * fall back to the raw key.
 */
package de.elvevio.android.trigalaxy1.ui;

import android.graphics.Bitmap;

import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.model.Achievement;

import org.apache.commons.lang.StringUtils;

/**
 * generates/resolves pretty achievement icons and texts
 */
public class AchievementVisualizer extends BaseVisualizer {

	public static Bitmap createAchievementBitmap(boolean achieved, Achievement acm) {
		MultiLayerBitmapFactory mbf = new MultiLayerBitmapFactory(45, 45, TrigalaxyApplication.getInstance().getApplicationContext().getResources());

		String backgroundImageKey = determineAchievementBackgroundKey(achieved, acm);
		int backgroundImageId  = TrigalaxyApplication.getInstance().getApplicationContext().getResources().getIdentifier(backgroundImageKey, "drawable", TrigalaxyApplication.getInstance().getPackageName());
		int achievementImageId  = TrigalaxyApplication.getInstance().getApplicationContext().getResources().getIdentifier(StringUtils.lowerCase(acm.get("key")), "drawable", TrigalaxyApplication.getInstance().getPackageName());
		// getIdentifier returns 0 when no drawable has that name, so keys without their own image
		// show the complete-quests icon.
		if (achievementImageId <=0)
			achievementImageId = R.drawable.acm_complete_quests;
		
		mbf.addLayer(backgroundImageId, true);
		mbf.addLayer(achievementImageId, true);

		return mbf.createBitmap(false);
	}

	public static String findTitle(Achievement acm) {
		String title = findTextInternal(acm, "title");
		if (title == null)
			title = acm.get("key");
		return title;
	}

	public static String findDescription(Achievement acm) {
		String description = findTextInternal(acm, "descr");
		if (description == null)
			description = acm.get("key");
		return description;
	}

	private static String findTextInternal(Achievement acm, String subKey) {
		// For key "Explorer" and level 2 the lookup name is explorer_2_title or explorer_2_descr.
		String baseKey = StringUtils.lowerCase(acm.get("key")) + "_" + acm.get("level");
		String textKey = baseKey+ "_" + subKey;
			
		// getString gives back the key itself when no such string exists.
		String text = getString(textKey);
		return textKey.equals(text) ? null : text;
	}

	private static String determineAchievementBackgroundKey(boolean achieved, Achievement acm) {
		String backgroundImageKey = "acm_inactive";
		if (achieved)
			backgroundImageKey = "acm_" + StringUtils.lowerCase(acm.get("levelKey"));
		// A blank levelKey overrides the choice above: achieved gives acm_gold, otherwise
		// acm_inactive; with levelKey "Silver" an achieved entry uses acm_silver.
		if (StringUtils.isBlank(acm.get("levelKey"))) {
			if (achieved)
				backgroundImageKey = "acm_gold";
			else
				backgroundImageKey = "acm_inactive";
		}
		return backgroundImageKey;
	}

}
