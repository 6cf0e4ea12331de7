/*
 * Shows a station bar whose background and foreground images are chosen by the current celestial
 * body's subtype. The screen exits to the station map dialog, returns to HangarScreen, and places
 * NPCs through prepareNPCs. The location title and the barkeeper are filled by updateUI. updateUI
 * is reached by handing updateAsync to executeInBackground, and updateAsync then posts updateUI to
 * the handler.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.GenericNpcFactory;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.dialog.StationMapDialog;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.trigalaxy.position.model.Position;

public class BarScreen extends RPGScreen implements View.OnClickListener {
	/**
	 * Overwritten in the constructor by the lowercased subtype, so "human" only holds until then.
	 */
	private String faction ="human";

	public BarScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.bar);
		setLastScreen(HangarScreen.class);
		
		bindClickToDialog(R.id.exit, StationMapDialog.class);
		activity.findViewById(R.id.exit).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pump_size));

		faction =  NavigationSystem.getCurrentCelestialBody().getSubtype().toLowerCase();
		// Builds resource names from the faction; a subtype of "MUTOR" gives "bar_mutor_bg" here
		// and "bar_mutor_fg" below.
		fillImageView(R.id.image, "bar_" + faction + "_bg");
		fillImageView(R.id.bar_fg, "bar_" + faction + "_fg");

		executeInBackground(new Runnable() {
			
			@Override
			public void run() {
				updateAsync();
			}
		});
		
		prepareNPCs(2, 1, Position.RegionType.BAR);
	}

	protected void updateAsync() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				updateUI();
			}
		});
	}

	@Override
	protected void updateUI() {
		fillTextView(R.id.location, NavigationSystem.getCurrentLocationName() + " " + getString(R.string.bar));
		// Makes a new barkeeper each time updateUI runs and places it into the barkeeper image
		// view.
		NPC npc = GenericNpcFactory.create(Position.RegionType.BAR, "barkeeper", "barkeeper","");
		placeGenericNpc(npc, ((ImageView)activity.findViewById(R.id.barkeeper)), false);
	}
}
