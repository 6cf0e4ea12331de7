/*
 * Maps a planet subtype and a numeric look value to a shop type through a threshold ladder for
 * each subtype. It returns null when the subtype is not one of the five handled or when look
 * reaches past the last threshold.
 */
package de.elvevio.trigalaxy.position;

import org.apache.commons.lang.StringUtils;

public class ShopTypeProvider {

	/**
	 * Subtype matching ignores case, and a null subtype matches nothing and gives null.
	 */
	public static String determinePlanetShopType(final String subType, final int look) {
		String type = null;
		if (StringUtils.equalsIgnoreCase("M", subType)) {
			type = ShopTypeProvider.determineClassMPlanetShopType(look);
		} else if (StringUtils.equalsIgnoreCase("ROCK", subType)) {
			type = ShopTypeProvider.determineRockPlanetShopType(look);
		} else if (StringUtils.equalsIgnoreCase("WATER", subType)) {
			type = ShopTypeProvider.determineWaterPlanetShopType(look);
		} else if (StringUtils.equalsIgnoreCase("ICE", subType)) {
			type = ShopTypeProvider.determineIcePlanetShopType(look);
		} else if (StringUtils.equalsIgnoreCase("DESERT", subType)) {
			type = ShopTypeProvider.determineDesertPlanetShopType(look);
		}
		return type;
	}

	public static String determineRockPlanetShopType(final int look) {
		return look < 50 ? "NEODYM-MINE" : look < 150 ? "PLATINUM-MINE" : null;
	}

	public static String determineClassMPlanetShopType(final int look) {
		// Example: look 160 fails the <90 and <150 tests but passes <180, giving CITY-1, and a
		// look of 200 or more gives null.
		return look < 90 ? "CORN-FARM" : look < 150 ? "CHILI-PEAS-FARM" : look < 180 ? "CITY-1" : look < 200 ? "CITY-2" : null;
	}

	public static String determineWaterPlanetShopType(final int look) {
		return look < 128 ? "ALGAE-FARM" : null;
	}

	public static String determineIcePlanetShopType(final int look) {
		return look < 80 ? "MAMMOTH-FARM" : null;
	}

	public static String determineDesertPlanetShopType(final int look) {
		return look < 20 ? "SMARTPHONE-PLANT" : look < 80 ? "SOLAR-PLANT" : null;
	}

}
