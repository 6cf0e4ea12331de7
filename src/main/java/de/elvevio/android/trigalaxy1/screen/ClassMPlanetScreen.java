/*
 * Builds a class-M planet surface view from the current celestial body's look value, which
 * ShopTypeProvider maps to a shop type. Farm and city shop types get their own image, an active
 * shop and NPCs of the matching region type. Any other result gets one of three generic images and
 * no shop frame. The location name is filled in last for every case.
 */
package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.trigalaxy.position.ShopTypeProvider;
import de.elvevio.trigalaxy.position.model.Position;

public class ClassMPlanetScreen extends RPGScreen {
	/**
	 * The number of generic images, named with suffixes 1 through 3.
	 */
	private final static int OTHER_CLASS_M_IMG_COUNT = 3;

	public ClassMPlanetScreen(MultiScreenActivity pActivity) {
		super(pActivity);
		setup(R.layout.class_m_planet);
		setLastScreen(CockpitScreen.class);
		int look = NavigationSystem.getCurrentCelestialBody().getLook();
			String shop = ShopTypeProvider.determineClassMPlanetShopType(look);
			// The literal comes first, so a null shop type just fails each match and falls through
			// to the generic branch.
			if ("CORN-FARM".equalsIgnoreCase(shop)
					|| "CHILI-PEAS-FARM".equalsIgnoreCase(shop)) {
				fillImageView(R.id.image, "view_class_m_planet_with_farm");
				prepareShop();
				prepareNPCs(2, 0, Position.RegionType.PLAIN_AREA);
			} else if ("CITY-1".equalsIgnoreCase(shop)) {
				fillImageView(R.id.image, "view_class_m_planet_city1");
				prepareShop();
				prepareNPCs(2, 0, Position.RegionType.CITY);
			} else if ("CITY-2".equalsIgnoreCase(shop)) {
				fillImageView(R.id.image, "view_class_m_planet_city2");
				prepareShop();
				prepareNPCs(2, 0, Position.RegionType.CITY);
			} else {
				// For example, a look of 7 gives 7 % 3 = 1, plus 1 is 2, which selects
				// "view_class_m_planet_other2"; a non-negative look always gives 1 to 3.
				int otherIndex = (look % OTHER_CLASS_M_IMG_COUNT) + 1;
				fillImageView(R.id.image, "view_class_m_planet_other"
						+ Integer.toString(otherIndex));
				// With no shop type matched, the shop frame is hidden instead of prepared.
				hideView(R.id.frame_shop);
				prepareNPCs(2, 0, Position.RegionType.PLAIN_AREA);
			}
		fillTextView(R.id.location, NavigationSystem.getCurrentLocationName().toString());
	}


}
