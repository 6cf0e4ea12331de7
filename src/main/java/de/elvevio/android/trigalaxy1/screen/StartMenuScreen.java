/*
 * Builds the start menu: buttons leading to other screens or dialogs, with their icons, and a
 * panel showing the player's avatar, name, level and ship. The constructor binds the buttons, sets
 * fixed icons, then starts an asynchronous user-data load and a background ship load. Each ship
 * load ends by posting updateUI. When the user data arrives, EnvironmentHandler cancels the wait
 * countdown and runs the ship load again, so the panel is redrawn with the fresh user data.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.tools.PromoKeyManager;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.PromoCodeDialog;
import de.elvevio.android.trigalaxy1.dialog.ResetPasswortDialog;
import de.elvevio.android.trigalaxy1.dialog.SettingsDialog;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.ui.BaseVisualizer;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Die Startseite, die angezeigt wird, wenn man das Spiel startet oder nach der
 * Login-Seite.
 */
public class StartMenuScreen extends Screen {
	
	protected static final Logger log = LoggerFactory.getLogger(StartMenuScreen.class);

	/**
	 * Written by loadDataRunnable on a background thread and read by updateUI after the handler
	 * post.
	 */
	protected Item ship;

	/**
	 * Completion handler for loadUserDataAsync. If the weakly held screen is gone, it logs and
	 * stops. Otherwise it cancels the wait countdown and starts another ship load, whose posted
	 * updateUI then shows the fresh user data.
	 */
	protected class  EnvironmentHandler extends Handler {
		private final WeakReference<StartMenuScreen> screen;
		EnvironmentHandler(StartMenuScreen screen){
			this.screen =  new WeakReference<StartMenuScreen>(screen);
		}
		
		@Override
		public void handleMessage(Message msg){
			StartMenuScreen screen = this.screen.get();
			if(screen == null) {
				StartMenuScreen.log.error("WeakReference to StartMenuScreen has been expired! UpdateUI FAILED!");
				return;
			}
			
			screen.cancelWaitDialogCountdown();
			
			StartMenuScreen.this.executeInBackground(StartMenuScreen.this.loadDataRunnable());
		}
	}

	public StartMenuScreen(MultiScreenActivity activity) {
		super(activity);

		setup(R.layout.start_menu);
		setLastScreen(null);
		
		
	
		bindClickToScreenWithFade(R.id.enterShipButton, CockpitScreen.class);
		bindClickToScreenWithFade(R.id.talentsButton, TalentsScreen.class);
		bindClickToScreenWithFade(R.id.profileButton, ProfileScreen.class);
		bindClickToScreenWithFade(R.id.storageButton, StorageScreen.class);
		bindClickToScreenWithFade(R.id.newsButton, NewsScreen.class);
	  bindClickToScreenWithFade(R.id.achievementsButton, AchievementScreen.class);
		// The promo button gets only the generic listener; onClick recognises it by its ID.
		bindOnClickListener(R.id.promoCodeButton);
		bindClickToDialog(R.id.resetPasswordButton, ResetPasswortDialog.class);
		bindClickToDialog(R.id.settingsButton, SettingsDialog.class);
		
		updateImages();
		
	
		
		// User data and ship are loaded in parallel. updateUI reads both, and it runs again once
		// the user-data handler fires.
		UserCharacterHolder.loadUserDataAsync(new EnvironmentHandler(this));
		
		executeInBackground(loadDataRunnable());


		
	}
	
	/**
	 * loads visual elements from android resources ...
	 */
	protected void updateImages(){
		// Fixed drawables for each menu icon and the logo; none of them depends on player data.
		ImageView talents = (ImageView) activity.findViewById(R.id.talentsButtonImage);
		ImageView profile = (ImageView) activity.findViewById(R.id.profileButtonImage);
		ImageView storage = (ImageView) activity.findViewById(R.id.storageButtonImage);
		ImageView news = (ImageView) activity.findViewById(R.id.newsButtonImage);
		ImageView achievements = (ImageView) activity.findViewById(R.id.achievementsButtonImage);
		ImageView promoCode = (ImageView) activity.findViewById(R.id.promoCodeButtonImage);
		ImageView resetPassword = (ImageView) activity.findViewById(R.id.resetPasswordButtonImage);
		ImageView logo = (ImageView) activity.findViewById(R.id.label);
		ImageView settings = (ImageView) activity.findViewById(R.id.settingsButtonImage);
		
		BaseVisualizer.fillImageViewDynamic(talents, R.drawable.talent_knowledge_3);
		BaseVisualizer.fillImageViewDynamic(profile, R.drawable.avatar_human_m_01);
		BaseVisualizer.fillImageViewDynamic(storage, R.drawable.item_simple_container);
		BaseVisualizer.fillImageViewDynamic(news, R.drawable.cockpit_button_news);
		BaseVisualizer.fillImageViewDynamic(achievements, R.drawable.gameicon);
		BaseVisualizer.fillImageViewDynamic(promoCode, R.drawable.kio_icon);
		BaseVisualizer.fillImageViewDynamic(resetPassword, R.drawable.item_data);
		BaseVisualizer.fillImageViewDynamic(logo, R.drawable.banner_logo_2);
		BaseVisualizer.fillImageViewDynamic(settings, R.drawable.item_crypto_console);
	}
	
	private Runnable loadDataRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				ship = gameEngine.getShipItem();
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateUI();
						cancelWaitDialogCountdown();
					}
				});
			}
		};
	}

	@Override
	protected void updateUI() {
		
		/** Platzhalter für die Anzeige: */
		String userAvatarKey;
		int shipDrawableIdentifier;
		int userAvatarIdentifier;

		// The avatar value of the character is mapped to a drawable key, which is then resolved to
		// a resource ID.
		userAvatarKey = UserVisualizer.getAvatarDrawableIdentifier(UserCharacterHolder.get().get(
				"avatar"));

		// The ship's type picks both the button image and, further down, the displayed ship name.
		shipDrawableIdentifier = ItemVisualizer.getDrawableId(ship.getType());
		userAvatarIdentifier = BaseVisualizer.getDrawableId(userAvatarKey);
		
	

		/** avatar director dieser auf der startseite angezeigte
		 */
		ImageView avatar = (ImageView) activity.findViewById(R.id.avatar);
		ImageView enterShipButtonImage = (ImageView) activity.findViewById(R.id.enterShipButtonImage);
		
		
		BaseVisualizer.fillImageViewDynamic(enterShipButtonImage,
				shipDrawableIdentifier);
		BaseVisualizer.fillImageViewDynamic(avatar,
				userAvatarIdentifier);

		/** Benutzernamen identifizieren */
		TextView userNameView = (TextView) activity
				.findViewById(R.id.nickname);
		
		/** Benutzerlevel identifizieren */

		TextView userLevelView = (TextView) activity.findViewById(R.id.userLevel);


		TextView userShipView = (TextView) activity.findViewById(R.id.ship);
		
		/** set text of ui elements to proceeded values */
		/** username, level, shiptype */
		String levelText =  BaseVisualizer.getResString(R.string.level) + ": " + String.valueOf(UserCharacterHolder.getCurrentLevel());
		userNameView.setText(UserCharacterHolder.get().get("name"));
		userLevelView.setText(levelText);
		userShipView.setText(ItemVisualizer.getName(ship.getType(),ship.getName()));
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the bound buttons first; only the promo button is handled here.
		super.onClick(v);
		if(v.getId() == R.id.promoCodeButton){
			showPromoCodeDialog();
		}
		
	}	
	

	/**
	 * Confirming the promo code dialog runs startKiO.
	 */
	public void showPromoCodeDialog(){
		final PromoCodeDialog dialog = (PromoCodeDialog) instantiateDialog(PromoCodeDialog.class);
		dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startKiO();
			}});
	}
	
	protected void startKiO() {
		// Builds an encoded promo key from a fixed key name and passes it as the promocode extra
		// to an activity of another app, addressed by its explicit class name.
		PromoKeyManager pkm = new PromoKeyManager(activity,"tg4kio1");
		String promoCodeString = pkm.getEncodedPromoKey();
			
		Intent i = new Intent();
		i.setClassName("de.elvevio.android.kickitout", "de.elvevio.android.kickitout.PromotionActivity");
		i.putExtra("promocode", promoCodeString);
		// If that activity cannot be started, a store page is opened instead, and if no app
		// handles that either, a web page is opened.
		try{
			activity.startActivity(i);
		}catch(Exception e){
			log.debug("could not run kio:",e);
			//kick it out is not installed. start download page!
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.elvevio.android.kickitout")));
			} catch (ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://promo-game.example")));
			}
		}
		
	}
	
	
		
}
