/*
 * Gives a screen header, footer and panel graphics that match the player's ship. The constructor
 * derives a graphics-set name from the ship type. setup, and any later overrideGfxSet, then load
 * drawables whose names are built from that set. Any view or drawable that cannot be found is
 * skipped, so the layout's own graphics stay in place.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.ui.UIManager;

/**
 * A screen that can be changed based 
 * on the "header/footer"-layout from the playing ship
 */
public class HeaderFooterScreen extends Screen {

	
	/**
	 * The initial value holds only until the constructor replaces it with the name derived from
	 * the ship type.
	 */
	protected String gfxSet = "run_down_barge";
	protected int tintColor;

	public HeaderFooterScreen(MultiScreenActivity c) {
		super(c);
		tintColor=UIManager.getTintColor();
		// Lower-cases the ship type and turns hyphens into underscores, so "RUN-DOWN-BARGE"
		// becomes "run_down_barge".
		gfxSet = gameEngine.getShipType().toLowerCase().replace('-', '_');
	}

	
	/**
	 * Re-applies the graphics to the current root view at once, so a change after setup is shown
	 * immediately.
	 */
	protected void overrideGfxSet(String string) {
		gfxSet = string;
		applyUIset(activity.getRootView());
	}

	@Override
	protected void setup(int layout) {
		// The layout must be inflated first; otherwise the lookups in applyUIset would find no
		// header, footer or label views.
		super.setup(layout);
		applyUIset(activity.getRootView());
	}


	/**
	 * Each drawable name is prefix + gfxSet + suffix; with gfxSet "run_down_barge" the upper-left
	 * panel loads "bg_panel_run_down_barge_ul".
	 */
	protected void applyUIset(View rootView) {
		
		FrameLayout header = (FrameLayout) rootView.findViewById(R.id.header);
		if(header!=null){
			Drawable d = getDrawable("bg_header_" + gfxSet);
			if(d!=null)
				header.setBackgroundDrawable(d);
		}
		
		FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.footer);
		if(fl!=null){
			Drawable d = getDrawable("bg_footer_" + gfxSet);
			if(d!=null)
				fl.setBackgroundDrawable(d);
		}
		
		ImageView label = (ImageView) rootView.findViewById(R.id.label);
		applyDrawableNullSafe(label,"bg_panel_","_ul");
		ImageView label_r = (ImageView) rootView.findViewById(R.id.label_r);
		applyDrawableNullSafe(label_r, "bg_panel_","_ur");
		ImageView label_footer = (ImageView) rootView.findViewById(R.id.label_footer);
		applyDrawableNullSafe(label_footer, "bg_panel_","_lr");
		ImageView label_footer_left = (ImageView) rootView.findViewById(R.id.label_footer_left);
		applyDrawableNullSafe(label_footer_left, "bg_panel_","_ll");
		
		ImageView label_spl_ul = (ImageView) rootView.findViewById(R.id.label_spl_ul);
		applyDrawableNullSafe(label_spl_ul, "bg_splitpanel_l_","_ul");
		ImageView label_spm_ul = (ImageView) rootView.findViewById(R.id.label_spm_ul);
		applyDrawableNullSafe(label_spm_ul, "bg_splitpanel_m_","_ul");
		ImageView label_spr_ul = (ImageView) rootView.findViewById(R.id.label_spr_ul);
		applyDrawableNullSafe(label_spr_ul, "bg_splitpanel_r_","_ul");
	}


	/**
	 * Leaves the view untouched when either the view or the named drawable is missing.
	 */
	private void applyDrawableNullSafe(ImageView iv, String preFix, String postFix) {
		if(iv!=null){
			Drawable d = getDrawable(preFix + gfxSet + postFix);
			if(d!=null)
				iv.setImageDrawable(d);
		}
	}
	

}
