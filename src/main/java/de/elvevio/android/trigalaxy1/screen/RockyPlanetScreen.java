/*
 * Rocky planet location: the planet's look decides, via ShopTypeProvider, whether it has a shop. A
 * planet with a shop shows a mine image and the shop panel; one without shows the plain image and
 * hides the panel. One NPC slot is then filled for region 0 as MOUNTAINS.
 */
package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.trigalaxy.position.ShopTypeProvider;
import de.elvevio.trigalaxy.position.model.Position;

public class RockyPlanetScreen extends RPGScreen {

	public RockyPlanetScreen(MultiScreenActivity activity) {
		super(activity);
		int layout = R.layout.rocky_planet;
		
		setup(layout);
		
		setLastScreen(CockpitScreen.class);		
		int look = NavigationSystem.getCurrentCelestialBody().getLook();
		String shop = ShopTypeProvider.determineRockPlanetShopType(look);
		// A null shop type means this planet has no shop.
		if(shop != null)
		{
			fillImageView(R.id.image, "view_rocky_planet_with_mine");
			prepareShop();
		}else{
			fillImageView(R.id.image, "view_rocky_planet");
			hideView(R.id.frame_shop);
		}

		prepareNPCs(1, 0, Position.RegionType.MOUNTAINS);
		
	}

}
