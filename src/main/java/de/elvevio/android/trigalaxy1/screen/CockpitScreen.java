/*
 * Builds the cockpit view of the player's ship. The constructor picks a layout from the ship type,
 * tints and wires the navigation buttons, then asks the navigation system for the surroundings
 * asynchronously. When they arrive it calls updateUI, but only if the screen is still active.
 * updateUI shows either the orbited celestial body or the system's star, binds that image to a
 * details dialog and decides whether, and to which screen, the disembark button leads. It also
 * announces arrival at a new location, warns about low impulse drive charge and picks the
 * starfield background from the galactic sector.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.NewsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.ObjectDetailDialog;
import de.elvevio.android.trigalaxy1.dialog.StarDetailDialog;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.ui.CelestialBodyVisualizer;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CockpitScreen extends Screen {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	private ImageView buttonDisembark = null;
	
	/**
	 * Ship type lowercased with hyphens turned into underscores; it selects the layout and also
	 * forms the cockpit image name.
	 */
	private String cockpitType = "";
	
	
	public CockpitScreen(final MultiScreenActivity activity) {
		super(activity);
		// Example: ship type "RUN-DOWN-BARGE" becomes "run_down_barge", which selects the barge
		// layout and later the image "cockpit_run_down_barge_1".
		cockpitType = gameEngine.getShipType().toLowerCase().replace("-", "_");
		if ("run_down_barge".equalsIgnoreCase(cockpitType)) {
			setup(R.layout.cockpit_run_down_barge);
		} else {
			setup(R.layout.cockpit);
		}
		layoutCockpit();
		// Runs after layoutCockpit, so the tint covers every text view under the content view that
		// the chosen layout put there.
		setTextColorRecursive(activity.findViewById(R.id.content), UIManager.getTintColor());
		startWaitDialogCountdown();
		// The callback checks isScreenActive so a screen the user has already left is not redrawn,
		// but it cancels the wait dialog countdown in every case.
		NavigationSystem.obtainEnvironmentAsync(new Handler() {
			public void handleMessage(Message msg) {
				if (isScreenActive()) {
					updateUI();
				}
				cancelWaitDialogCountdown();
			}
		});
		// Going back from the cockpit leads to the start menu.
		setLastScreen(StartMenuScreen.class);
	}
	
	private void layoutCockpit() {
		fillImageView(R.id.cockpit, "cockpit_" + cockpitType + "_1");
		int tintColor = UIManager.getTintColor();
		
		ImageView storage = (ImageView)activity.findViewById(R.id.storage);
		// Each button icon is multiplied with the UI tint colour, so white parts take the tint and
		// dark parts stay dark.
		storage.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		ImageView exit = (ImageView)activity.findViewById(R.id.exit);
		exit.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);		
		ImageView quests = (ImageView)activity.findViewById(R.id.quests);
		quests.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		ImageView news = (ImageView)activity.findViewById(R.id.news);
		news.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		ImageView navi = (ImageView)activity.findViewById(R.id.navi);
		navi.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		ImageView ship = (ImageView)activity.findViewById(R.id.ship);
		ship.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

		// Kept in a field because updateUI later enables, recolours and rebinds this button
		// depending on the current position.
		buttonDisembark = (ImageView)activity.findViewById(R.id.disembark);
		buttonDisembark.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		
		// The news button pulses only while there are unread news.
		if (NewsHolder.hasNewNews()) {
			Animation a = AnimationUtils.loadAnimation(activity, R.anim.pump_size);
			news.startAnimation(a);
		}
		
		bindClickToScreenWithFade(navi, NavigationScreen.class);
		bindClickToScreenWithFade(storage, StorageScreen.class);
		bindClickToScreenWithFade(news, NewsScreen.class);
		bindClickToScreenWithFade(quests, QuestsScreen.class);
		bindClickToScreenWithFade(ship, ShipScreen.class);
		// Exit goes back to the previous screen rather than to a fixed screen class.
		bindClickToBackWithFade(R.id.exit);
	}
	
	@Override
	protected void updateUI() {
		super.updateUI();
		// A body id of -1 means the ship is flying between objects; any other value is matched
		// against the bodies of the current system.
		int celBodyId = UserCharacterHolder.get().getPosition().getCelestialBodyId();
		Log.d("TriGalaxy", "user position is: star " + UserCharacterHolder.get().getPosition().getStarSystemId() + ", celBodyId " + celBodyId + ", regionIndex " + UserCharacterHolder.get().getPosition().getRegionIndex());
		if (celBodyId!=-1) {
			// orbitting around an object			
			for (final CelestialBody b : NavigationSystem.getSystem()) {
				// Only the first body with a matching id is shown. If none matches, the image and
				// the disembark button keep their previous state.
				if (b.getId()==celBodyId) {
					ImageView iv = ((ImageView)activity.findViewById(R.id.image));
					iv.setImageDrawable(CelestialBodyVisualizer.getDrawable(b));
					// bind click listener to show details dialog
					activity.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							// A new dialog is created on each click on the body image.
							final ObjectDetailDialog dlg = (ObjectDetailDialog) instantiateDialog(ObjectDetailDialog.class);
							dlg.setOnEnterListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Only the enter button acts. The type is read from
									// NavigationSystem's current body, not from the loop variable.
									// Types other than WRECK, STATION and WORMHOLE leave the
									// dialog open.
									if (v.getId()==R.id.enter) {
										// enter selected object
										CelestialBody b = NavigationSystem.getCurrentCelestialBody();
										if ("WRECK".equals(b.getType())) {
											instantiateScreen(WreckScreen.class);
											dlg.dismiss();
										}
										if ("STATION".equals(b.getType())) {
											instantiateScreen(HangarScreen.class);
											dlg.dismiss();
										}
										if ("WORMHOLE".equals(b.getType())) {
											enterWormhole(b);
											dlg.dismiss();
										}
									}
								}
							});
							// The listener is registered before the dialog receives the star and
							// the orbited body id.
							dlg.setObject(NavigationSystem.getStar(), celBodyId);							
						}
					});
					Animation a = CelestialBodyVisualizer.getAnimation(b);
					if (a!=null) {
						iv.startAnimation(a);
					}
					ViewGroup.LayoutParams lp = iv.getLayoutParams();
					// resize
					int size = adjustSize(CelestialBodyVisualizer.getPixelSize(b));
					lp.width = size;
					lp.height = size;
					iv.setLayoutParams(lp);
					
					// An enabled button is only rebound for the listed types and planet subtypes,
					// compared case-insensitively. Any other accessible body keeps whatever
					// binding the button already had.
					boolean mayDisembark = CelestialBodyVisualizer.mayDisembark(b);
					buttonDisembark.setEnabled(mayDisembark);					
					if (mayDisembark) {
						// object is accessible, so bind the disembark button to its screen
						if ("STATION".equals(b.getType())) {
							bindClickToScreenWithFade(buttonDisembark, HangarScreen.class);
						}
						if ("ASTEROID".equals(b.getType())) {
							bindClickToScreenWithFade(buttonDisembark, AsteroidScreen.class);
						}
						if ("PLANET".equals(b.getType())) {
							if ("ROCK".equalsIgnoreCase(b.getSubtype())) {
								bindClickToScreenWithFade(buttonDisembark, RockyPlanetScreen.class);
							}
							if ("M".equalsIgnoreCase(b.getSubtype())) {
								bindClickToScreenWithFade(buttonDisembark, ClassMPlanetScreen.class);
							}
							if ("WATER".equalsIgnoreCase(b.getSubtype())) {
								bindClickToScreenWithFade(buttonDisembark, WaterPlanetScreen.class);
							}
							if ("ICE".equalsIgnoreCase(b.getSubtype())) {
								bindClickToScreenWithFade(buttonDisembark, IcePlanetScreen.class);
							}
							if ("DESERT".equalsIgnoreCase(b.getSubtype())) {
								bindClickToScreenWithFade(buttonDisembark, DesertPlanetScreen.class);
							}
						}
						if ("WRECK".equals(b.getType())) {
							bindClickToScreenWithFade(buttonDisembark, WreckScreen.class);
						}
						
					} else {
						// not accessible, so color the disembark button
						buttonDisembark.setColorFilter(activity.getResources().getColor(R.color.blacka), PorterDuff.Mode.MULTIPLY);
					}
					// Stops at the first matching body, so duplicate ids never overwrite the image
					// a second time.
					break;
				}
			}
		} else {
			// flying between objects, so show the sun
			ImageView iv = ((ImageView)activity.findViewById(R.id.image));
			// The star image depends only on its classification.
			iv.setImageDrawable(StarVisualizer.getDrawable(NavigationSystem.getStar().getClassification()));
			// bind click listener to show details dialog
			activity.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					final StarDetailDialog dlg = (StarDetailDialog) instantiateDialog(StarDetailDialog.class);
					dlg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (v.getId()==R.id.deposit_waste) {
								// Waste dumping runs off the UI thread, and the dialog closes
								// right after it starts.
								executeInBackground(dumpWasteRunnable);
								dlg.dismiss();
							}
						}
					});
					dlg.setObject(NavigationSystem.getStar().getId());							
				}
			});
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			// The star's base size is scaled by the display scale and rounded. For example, 100 px
			// at scale 1.5 gives 150 px.
			int size = Math.round(StarVisualizer.getPixelSize(NavigationSystem.getStar().getClassification()) * activity.getScale());
			lp.width = size;
			lp.height = size;
			iv.setLayoutParams(lp);
			// Nobody can disembark onto a star, so the button is always disabled and darkened in
			// this branch.
			buttonDisembark.setEnabled(false);
			// not accessible, so color the disembark button
			buttonDisembark.setColorFilter(activity.getResources().getColor(R.color.blacka), PorterDuff.Mode.MULTIPLY);
		}
		
		if (NavigationSystem.arrivedAtNewLocation()) {
			// The first message shows only the name of the new location.
			showInfoUsingHandler(0, 0, 0, 0, NavigationSystem.getCurrentLocationName().toString());
			
			Item drive = InventoryHolder.getImpulseDrive();
			// A charge of 10 or less on arrival adds a warning that carries the drive's icon,
			// charge and name.
			if (drive.getCharge()<11) {
				showInfoUsingHandler(R.string.warning_charge_low, ItemVisualizer.getDrawableId(drive.getType()), drive.getCharge(), 0, ItemVisualizer.getName(drive.getType(), ""));
			}
		}

		// show the star field		
		ImageView starfield = (ImageView)activity.findViewById(R.id.starfield);
		// The star's coordinates map to a sector id that names the background. For example, sector
		// 3 loads "bg_stars_sector3".
		int sector = TriGalaxyUtil.determineGalacticSectorId(NavigationSystem.getStar().getCoord());
		starfield.setImageDrawable(getDrawable("bg_stars_sector" + String.valueOf(sector)));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Besides the base handling, a click on disembark calls enterWormhole with the current
		// celestial body.
		if (v.getId()==R.id.disembark) {
			enterWormhole(NavigationSystem.getCurrentCelestialBody());
		}
	}
	
	@Override
	public boolean back() {
		// Delegates unchanged to the base back navigation.
		return super.back();
	}
	
}
