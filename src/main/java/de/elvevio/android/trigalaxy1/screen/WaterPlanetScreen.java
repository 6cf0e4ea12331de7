/*
 * Shows a water planet, with a farm shop when the body's look gives a shop type. On the body named
 * Diet 2 it places a story NPC that opens a dialog. The constructor sets the images, then
 * updateAsync runs in the background: it re-travels to the user's stored position and, on Diet 2,
 * fetches NPCs. It then posts updateUI and loadingDone to the UI thread. updateUI reads the npcs
 * field that updateAsync set.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.view.View;
import android.widget.ImageView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.NpcDialogManager;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.NpcDialogDialog;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.NpcBitmapFactory;
import de.elvevio.android.trigalaxy1.webservice.NpcCsvWebservice;
import de.elvevio.trigalaxy.position.ShopTypeProvider;
import de.elvevio.trigalaxy.position.model.Position;

import java.util.List;

public class WaterPlanetScreen extends RPGScreen {

	private NpcCsvWebservice npcWs = new NpcCsvWebservice();
	/** Fetched in the background at Diet 2; null when the server could not be reached. */
	private List<NPC> npcs;

	public WaterPlanetScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.water_planet);
		setLastScreen(CockpitScreen.class);

		if (hasFarm()) {
			fillImageView(R.id.image, "view_planet_water_with_farm");
			prepareShop();
		} else {
			hideView(R.id.frame_shop);
		}
		
		// Runs after the farm check, so on Diet 2 this image replaces the farm image.
		if("Diet 2".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getName())){
			fillImageView(R.id.image, "view_planet_water_diet_2");
		}

		fillTextView(R.id.location, NavigationSystem.getCurrentLocationName().toString());

		executeInBackground(new Runnable() {

			@Override
			public void run() {
				updateAsync();

			}
		});
	}

	/**
	 * A farm exists exactly when ShopTypeProvider returns a shop type for the body's look.
	 */
	private boolean hasFarm() {
		return ShopTypeProvider.determineWaterPlanetShopType(NavigationSystem.getCurrentCelestialBody().getLook()) != null;
	}

	protected void updateAsync() {
		UserCharacter user = UserCharacterHolder.get();
		// The navigation system is moved to the user's stored star system and body before the Diet
		// 2 name check reads the current body.
		NavigationSystem.travelTo(user.getPosition().getStarSystemId(), user.getPosition().getCelestialBodyId(), 0);
		if ("Diet 2".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getName())) {
			Position p = UserCharacterHolder.get().getPosition();
			// The region index is set to 0 on the holder's position before the NPC lookup.
			p.setRegionIndex(0);
			try {
				npcs = npcWs.findNPCsForPosition(LoginTokenProvider.get(activity), p);
			} catch (ConnectivityException e) {
				log.error("Unable to fetch NPCs for Diet 2", e);
			}
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				updateUI();
				loadingDone();
			}
		});
	}

	protected void updateUI() {
		super.updateUI();

		if (!"Diet 2".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getName())) {
			fadeIn();
		} else {

			ImageView npcView = (ImageView) activity.findViewById(R.id.npc1);

			List<NPC> list = npcs;
			if (list == null) {
				// On a connectivity error no NPC is placed; the planet still fades in.
				fadeIn();
				return;
			}
			// The first NPC returned is used as the story NPC.
			final NPC storyNpc = list.get(0);
			NpcBitmapFactory bp = new NpcBitmapFactory(activity, 220, 300);
			npcView.setImageBitmap(bp.createBitmap(
					storyNpc.get("race"), 
					"f".equalsIgnoreCase(storyNpc.get("gender")), 
					storyNpc.getLook()
			));
			npcView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The NPC is set on the dialog manager before the dialog is created.
					NpcDialogManager.setCurrentNpc(storyNpc);
					instantiateDialog(NpcDialogDialog.class);
				}
			});
			fadeIn();
		}

	}

}
