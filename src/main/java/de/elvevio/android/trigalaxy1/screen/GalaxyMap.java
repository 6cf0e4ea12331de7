/*
 * Shows the galaxy map with an overlay for one sector. At first the overlay shows the sector of
 * the current star, and six sector labels switch it. updateOverlay stores the shown sector as a
 * tag on the overlay view. A click on the overlay at a pixel value above zero reads that tag, sets
 * it as the requested sector and opens the sector map navigation screen. If the star is not known
 * yet, the first draw waits for the asynchronous environment lookup.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.GalaxyNavigationSystem;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.ui.BaseVisualizer;
import de.elvevio.android.trigalaxy1.view.TouchableImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalaxyMap extends HeaderFooterScreen implements View.OnTouchListener {

	protected static final Logger log = LoggerFactory.getLogger(GalaxyMap.class);
	/**
	 * The touch-aware overlay image; it reports the touched pixel and carries the sector tag.
	 */
	private TouchableImageView overlay;
	
	public GalaxyMap(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.galaxymap);
		setLastScreen(NavigationScreen.class);
		triggerUpdateUI();
		
		bindOnClickListener(R.id.galaxymap_text_sector_1);
		bindOnClickListener(R.id.galaxymap_text_sector_2);
		bindOnClickListener(R.id.galaxymap_text_sector_3);
		bindOnClickListener(R.id.galaxymap_text_sector_4);
		bindOnClickListener(R.id.galaxymap_text_sector_5);
		bindOnClickListener(R.id.galaxymap_text_sector_6);
		
		overlay = (TouchableImageView)activity.findViewById(R.id.galaxymap_overlay);
		
		// onTouch returns false, so touches are not consumed and the overlay's click listener
		// still fires.
		overlay.setOnTouchListener(this);
		overlay.setOnClickListener(this);
	}

	protected void triggerUpdateUI() {
		// Without a known star the current sector cannot be found, so drawing waits for the
		// asynchronous environment lookup.
		if (NavigationSystem.getStar() != null) {
			updateUI();
		} else {
			NavigationSystem.obtainEnvironmentAsync(new Handler() {
				public void handleMessage(Message msg) {
					updateUI();
				}
			});
		}		
	}
	
	@Override
	protected void updateUI() {		
		int currentSector = determineUsersCurrentSector();
		updateOverlay(currentSector);				
		
		bindClickToScreenWithFade(R.id.navigationButton, NavigationScreen.class);
		// The catalogue button is shown and bound only when the inventory holds at least one star
		// catalogue app.
		if (InventoryHolder.countItemsOfType("STAR-CATALOGUE-APP")>0) {
			showView(R.id.catalogue);
			bindClickToScreenWithFade(R.id.catalogue, CatalogueScreen.class);			
		} else {
			hideView(R.id.catalogue);
		}
	}

	protected void updateOverlay(int sector) {
		// The drawable name is built from the sector number. For example, sector 4 looks up
		// "galaxymap_sectoroverlay_4" in the app's package.
		int identifier = activity.getResources().getIdentifier(
				"galaxymap_sectoroverlay_" + sector, "drawable", activity.getPackageName());		
		ImageView overlay = (ImageView)activity.findViewById(R.id.galaxymap_overlay);
		// Stores the shown sector on the view, so a later click on the overlay knows which sector
		// to open.
		overlay.setTag(R.id.TAGKEY_SECTOR_ID, sector);
		BaseVisualizer.fillImageViewDynamic(overlay, identifier);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.galaxymap_text_sector_1) {
			updateOverlay(1);
		} else if (v.getId()==R.id.galaxymap_text_sector_2) {
			updateOverlay(2);
		} else if (v.getId()==R.id.galaxymap_text_sector_3) {
			updateOverlay(3);
		} else if (v.getId()==R.id.galaxymap_text_sector_4) {
			updateOverlay(4);
		} else if (v.getId()==R.id.galaxymap_text_sector_5) {
			updateOverlay(5);
		} else if (v.getId()==R.id.galaxymap_text_sector_6) {
			updateOverlay(6);
		} else if  (v==overlay) {
			log.debug("Touched pixel is: {}", overlay.getTouchedPixel()); 
			// Only a touched pixel value above zero leads to the sector map; other touches only
			// log.
			if (overlay.getTouchedPixel()>0) {
				switchSectorOrShowMap(v);							
			}
		}
	}	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}	
	
	protected void switchSectorOrShowMap(View v) {		
		// The sector tag must be an Integer; otherwise only an error is logged and no screen
		// opens.
		if (v.getTag(R.id.TAGKEY_SECTOR_ID)!=null && v.getTag(R.id.TAGKEY_SECTOR_ID) instanceof Integer) {
			GalaxyNavigationSystem.setRequestedSector((Integer)v.getTag(R.id.TAGKEY_SECTOR_ID));
			final SectorMapNavigationScreen scr = (SectorMapNavigationScreen) instantiateScreen(SectorMapNavigationScreen.class);
			// The new screen fades in after the requested sector has been set.
			scr.fadeIn();
		} else {
			log.error("No Tag found for TAGKEY_SECTOR_ID");
		}
	}
	
	
	/**
	 * Maps the user's current position to its galactic sector.
	 * @return sector id
	 */
	private int determineUsersCurrentSector() {		
		// Needs a non-null star, which triggerUpdateUI ensures before calling updateUI.
		return NavigationSystem.getStar().getSector();
	}
	
}
