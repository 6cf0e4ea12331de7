/*
 * Shows a promo code panel. After construction the caller passes a click listener, which triggers
 * updateUI; players below level 5 see only a hint, while from level 5 the listener is attached to
 * the start button and the code is fetched from PromoKeyManager, unlocking it first if none exists
 * yet.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.elvevio.android.tools.PromoKeyManager;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.ui.UIManager;

public class PromoCodeDialog extends Screen {

	private Dialog dialog;
	private View.OnClickListener onClickListener;

	public PromoCodeDialog(MultiScreenActivity activity) {
		super(activity);
		// The lower-cased faction picks the frame and footer art; the footer is replaced only when
		// its drawable is found.
		String gfxSet = gameEngine.getShipFaction().toLowerCase();
		dialog = showDialogWithAnimation(R.layout.dlg_promo_code, R.anim.fold_down);     
		dialog.findViewById(R.id.bg).setBackgroundDrawable(getDrawable("bg_frame_"+gfxSet));
		Drawable drawable = getDrawable("bg_panel_"+gfxSet+"_lr");
		if( drawable != null ) 
			dialog.findViewById(R.id.footer_r).setBackgroundDrawable(drawable);
	}

	/**
	 * Setting the listener also fills the dialog, since updateUI attaches it to the start button.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		updateUI();
	}

	protected void updateUI() {
		super.updateUI();
		UserCharacter user = UserCharacterHolder.get();
		
		Button startButton = (Button)dialog.findViewById(R.id.startKioButton);
		TextView promoCode = (TextView)dialog.findViewById(R.id.promoCode);
		
		// Level 4 sees only the hint text with the button, layout, tip and code hidden; level 5 or
		// higher gets the code and a working button.
		if(user.getCurrentLevel()<5){
			startButton.setClickable(false);
			startButton.setVisibility(View.GONE);
			dialog.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
			dialog.findViewById(R.id.promoCodeTipp).setVisibility(View.GONE);
			promoCode.setVisibility(View.GONE);
			((TextView)dialog.findViewById(R.id.promoCodeHint)).setText(R.string.promocodeHint);
		}else{
			startButton.setOnClickListener(onClickListener);
			String promoCodeString = determinePromoCode(user);
			promoCode.setText(promoCodeString);
		}
		setTextColorRecursive(dialog.findViewById(R.id.root), UIManager.getTintColor());
		// Runs after the recursive tint so the code text ends up white instead of tinted.
		promoCode.setTextColor(activity.getResources().getColor(R.color.white));
	}

	private String determinePromoCode(UserCharacter user){
		
		PromoKeyManager manager = new PromoKeyManager(activity,"tg4kio1");
		String promoCodeString = manager.getEncodedPromoKey();
		
		// A missing key is unlocked and then read again; the level check repeats the gate used in
		// updateUI.
		if(promoCodeString == null && user.getCurrentLevel() >= 5){
			manager.unlockPromoKey();
			promoCodeString = manager.getEncodedPromoKey();
		}

		return promoCodeString;
	}
	
	

	public void dismiss() {
		dialog.dismiss();
	}



}
