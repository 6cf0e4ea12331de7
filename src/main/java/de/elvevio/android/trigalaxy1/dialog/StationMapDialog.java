/*
 * Shows a station map whose layout is chosen by the subtype of the current celestial body, and
 * turns taps on its location buttons into screen changes. The constructor picks the layout, shows
 * the dialog and registers this object as click listener on each location button. onClick then
 * instantiates the matching screen and dismisses the dialog. The office is the exception: it opens
 * only if a talent check passes, and otherwise shows an info message and leaves the map open.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.screen.BarScreen;
import de.elvevio.android.trigalaxy1.screen.BazarScreen;
import de.elvevio.android.trigalaxy1.screen.DarkCorridorsScreen;
import de.elvevio.android.trigalaxy1.screen.HangarScreen;
import de.elvevio.android.trigalaxy1.screen.HeadquarterScreen;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.screen.StudioScreen;

public class StationMapDialog extends Screen implements View.OnClickListener {

	private Dialog dialog;

	public StationMapDialog(MultiScreenActivity activity) {
		super(activity);

		// Each subtype check is independent; a null subtype or one matching none of the three
		// names leaves layout at 0, which is still passed on.
		int layout = 0;

		if ("CELINEA".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getSubtype())) {
			layout = R.layout.dlg_station_map_celinea;
		}
		if ("MUTOR".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getSubtype())) {
			layout = R.layout.dlg_station_map_mutor;
		}
		if ("TSHAKONA".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getSubtype())) {
			layout = R.layout.dlg_station_map_tshakona;
		}
	        dialog = showDialogWithAnimation(layout, R.anim.fold_down);

		
		// These five buttons are looked up without a null check, so every station layout chosen
		// above must contain them.
		dialog.findViewById(R.id.hangar).setOnClickListener(this);
		
		dialog.findViewById(R.id.bar).setOnClickListener(this);
		
		dialog.findViewById(R.id.corridors).setOnClickListener(this);
		
		dialog.findViewById(R.id.office).setOnClickListener(this);
		
		
		dialog.findViewById(R.id.bazar).setOnClickListener(this);
		
		// not every station layout has a studio
		View studioButton = dialog.findViewById(R.id.studio);
		if(studioButton != null) {
			studioButton.setOnClickListener(this);
		}

	}
	

	public void onClick(View v) {
		Log.d("TriGalaxy", "click " + v);
		// Each branch compares the clicked view's ID; the dialog is dismissed only after the
		// target screen has been instantiated.
		if (v.getId() == R.id.hangar) {
			instantiateScreen(HangarScreen.class);
			dialog.dismiss();
		}
		if (v.getId() == R.id.bar) {
			instantiateScreen(BarScreen.class);
			dialog.dismiss();
		}
		if (v.getId() == R.id.bazar) {
			instantiateScreen(BazarScreen.class);
			dialog.dismiss();
		}
		if (v.getId() == R.id.corridors) {
			instantiateScreen(DarkCorridorsScreen.class);
			dialog.dismiss();
		}
		if (v.getId() == R.id.studio) {
			instantiateScreen(StudioScreen.class);
			dialog.dismiss();
		}
		if (v.getId() == R.id.office) {
			// Entry requires status 1 of the BEHAVIOUR talent; otherwise the dialog stays open and
			// the message names the missing talent.
			if (TalentsHolder.doesUserHaveTalentStatus("BEHAVIOUR", 1)) {
				instantiateScreen(HeadquarterScreen.class);
				dialog.dismiss();
			} else {
				showInfoUsingHandler(R.string.entry_prohibited_you_need, 0, 0, 0, getString(R.string.talent_behaviour));
			}
		}
	}
}
