/*
 * Shows a desert planet. ShopTypeProvider decides from the body's look whether there is a shop,
 * which picks the image with or without a plant and either prepares the shop or hides its frame.
 * NPCs are then prepared for the desert region.
 */
package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.trigalaxy.position.ShopTypeProvider;
import de.elvevio.trigalaxy.position.model.Position;

public class DesertPlanetScreen extends RPGScreen {
	
	public DesertPlanetScreen(final MultiScreenActivity a) {
		super(a);		
		int layout = R.layout.desert_planet;
		setup(layout);
		setLastScreen(CockpitScreen.class);

		int look = NavigationSystem.getCurrentCelestialBody().getLook();
		String shop = ShopTypeProvider.determineDesertPlanetShopType(look);
		// A null shop type means this planet has no shop.
		if (shop!=null) {
			// there is a shop, so show the plant image
			fillImageView(R.id.image, "view_planet_desert_with_plant");
			// and activate the shop
			prepareShop();
		} else {
			fillImageView(R.id.image, "view_planet_desert");
			hideView(R.id.frame_shop);
		}
		prepareNPCs(1, 0, Position.RegionType.DESERT);
	}
	
}
