/*
 * Fills the profile layout once in the constructor from UserCharacterHolder: name, rank, XP bar,
 * level, inspiration, bonus code, cash, three reputations, avatar and a faction background. The
 * bonus code and promo button clicks reach onClick. The promo dialog's click starts an external
 * promotion activity, falling back to the market and then a web page. checkAndSendPasswordMail
 * checks the address with Commons Validator before calling the web service on the calling thread.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.elvevio.android.tools.PromoKeyManager;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.PromoCodeDialog;
import de.elvevio.android.trigalaxy1.dialog.ResetPasswortDialog;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.view.FillingProgressBar;
import de.elvevio.android.trigalaxy1.webservice.UserProfileWebService;
import de.elvevio.trigalaxy.rpg.UserRules;

import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the profile screen.. here the user shows off with his rank in life and reputation
 * 
 */
public class ProfileScreen extends HeaderFooterScreen {
	private final Logger log = LoggerFactory.getLogger(getClass());
	private UserProfileWebService userProfileWebService=new UserProfileWebService();
	
	public ProfileScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.profile);
		
		setLastScreen(CockpitScreen.class);
		
		setTextColorRecursive(activity.findViewById(R.id.content), UIManager.getTintColor());
		
		fillTextView(R.id.nickname,UserCharacterHolder.get().get("name"));
		fillTextView(R.id.rank,UserVisualizer.getRank(UserCharacterHolder.getCurrentLevel()));
		
		FillingProgressBar bar = (FillingProgressBar) activity.findViewById(R.id.xp_progress);
		// The bar shows XP earned within the current level: with 1500 current XP and 1200 returned
		// for the level, it shows 300 out of calcNextLevelXP's value.
		bar.setValue(UserCharacterHolder.get().getCurrentXp()-UserRules.determineTotalXpOfLevel(UserCharacterHolder.getCurrentLevel()));
		bar.setMax(gameEngine.calcNextLevelXP(UserCharacterHolder.getCurrentLevel()));
		bar.setBarText(getString(R.string.xp).toUpperCase()+":");
		// Clearing bit 7 of each RGB channel darkens the tint and keeps alpha: 0xFFC0E0A0 becomes
		// 0xFF406020.
		bar.setColor(UIManager.getTintColor()&~0x808080);
		bar.setTextColor(getColor(R.color.whitea));

		fillTextView(R.id.current_level,getString(R.string.level)+": "+Integer.toString(UserCharacterHolder.getCurrentLevel()));
		fillTextView(R.id.inspiration,getString(R.string.inspiration)+": "+Integer.toString(UserCharacterHolder.get().getInspiration()));
		// The bonus code shown is the user's id.
		fillTextView(R.id.bonuscode,getString(R.string.your_bonuscode)+": "+Integer.toString(UserCharacterHolder.get().getId()));
		bindOnClickListener(R.id.bonuscode);
		bindOnClickListener(R.id.promoCodeButton);
		
		fillTextView(R.id.cash,getString(R.string.cash)+": "+UserCharacterHolder.getCashFormatted());

		fillTextView(R.id.reputation_celinea,getString(R.string.reputation)+" "+getString(R.string.celinea)+": "+UserCharacterHolder.get().get("rep1"));
		// A reputation string starting with a minus sign is negative and turns red-gray; the value
		// is expected to be present, since startsWith is called on it.
		if (UserCharacterHolder.get().get("rep1").startsWith("-")) {
			setTextColor(R.id.reputation_celinea,R.color.redgray);
		}
		fillTextView(R.id.reputation_mutor,getString(R.string.reputation)+" "+getString(R.string.mutor)+": "+UserCharacterHolder.get().get("rep2"));
		if (UserCharacterHolder.get().get("rep2").startsWith("-")) {
			setTextColor(R.id.reputation_mutor,R.color.redgray);
		}
		fillTextView(R.id.reputation_tshakona,getString(R.string.reputation)+" "+getString(R.string.tshakona)+": "+UserCharacterHolder.get().get("rep3"));
		if (UserCharacterHolder.get().get("rep3").startsWith("-")) {
			setTextColor(R.id.reputation_tshakona,R.color.redgray);
		}
	    
	    // The talents button switches screens and the reset button opens its dialog; neither goes
	    // through onClick.
	    bindClickToScreen(R.id.talents,TalentsScreen.class);
	    
	    bindClickToDialog(R.id.resetPasswordButton, ResetPasswortDialog.class);
	    
	    fillImageView(R.id.avatar,UserVisualizer.getAvatarDrawableIdentifier(UserCharacterHolder.get().get("avatar")));
    	activity.findViewById(R.id.bg).setBackgroundDrawable(
    			UIManager.getScreenDrawableForFaction(gameEngine.getShipFaction(),"frame"));
	}
	
	
	public void showPromoCodeDialog() {
		PromoCodeDialog dialog = (PromoCodeDialog)instantiateDialog(PromoCodeDialog.class);
		
		// Confirming the promo dialog hands off to the external promotion app.
		dialog.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				startKiO();
			}
		});
	}

	
	protected void startKiO() {
        // The encoded key is passed to the other app as the "promocode" extra.
        PromoKeyManager pkm = new PromoKeyManager(activity,"tg4kio1");
        String promoCodeString=pkm.getEncodedPromoKey();
        
    	Intent i = new Intent();
		i.setClassName("de.elvevio.android.kickitout", "de.elvevio.android.kickitout.PromotionActivity");
   		i.putExtra("promocode", promoCodeString);
		// If the component cannot be started, the error is logged and the market listing is tried.
		// If no app handles that, a web URL is opened, with no further fallback.
		try {
			activity.startActivity(i);
		} catch (Exception e) {
			log.debug("could not run kio:",e);
			try {
				activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=de.elvevio.android.kickitout")));
	   		 } catch (ActivityNotFoundException e1) {
	   			 activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://promo-app.example")));   			 
	   		 }
		 }		
	        

	}
	
	/**
	 * An invalid address shows a message and sends nothing. A false result and a
	 * ConnectivityException show the same error; success shows nothing.
	 */
	public void checkAndSendPasswordMail(String mailAddress, boolean storeMail) {
		// first check the mail address before sending..
		if (!validateMailAddress(mailAddress)) {
			showInfoUsingHandler(R.string.reset_password_invalid_address,0,0,0,"");
		} else {		
			String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
			try {
				boolean result = userProfileWebService.sendPasswordMail(loginToken, mailAddress, storeMail);
				if(!result) {
					showInfoUsingHandler(R.string.error_reset_password,0,0,0,"");
				}
			} catch (ConnectivityException e) {
				log.error("Failed to trigger sending password-mail",e);
				showInfoUsingHandler(R.string.error_reset_password,0,0,0,"");
			}
		}
	}

	public boolean validateMailAddress(final String mailAddress) {
		// validator instance
		final EmailValidator validator = EmailValidator.getInstance();
		
		// EmailValidator from Apache Commons Validator; a null address is reported as invalid.
		return validator.isValid(mailAddress);
	}
	

	@Override
	public void onClick(View v) {
		// Base handling runs first; the bonus code then shows a hint toast, and the promo button
		// opens its dialog.
		super.onClick(v);
		if (v.getId()==R.id.bonuscode) {
			showInfoUsingHandler(R.layout.toast_hint,R.string.your_bonuscode_hint,0,0,0,"");
		} else
		if (v.getId()==R.id.promoCodeButton) {
			showPromoCodeDialog();
		}
	}
}
