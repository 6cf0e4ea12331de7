/*
 * Shows one star's name, spectral class, sector, distance and hyperspace travel time, with travel
 * and waste-deposit buttons and a quest marker. The constructor opens a dialog themed by the ship
 * faction. setObject stores the id and fills the views through updateUI. setOnClickListener must
 * come first, because updateUI both shows the buttons only when a listener exists and attaches it.
 * Both buttons share one listener, so the caller tells them apart by the clicked view.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;

public class StarDetailDialog extends Screen {
	
	private View.OnClickListener onClickListener;
	private int starId;
	private Dialog dialog;

	public StarDetailDialog(MultiScreenActivity activity) {
		super(activity);
		this.dialog = showDialogWithAnimation(R.layout.dlg_objectdetail, R.anim.fold_down);		
		this.dialog.findViewById(R.id.bg).setBackgroundDrawable(getDrawable("bg_frame_"+gameEngine.getShipFaction().toLowerCase()));
		((ImageView)dialog.findViewById(R.id.label_footer)).setImageDrawable(getDrawable("bg_panel_"+gameEngine.getShipFaction().toLowerCase()+"_lr"));
	}

	public void setObject(int starId) {
		this.starId = starId;
		
		updateUI();
	}

	protected void updateUI() {
		super.updateUI();
		
		// The looked-up star is used without a null check, so starId must be known to
		// NavigationSystem.
		Star star = NavigationSystem.getStarById(starId);
		
		String starName = star.getName();
		// A "?" name is replaced by the localized unknown text.
		if ("?".equals(starName)) {
			starName = getString(R.string.unknown);
		}
		
		((TextView)dialog.findViewById(R.id.object_name)).setText(starName);
		// A class of ? shows empty. The sector line below shows the sector of starId.
		String classStr = star.getClassification();
		if ("?".equals(classStr)) {
			classStr = "";
		}
		((TextView)dialog.findViewById(R.id.object_type)).setText(
				getString(R.string.spectral_class)+ ": "+classStr);
		
		((TextView)dialog.findViewById(R.id.object_details)).setText(
				getString(R.string.sector)+ ": "+StarVisualizer.getSectorName(star));
		
		// A distance under 0.01 counts as the current position and blanks distance and travel
		// time. Otherwise adding 0.5 and truncating rounds to the nearest whole number, e.g. 4.6
		// gives 5 and 4.4 gives 4.
		if (NavigationSystem.calcDistanceTo(star) < 0.01) {
			((TextView)dialog.findViewById(R.id.object_distance)).setText("");
			((TextView)dialog.findViewById(R.id.object_travel_time)).setText("");
		} else {
			((TextView)dialog.findViewById(R.id.object_distance)).setText(
					getString(R.string.distance)+": "+Integer.toString((int)(0.5f+NavigationSystem.calcDistanceTo(star)))+" "+getString(R.string.ly));
			((TextView)dialog.findViewById(R.id.object_travel_time)).setText(
					getString(R.string.travel_time)+": "+NavigationSystem.calcHyperspaceTravelTime(star.getId())+" "+
					getString(R.string.seconds));
		}
		
		Button travelButton = (Button)dialog.findViewById(R.id.travel);
		// Travel is offered only for other stars and only when a listener exists; the
		// current-location label shows in the opposite case.
		travelButton.setVisibility(starId != NavigationSystem.getStar().getId() && onClickListener!=null ? View.VISIBLE : View.GONE);
		travelButton.setOnClickListener(onClickListener);
		((TextView)dialog.findViewById(R.id.object_current_location)).setVisibility(starId == NavigationSystem.getStar().getId() ? View.VISIBLE : View.GONE);
		
		Button enterButton = (Button)dialog.findViewById(R.id.enter);
		// This dialog never offers enter.
		enterButton.setVisibility(View.GONE);
		
		Button wasteButton = (Button)dialog.findViewById(R.id.deposit_waste);
		// Deposit is offered only at the current star, with a listener, while waste is aboard.
		wasteButton.setVisibility(starId == NavigationSystem.getStar().getId() && onClickListener!=null && gameEngine.hasWaste() ? View.VISIBLE : View.GONE);
		wasteButton.setOnClickListener(onClickListener);
		
		// Computed after all three buttons are set; the footer disappears when none is visible.
		dialog.findViewById(R.id.label_footer).setVisibility(wasteButton.getVisibility() != View.VISIBLE && travelButton.getVisibility() != View.VISIBLE && enterButton.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
		setTextColorRecursive(dialog.findViewById(R.id.root), UIManager.getTintColor());
		
		ImageView ivQuestmarker = (ImageView)dialog.findViewById(R.id.questmarker);
		// The quest marker shows when QuestsHolder reports a quest target for this star.
		ivQuestmarker.setVisibility((QuestsHolder.hasQuestTarget(starId, -2)) ? View.VISIBLE : View.GONE);
		
	}

	public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void dismiss() {
		dialog.dismiss();
	}
	
	

}
