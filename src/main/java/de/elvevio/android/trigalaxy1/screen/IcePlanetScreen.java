/*
 * Shows an ice planet; the body's look value decides, through ShopTypeProvider, whether a plant
 * with a shop appears or the plain view with the shop frame hidden. NPCs are prepared for the ICE
 * region in either case.
 */
package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.trigalaxy.position.ShopTypeProvider;
import de.elvevio.trigalaxy.position.model.Position;

public class IcePlanetScreen extends RPGScreen {
	
	public IcePlanetScreen(MultiScreenActivity c) {
        super(c);
        int layout = R.layout.ice_planet;
       

        setup(layout);
        setLastScreen(CockpitScreen.class);
        
        
        
        int look = NavigationSystem.getCurrentCelestialBody().getLook();
     // Shop
     	String shop = ShopTypeProvider.determineIcePlanetShopType(look);
     	// A null shop type means no shop, so the shop frame is hidden rather than filled.
     	if(shop!=null){
     		fillImageView(R.id.image, "view_planet_ice_with_plant");
     		prepareShop();
     	} else {
     		fillImageView(R.id.image, "view_planet_ice");
     		hideView(R.id.frame_shop);
     	}
     	
        
        prepareNPCs(1,0,Position.RegionType.ICE);

        
    }
	}
