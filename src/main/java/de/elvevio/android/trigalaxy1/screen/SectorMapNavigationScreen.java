/*
 * Shows a map of the requested sector and lets the player do one of two things there. In the
 * player's own sector, a star can be picked as a hyperdrive target; in any other sector, an energy
 * cell can be spent to move to it. The constructor wires listeners according to that sector
 * comparison, then asks GalaxyNavigationSystem for the sector environment asynchronously.
 * EnvironmentHandler receives the reply and calls updateUI, which hands stars, current star and
 * reach to the SectormapView. Sector switching and hyperspace flight run through
 * executeInBackground and report back to the UI through handler posts.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.GalaxyNavigationSystem;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.HyperdriveTargetDialog;
import de.elvevio.android.trigalaxy1.dialog.SwitchSectorConfirmDialog;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.model.StarmapEntry;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.view.SectormapView;
import de.elvevio.android.trigalaxy1.webservice.NavigationCsvWebservice;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectorMapNavigationScreen extends HeaderFooterScreen implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * Static so that the static EnvironmentHandler can log even when its screen has already been
	 * collected.
	 */
	protected static final Logger log = LoggerFactory.getLogger(SectorMapNavigationScreen.class);

	private SectormapView sectormapView;
	/**
	 * Used only by the background runnable in switchSector to ask the server to move the character
	 * to another sector.
	 */
	private NavigationCsvWebservice naviWS = new NavigationCsvWebservice(); 
	
	/**
	 * Completion handler for obtainSectorEnvironmentAsync. Being a static nested class, it keeps
	 * no implicit outer reference and holds the screen only through a WeakReference, so a late
	 * reply does not keep a discarded screen alive; if the screen is gone, the message is logged
	 * and dropped.
	 */
	protected static class EnvironmentHandler extends Handler {
		private final WeakReference<SectorMapNavigationScreen> screen;
		EnvironmentHandler(SectorMapNavigationScreen screen){
			this.screen =  new WeakReference<SectorMapNavigationScreen>(screen);
		}
		
		@Override
		public void handleMessage(Message msg){
			SectorMapNavigationScreen screen = this.screen.get();
			if(screen == null) {
				SectorMapNavigationScreen.log.error("WeakReference to SectorMapNavigationScreen has been expired! UpdateUI FAILED!");
				return;
			}
			// The wait countdown is cancelled only after the map has been filled with the received
			// sector data.
			screen.updateUI();
			screen.cancelWaitDialogCountdown();
		}
	}
	
	public SectorMapNavigationScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.sectormap_navigation);
		setLastScreen(GalaxyMap.class);


		// The sector shown is the one last requested in GalaxyNavigationSystem, which need not be
		// the sector of the star the player is at.
		int sector = GalaxyNavigationSystem.getRequestedSector();
		
		Star currentStar = NavigationSystem.getStar();
		
		sectormapView = (SectormapView) activity.findViewById(R.id.sectormap);
		View switchSectorImage = activity.findViewById(R.id.switchSector);
		
		
		// Stars are selectable only in the player's own sector. For another sector the map gets no
		// listeners and the switch-sector image is shown instead, so hyperdrive targets cannot be
		// picked across sectors.
		if(sector == currentStar.getSector()){
			sectormapView.setOnClickListener(this);
			sectormapView.setOnTouchListener(this);
			switchSectorImage.setVisibility(View.GONE);
		}else{
			switchSectorImage.setVisibility(View.VISIBLE);
			switchSectorImage.setOnClickListener(this);
		}

		
		// updateUI later reads the SPACETECH talent level, so talents are refreshed before the
		// sector data is requested.
		TalentsHolder.update();
		
	    GalaxyNavigationSystem.obtainSectorEnvironmentAsync(sector, new EnvironmentHandler(this));


		bindClickToScreen(R.id.navigation, NavigationScreen.class);
	}
	
	@Override
	protected void updateUI(){
		// Reach stays 0 for a foreign sector; only in the own sector is it computed from the
		// installed hyperdrive distance and the SPACETECH level.
		float maxDistance = 0;
		if(NavigationSystem.getStar().getSector() == GalaxyNavigationSystem.getRequestedSector()){
			int hyperdriveDistance = InventoryHolder.getHyperdriveDistance();
			int spacetechLevel = TalentsHolder.getTalentLevel("SPACETECH");
			maxDistance = TriGalaxyUtil.calcMaxHyperdriveDistance(
					spacetechLevel, hyperdriveDistance);
		}
		
		
		
		TextView tv = (TextView) activity.findViewById(R.id.sectorNameLabel);
		// Sector names are string resources looked up by name, e.g. requested sector 3 gives the
		// key sector_name_3.
		String sectorIdentifier = "sector_name_"+GalaxyNavigationSystem.getRequestedSector();
		tv.setText(this.getString(sectorIdentifier));	
		
		sectormapView.setMaxDistance(maxDistance);
		sectormapView.setStars(GalaxyNavigationSystem.getStars(GalaxyNavigationSystem.getRequestedSector()));
		int currentSector = NavigationSystem.getStar().getSector();
		sectormapView.setCurrentStar(NavigationSystem.getStar(), currentSector);
		
		// Forces the custom view to redraw with the new stars, reach and current star.
		sectormapView.invalidate();
	}	
	
	@Override
	public void onClick(View v) {
		// The map view has this listener only in the own sector, so a map click always means a
		// star selection and returns early. A switch-sector click falls through to super.onClick
		// as well.
		if(v.getId() == R.id.switchSector) {
			showSwitchSectorConfirm();
		}else if(v == sectormapView){
			StarmapEntry s = sectormapView.getTouchedStar();
			showStarDetailDialog(s);
			return;
		}
		super.onClick(v);
	}
	
	/**
	 * Confirming the dialog runs switchSector and then closes the dialog.
	 */
	private void showSwitchSectorConfirm() {
		final SwitchSectorConfirmDialog dialog = (SwitchSectorConfirmDialog) instantiateDialog(SwitchSectorConfirmDialog.class);
		dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchSector();
				dialog.dismiss();
			}}
		);

		dialog.init();
		
	}

	private void switchSector() {
		
		// A sector jump needs at least one ENERGYCELL in the inventory; with none, only an info
		// message is shown and no request is sent.
		if(InventoryHolder.countItemsOfType("ENERGYCELL") < 1){
			int stringId = R.string.transport_to_sector_needs_energycell;
			showInfoUsingHandler(stringId, R.drawable.item_energycell, 0, 0, "");
		}else{
			// Token and sector are captured as finals here so the background runnable works with
			// the values from the moment of confirmation.
			final String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());	
			final int sector = GalaxyNavigationSystem.getRequestedSector();
			String travelHint = getString(R.string.travelhint);
			String sectorName = getString("sector_name_"+sector);
			// $n in the travel hint is replaced by the localized sector name, e.g. for sector 2 by
			// the text of sector_name_2.
			travelHint = StringUtils.replace(travelHint, "$n", sectorName);
			
			// Full-screen translucent dialog, with the root fading in and the image zooming out,
			// that covers the screen during the transfer; the background task below dismisses it.
			final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.dlg_travel_sector);
			activity.setTypefaceByTag(dialog.findViewById(R.id.root));			
			TextView text = (TextView) dialog.findViewById(R.id.travelhint);
			text.setText(travelHint);
			
			setTextColorRecursive(dialog.findViewById(R.id.root), UIManager.getTintColor());
			View v = dialog.findViewById(R.id.root);
			Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
			v.startAnimation(animation);
			v = dialog.findViewById(R.id.image);
			animation = AnimationUtils.loadAnimation(activity,
					R.anim.zoom_fade_out);
			v.startAnimation(animation);
			dialog.show();
			if(isSoundOn())activity.startSound(R.raw.trigalaxy_wormhole);		
			
			
			
			// The web service call runs off the UI thread. On success the position is refreshed
			// and the inventory reset before the cockpit opens 5000 ms later, leaving the travel
			// dialog on screen meanwhile. On failure the dialog is dismissed at once.
			executeInBackground(new Runnable(){

				@Override
				public void run() {
					boolean result;
					// Logging the star system ID before and after the call lets a move be traced
					// in the log.
					log.info("User is still in system {}", UserCharacterHolder.get().getPosition().getStarSystemId());
					try {
						result = naviWS.switchSector(loginToken, sector);
					} catch (ConnectivityException e) {
						log.error("Switching sectors failed!", e);
						result = false;
					}
					
					if(!result){
						log.error("Switching sectors failed!");
						showInfoUsingHandler(R.string.transport_to_sector_failed, R.drawable.cancel, 0, 0, "");
						// Dismissal is posted to the handler instead of being done on this
						// background thread.
						handler.post(new Runnable(){

							@Override
							public void run() {
								dialog.dismiss();
							}
						});
					}else{
						NavigationSystem.updateCurrentPosition();
						InventoryHolder.reset();
						log.info("User is now in system {}", UserCharacterHolder.get().getPosition().getStarSystemId());
						handler.postDelayed(new Runnable(){

							@Override
							public void run() {
								dialog.dismiss();
								instantiateScreen(CockpitScreen.class, null);
							}
							
						}, 5000);
					}
					
				}});
			
	


		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false leaves the touch unconsumed, so the view's own touch handling and the
		// click listener still run.
		return false;
	}


	/**
	 * Offers the selected star as hyperdrive target with three actions: normal flight, turbo
	 * flight, and a disabled-turbo button that only shows a message about missing XL energy cells.
	 */
	private void showStarDetailDialog(final StarmapEntry s){
		final HyperdriveTargetDialog dlg = (HyperdriveTargetDialog) instantiateDialog(HyperdriveTargetDialog.class);
		
		dlg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				startHyperspaceFlight( s.getId(), false);
			}
		});
		
		dlg.setOnClickListenerTurbo(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				startHyperspaceFlight(s.getId(), true);
			}
		});		
		
		dlg.setOnClickListenerTurboDisabled(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoUsingHandler(R.string.info_no_xl_energycells, 0, 0, 0, "");
			}
		});			
		
		dlg.setObject(s.getId());
	}
	
	
	/**
	 * Runs travelThroughHyperspace in the background with -1 as second argument. Only after it
	 * returns does the handler switch to the hyperspace screen, 1 ms later.
	 */
	protected void startHyperspaceFlight(final int id, final boolean turbo) {
		executeInBackground(new Runnable(){

			@Override
			public void run() {
				NavigationSystem.travelThroughHyperspace(id, -1, turbo);
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						showHyperspace();
					}},1);
			}});		
	}
	
	

	private void showHyperspace() {
		instantiateScreen(HyperspaceScreen.class).fadeIn();
	}
	
}
