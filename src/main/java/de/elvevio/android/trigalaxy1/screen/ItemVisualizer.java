/*
 * Maps item type keys to Android resources by name. A type is turned into an "item_" key and
 * looked up at runtime among the app's drawables and strings. Blueprint types share one image, and
 * strings fall back to a given default. canActivate decides which item types can be used, one of
 * them depending on the inventory.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.graphics.drawable.Drawable;
import android.util.Log;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;

import org.apache.commons.lang.StringUtils;

public class ItemVisualizer {

	public static int getDrawableIdForType(String type) {
		int drawable = getDrawableId(type);
		// A type containing "blueprint" always gets the shared blueprint image, even if it has a
		// drawable of its own. Any other type without a drawable is logged and returns 0.
		if (drawable == 0 && !StringUtils.contains(type, "blueprint")) {
			Log.w("TriGalaxy", "No drawable found for " + type);
		} else {
			if (StringUtils.contains(type, "blueprint")) {

				drawable = R.drawable.item_blueprint;

			}
			
		}
		return drawable;
	}
	  
	
	
	/**
	 * Unlike getDrawableIdForType, a type-specific drawable wins over the blueprint image here.
	 * The result is sized to its intrinsic bounds, or null when nothing matches.
	 */
	@Deprecated
	public static Drawable getDrawable(String type) {
	
		Drawable d;
		int drawable = getDrawableId(type);
		if (drawable == 0) {
			if (type.contains("blueprint")) {
			
				d = TrigalaxyApplication.getInstance().getContext().getResources().getDrawable(R.drawable.item_blueprint);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			} else {
				Log.w("TriGalaxy", "No drawable found for " + type);
				d = null;
			}
		} else {
			d = TrigalaxyApplication.getInstance().getContext().getResources().getDrawable(drawable);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		
		return d;
	}
	
	/**
	 * getIdentifier returns 0 when no drawable has that name. type must not be null, since
	 * convertKeyString lower-cases it.
	 */
	public static int getDrawableId(String type) {
		return TrigalaxyApplication.getInstance().getContext().getResources()
		.getIdentifier(convertKeyString(type), "drawable",
				TrigalaxyApplication.getInstance().getPackageName());
	}
	
	/**
	 * Example: "Serious-Movie" becomes "item_serious_movie". Only hyphens and spaces are replaced.
	 */
	public static String convertKeyString(String string) {
	
		return "item_"+string.toLowerCase().replace("-", "_").replace(" ", "_");
	}
	
	public static String getName(String type, String defaultName) {
		
		// Looks up a string resource with the same key as the drawable and puts defaultName in
		// place of each "$n". Without such a string, defaultName is returned as is.
		int stringId = TrigalaxyApplication.getInstance().getContext().getResources()
		.getIdentifier(convertKeyString(type), "string",
				TrigalaxyApplication.getInstance().getPackageName());
		if(stringId != 0) {
			return TrigalaxyApplication.getInstance().getContext().getResources()
			.getString(stringId).replace("$n", defaultName);
		} else {
			return defaultName;
		}
	}
	
	public static String getDescription(String type, String defaultName) {
		
		// "descr_" is added before the item prefix, so "Scientific-Probe" looks up
		// "item_descr_scientific_probe".
		int stringId = TrigalaxyApplication.getInstance().getContext().getResources()
		.getIdentifier(convertKeyString("descr_"+type), "string",
				TrigalaxyApplication.getInstance().getPackageName());
		if(stringId != 0) {
			return TrigalaxyApplication.getInstance().getContext().getResources()
			.getString(stringId).replace("$n", defaultName);
		} else {
			return defaultName;
		}
	}
	
	public static boolean canActivate(String type) {
		
		if("SERIOUS-MOVIE".equalsIgnoreCase(type)) {
			return true;
		} else if("SCIENTIFIC-PROBE".equalsIgnoreCase(type)) {
			// Matching is case-insensitive. A scientific probe is usable only while at least one
			// CENTRAL-COMPUTER is in the inventory.
			return InventoryHolder.countItemsOfType("CENTRAL-COMPUTER") > 0;
		} else {
			return false;
		}
	}
	
}
