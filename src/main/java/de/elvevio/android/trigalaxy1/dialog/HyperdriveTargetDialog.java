/*
 * Shows details of a target star for a hyperspace jump and wires the travel and turbo buttons to
 * listeners supplied by the caller. The constructor applies faction graphics. setObject stores the
 * star id and runs updateUI, which reads the three listener fields, so the setters must be called
 * before setObject. updateUI compares the distance to the star with a maximum range derived from
 * the SPACETECH talent and the hyperdrive distance. It blocks travel to the current star or an
 * out-of-reach star and otherwise shows the rounded distance and the normal and turbo travel
 * times. It picks the enabled or disabled turbo listener by whether a fully charged XL energy cell
 * is held.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.tools.ItemTypeManager;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.trigalaxy.model.ItemType;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

public class HyperdriveTargetDialog extends Screen {
	private Dialog d;
	/**
	 * Bound to the travel button only when the star is in range and is not the current star.
	 */
	private View.OnClickListener onClickListener;
	/**
	 * Bound to the turbo button when the star is in range, is not the current star, and a fully
	 * charged XL energy cell is held.
	 */
	private View.OnClickListener onClickListenerTurbo;
	/**
	 * Bound to the turbo button instead of the turbo listener when the jump is possible but no
	 * cell holds the required charge.
	 */
	private View.OnClickListener onClickListenerTurboDisabled;
	/**
	 * Resolved through NavigationSystem in updateUI; 0 before setObject is called.
	 */
	private int starId;

	public HyperdriveTargetDialog(MultiScreenActivity activity) {
		super(activity);
		String gfxSet = gameEngine.getShipFaction().toLowerCase();
		
		this.d = showDialogWithAnimation(R.layout.dlg_hyperdrive_target, R.anim.fold_down);
		// The frame background is set without a null check, while each footer keeps its layout
		// background when its drawable is missing.
		this.d.findViewById(R.id.bg).setBackgroundDrawable(
				getDrawable("bg_frame_"+gfxSet));
		
		Drawable drawable = getDrawable("bg_panel_" + gfxSet+"_lr");
		if (drawable != null) {
			this.d.findViewById(R.id.footer_l).setBackgroundDrawable(
					drawable);
		}
		drawable = getDrawable("bg_panel_" + gfxSet+"_ll");
		if (drawable != null) {
			this.d.findViewById(R.id.footer_r).setBackgroundDrawable(
					drawable);
		}
		
	}

	
	/**
	 * Listeners are read inside updateUI, so set them before calling this.
	 */
	public void setObject(int starId) {
		this.starId = starId;
		updateUI();
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;

	}
	
	public void setOnClickListenerTurbo(View.OnClickListener onClickListener) {
		this.onClickListenerTurbo = onClickListener;

	}
	
	public void setOnClickListenerTurboDisabled(View.OnClickListener onClickListener) {
		this.onClickListenerTurboDisabled = onClickListener;

	}

	@Override
	protected void updateUI() {
		super.updateUI();
		int hyperdriveDistance = InventoryHolder.getHyperdriveDistance();
		int spaceTech = TalentsHolder.getTalentLevel("SPACETECH");
		
		Star star = NavigationSystem.getStarById(starId);
		Star currentStar = NavigationSystem.getStar();
		// Compared against dist below to decide whether the star is reachable.
		float maxRange = TriGalaxyUtil.calcMaxHyperdriveDistance(spaceTech, hyperdriveDistance);
		// Stays 0 when the target is the current star; the later checks use this to skip distance
		// and travel-time output.
		float dist = 0;
		
		String name = star.getName();
		if ("?".equals(name)) {
			name = getString(R.string.unknown);
		}
		// For another star the current-location label is hidden; it reappears below only when the
		// star is out of reach, showing that message in the same view.
		if (currentStar.getId() != starId) {
			dist = NavigationSystem.calcDistanceTo(star);
			((TextView) this.d.findViewById(R.id.object_current_location)).setVisibility(View.GONE);
		}
		((TextView) this.d.findViewById(R.id.object_name)).setText(name);
		
		Button travelButton = (Button) this.d.findViewById(R.id.travelButton);
		// Three cases: out of range disables travel and shows a message, the current star disables
		// travel, and anything else binds the caller's listener.
		if(dist > maxRange) {
			((TextView) this.d.findViewById(R.id.object_current_location)).setVisibility(View.VISIBLE);
			((TextView) this.d.findViewById(R.id.object_current_location)).setText(R.string.star_out_of_reach);
			travelButton.setClickable(false);
		}
		else if(currentStar.getId() == starId) {
			travelButton.setClickable(false);
		}
		else {
			travelButton.setOnClickListener(onClickListener);
		}
		

		String type = star.getClassification();
		if ("?".equals(type)) {
			type = "";
		}
		((TextView) this.d.findViewById(R.id.object_type)).setText(getString(R.string.spectral_class)+": "+type);

		((TextView) this.d.findViewById(R.id.object_details)).setText(getString(R.string.sector)+
				": "+
				StarVisualizer
						.getSectorName(star));
		
		
		String txt;
		// The 0.01 threshold catches the current star (dist 0); out-of-range stars also get a
		// blank distance and travel time.
		if (dist < 0.01 || (dist > maxRange)) {
			((TextView) this.d.findViewById(R.id.object_distance)).setText("");
			txt = "";
			((TextView) this.d.findViewById(R.id.object_travel_time)).setText(txt);
		} else {

			int tt =NavigationSystem.calcHyperspaceTravelTime(star.getId());
			// Turbo time is derived from the normal travel time, not from the distance.
			int ttTurbo = NavigationSystem.calcHyperspaceTurboTravelTimeFromNormalTravelTime(tt);
			TextView travelTimeTurboText = (TextView) this.d.findViewById(R.id.object_travel_time_turbo);
			TextView travelTimeText = (TextView) this.d.findViewById(R.id.object_travel_time);
			
			// Adding 0.5 before the int cast rounds positive distances to the nearest whole
			// number, e.g. 3.4 gives 3 and 3.6 gives 4.
			txt = ((int) (0.5f + dist)) + " " + getString(R.string.ly);
			((TextView) this.d.findViewById(R.id.object_distance)).setText(getString(R.string.distance)+ ": "+txt);
			
			txt = tt + " " + getString(R.string.seconds);
			travelTimeText.setText(getString(R.string.travel_time)+ ": "+txt);
			
			txt = ttTurbo + " " + getString(R.string.seconds);
			travelTimeTurboText.setText(getString(R.string.travel_time_turbo)+ ": "+txt);
		}
		
		Button turboButton = (Button) this.d.findViewById(R.id.turboButton);
		
		// Charge a cell must hold for turbo; replaced by the configured XL-ENERGYCELL default
		// charge when that type exists with a positive value.
		int requiredEnergy = 5;
		ItemTypeManager typeManager = gameEngine.getItemTypeConfig();
		ItemType xlCell = typeManager.findItemType("XL-ENERGYCELL");
		
		if(xlCell != null && xlCell.getDefaultcharge() > 0) {
			requiredEnergy = xlCell.getDefaultcharge();
		}

		turboButton.setVisibility(View.VISIBLE);
		boolean enabled = InventoryHolder
				.hasFullyChargedXLEngeryCell(requiredEnergy);
		// Turbo follows the travel button's rules: only in range and not the current star,
		// otherwise it stays visible but unclickable.
		if( (dist <= maxRange) &&(currentStar.getId() != starId)) {
			if (enabled) {
				turboButton.setOnClickListener(onClickListenerTurbo);
			} else {
				turboButton.setOnClickListener(onClickListenerTurboDisabled);
			}
		}
		else {
			turboButton.setClickable(false);
		}
		
		setTextColorRecursive(this.d.findViewById(R.id.root), UIManager.getTintColor());
		ImageView ivQuestmarker = (ImageView) this.d.findViewById(R.id.questmarker);
		// Marker visibility follows QuestsHolder.hasQuestTarget for this star.
		ivQuestmarker.setVisibility(QuestsHolder.hasQuestTarget(starId, -2) ? View.VISIBLE : View.GONE);
		
	}

	public void dismiss() {
		this.d.dismiss();
	}

}
