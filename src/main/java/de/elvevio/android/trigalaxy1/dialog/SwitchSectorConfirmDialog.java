/*
 * Confirmation dialog for switching sectors, themed with frame and panel drawables named after the
 * ship faction in lowercase. The caller sets a click listener and then calls init, which runs
 * updateUI. updateUI either binds that listener to the switch button or, with no energy cell in
 * the inventory, shows a warning. dismiss closes the dialog.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.view.View;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.screen.Screen;

public class SwitchSectorConfirmDialog extends Screen {

	private View.OnClickListener onClickListener;
	
	private Dialog dialog;
	
	public SwitchSectorConfirmDialog(MultiScreenActivity activity) {
		super(activity);
		dialog = showDialogWithAnimation(R.layout.dlg_switch_sector_confirm, R.anim.fold_down);
		// For example, faction "CELINEA" gives the drawables "bg_frame_celinea" and
		// "bg_panel_celinea_ll".
		dialog.findViewById(R.id.bg).setBackgroundDrawable(getDrawable("bg_frame_" + gameEngine.getShipFaction().toLowerCase()));
		dialog.findViewById(R.id.footer_r).setBackgroundDrawable(getDrawable("bg_panel_" + gameEngine.getShipFaction().toLowerCase()+"_ll"));

	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	
	/**
	 * Call after setOnClickListener, since updateUI binds whatever listener is held at that point.
	 */
	public void init() {
		updateUI();
	}


	@Override
	protected void updateUI() {
		super.updateUI();
		
		// switching sectors needs an energy cell
		if(InventoryHolder.countItemsOfType("ENERGYCELL")<1) {
			View warning = dialog.findViewById(R.id.confirm_warning);
			warning.setVisibility(View.VISIBLE);
			// The button is only made non-clickable here; no listener is attached to it.
			dialog.findViewById(R.id.switchButton).setClickable(false);
		} else {
			dialog.findViewById(R.id.switchButton).setOnClickListener(onClickListener);
		}
	}


	public void dismiss() {
		dialog.dismiss();
	}

}
