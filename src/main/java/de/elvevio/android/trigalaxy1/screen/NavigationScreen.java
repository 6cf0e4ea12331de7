/*
 * Shows the current star system as a horizontal strip: the star first, then each celestial body
 * from NavigationSystem.getSystem(), each drawn at its visualizer size times the activity scale.
 * The constructor starts an async environment load, and its handler builds the strip and clears
 * the loading indicators. Tapping a body opens a detail dialog. Its travel button shows a ship
 * dialog with a countdown, runs NavigationSystem.travelTo on a background thread, and then returns
 * to the cockpit after the travel delay. After layout, the strip scrolls to the player's body by
 * scaling a computed pixel offset to the real container width.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.DismissDialogAfterEndAnimationListener;
import de.elvevio.android.trigalaxy1.DisplayCountdownRunnable;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.adapter.MerchantAppImageAdapter;
import de.elvevio.android.trigalaxy1.dialog.MerchantAppDialog;
import de.elvevio.android.trigalaxy1.dialog.ObjectDetailDialog;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.ui.CelestialBodyVisualizer;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.view.AnimatedStarfieldView;
import de.elvevio.android.trigalaxy1.view.FillingProgressBar;
import de.elvevio.android.trigalaxy1.view.LocationMarkerView;
import de.elvevio.android.trigalaxy1.view.OrbitView;

public class NavigationScreen extends HeaderFooterScreen {

	public NavigationScreen(MultiScreenActivity context) {
		super(context);
		setup(R.layout.navigation);
		setLastScreen(CockpitScreen.class);
		
		// The wait countdown starts before the async request and is cancelled in the handler, only
		// after the UI has been built.
		startWaitDialogCountdown();
		// A no-argument Handler binds to the current thread's looper, so handleMessage and its
		// view changes run on the thread that built this screen. The message content is ignored.
		NavigationSystem.obtainEnvironmentAsync(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				NavigationScreen.this.updateUI();
				NavigationScreen.this.loadingDone();
				NavigationScreen.this.cancelWaitDialogCountdown();
			}
		});
	}
	
	protected void loadingDone() {
		// findViewById gives null when the layout has no such view; in that case nothing is
		// hidden.
		ProgressBar pb = (ProgressBar) activity.findViewById(R.id.loadingProgress);
		if (pb!=null) { 
			pb.setEnabled(false);
			pb.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		// A value of -1 means the player is at the star itself: the star's marker shows for -1,
		// and its quest check passes -1 as the body id.
		int celBodyId = UserCharacterHolder.get().getPosition().getCelestialBodyId();
		
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		// The container is emptied first, so calling updateUI again rebuilds the strip rather than
		// appending a second copy.
		container.removeAllViews();
		
		FrameLayout item;
		// star
		item = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.item_navigation, null);
		setTextColorRecursive(item, UIManager.getTintColor());
		// For example, a visualizer size of 40 at scale 1.5 gives a 60 px square image.
		int starSize = Math.round(StarVisualizer.getPixelSize(NavigationSystem.getStar().getClassification()) * activity.getScale());
		// The star uses the impulse travel time, while bodies use calcTravelTime from the current
		// body.
		int delay = NavigationSystem.calcImpulseTravelTime(celBodyId);
		// The star is passed -1 as its id, and because that is not 0, fillNavigationItem still
		// makes its image tappable.
		fillNavigationItem(item, StarVisualizer.getName(NavigationSystem.getStar()), StarVisualizer.getDrawable(NavigationSystem.getStar().getClassification()),-1 , starSize,delay);
		ViewGroup.LayoutParams lp;
		lp = new ViewGroup.LayoutParams(getOptItemWidth(starSize),ViewGroup.LayoutParams.MATCH_PARENT);
		item.setLayoutParams(lp);
		LocationMarkerView nv = (LocationMarkerView) item.findViewById(R.id.naviframe);
		nv.setColor(UIManager.getTintColor());
		nv.setVisibility(-1==celBodyId ? View.VISIBLE : View.INVISIBLE);
		
		item.findViewById(R.id.questmarker).setVisibility(QuestsHolder.hasQuestTarget(NavigationSystem.getStar().getId(),-1)?View.VISIBLE : View.INVISIBLE);
		
		container.addView(item);
		
		// scroll sums image sizes of bodies up to and including the current one, excluding the
		// star. totalCalculatedSize adds every body to the star's size.
		int scroll = 0;
		boolean addScroll = true;
		int totalCalculatedSize = starSize;
		// planets
		for(CelestialBody b : NavigationSystem.getSystem()) {
			item = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.item_navigation, null);
			setTextColorRecursive(item, UIManager.getTintColor());
			OrbitView ov = (OrbitView) item.findViewById(R.id.orbit);
			ov.setVisibility(CelestialBodyVisualizer.hasOrbit(b) ? View.VISIBLE : View.INVISIBLE);
			ov.setColor(UIManager.getTintColor());
			
			int size = Math.round(CelestialBodyVisualizer.getPixelSize(b) * activity.getScale());
			delay = NavigationSystem.calcTravelTime(celBodyId, b);
			
			fillNavigationItem(item,CelestialBodyVisualizer.getName(b, StarVisualizer.getName(NavigationSystem.getStar())),CelestialBodyVisualizer.getDrawable(b),b.getId(), size,delay);
			lp = new ViewGroup.LayoutParams(getOptItemWidth(size),ViewGroup.LayoutParams.MATCH_PARENT);
			item.setLayoutParams(lp);
			
			item.findViewById(R.id.questmarker).setVisibility(QuestsHolder.hasQuestTarget(NavigationSystem.getStar().getId(),b.getId())?View.VISIBLE : View.INVISIBLE);
			
			container.addView(item);
			
			nv = (LocationMarkerView) item.findViewById(R.id.naviframe);
			nv.setColor(UIManager.getTintColor());
			nv.setVisibility(b.getId()==celBodyId ? View.VISIBLE : View.INVISIBLE);
			
			// Example: body sizes 30, 50 and 40 with the player at the second body give scroll
			// 30+50=80; the third is skipped once addScroll is false. If no body matches, scroll
			// becomes the sum of all bodies.
			if (celBodyId>-1 && addScroll) {
				scroll+=size;
			}
			if (b.getId()==celBodyId) { 
				addScroll = false;
			}
			totalCalculatedSize+=size;
		}
		
		// Without a hyperdrive the button is bound to this screen's onClick, which shows a warning
		// instead of opening the galaxy map.
		if (InventoryHolder.hasHyperdrive()) {
			bindClickToScreenWithFade(R.id.hyperdrive, GalaxyMap.class);
		} else {
			bindOnClickListener(R.id.hyperdrive);
		}
		
		// The catalogue button appears only when the inventory holds at least one
		// STAR-CATALOGUE-APP item.
		if (InventoryHolder.countItemsOfType("STAR-CATALOGUE-APP")>0) {
			showView(R.id.catalogue);
			bindClickToScreenWithFade(R.id.catalogue, CatalogueScreen.class);
		} else {
			hideView(R.id.catalogue);
		}
		
		// A scroll of 0 (player at the star) leaves the strip at its start.
		if (scroll!=0) {
			final int scrollValue = scroll;
			final int totalCalculatedSizeF = totalCalculatedSize;
			Log.i("TriGalaxy","Try to scroll to "+scroll);
			final HorizontalScrollView scrollview = (HorizontalScrollView) activity.findViewById(R.id.scrollview);
			if (scrollview!=null) {
				// Scrolling waits for a global layout, because the container's real width is
				// unknown until the views are measured.
				ViewTreeObserver vto = scrollview.getViewTreeObserver(); 
				if (vto.isAlive()) {
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				        @Override 
				        public void onGlobalLayout() { 
				        	View c = scrollview.findViewById(R.id.container);
				        	int actualWidth = c.getWidth();
				        	// The computed sizes count image sizes, not item widths, so they are
				        	// rescaled. For a total of 200 and an actual width of 600 the factor
				        	// is 3, and a scroll of 80 becomes 240.
				        	float factor = (float) actualWidth/(float) totalCalculatedSizeF;
				        	int actualScrollTo = Math.round(scrollValue*factor);
				        	scrollview.scrollTo(actualScrollTo, 0);
				        	// Scrolled once; later layouts leave the player's scrolling alone.
				        	scrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				        } 
					});
				}
			}
		}
	
	}
	/**
	 * The result is the larger of twice the image size and a quarter of the display width. For
	 * size 60 on a 1080 px display, that is max(120, 270) = 270.
	 */
	private int getOptItemWidth(int size) {
		return Math.max(size * 2, activity.getDisplayWidth() / 4);
	}

	/**
	 * Sets the item's label and square image. When the merchant app level is positive it fills the
	 * item's grid, and for any id other than 0 it opens a detail dialog on image tap. name,
	 * celBodyId and delay are final because the listeners capture them for a later navigateTo.
	 */
	private void fillNavigationItem(FrameLayout item, final String name, Drawable drawable, final int celBodyId, int size, final int delay) {
		TextView tv = (TextView) item.findViewById(R.id.name);
		activity.setTypefaceByTag(tv);
		tv.setText(name);
		ImageView iv = (ImageView) item.findViewById(R.id.image);
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width=size;
		lp.height=size;
		iv.setLayoutParams(lp);
		iv.setImageDrawable(drawable);
		
		// The grid's item clicks open the same detail dialog, but only with a travel listener; no
		// merchant listener is attached there.
		if (InventoryHolder.GetMerchantAppLevel()>0) {
			// merchant app
			GridView gridview = (GridView) item.findViewById(R.id.gridview);
			gridview.setAdapter(new MerchantAppImageAdapter(activity, celBodyId));
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					final ObjectDetailDialog dlg = (ObjectDetailDialog) instantiateDialog(ObjectDetailDialog.class);
					dlg.setOnTravelListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							// The travel listener closes the dialog for any button. Only the
							// button with id travel goes on to start the journey.
							playButtonAnimThenRun(v, new Runnable() {
								public void run() {
									dlg.dismiss();
									if (v.getId()==R.id.travel) {
										navigateTo(celBodyId,name,delay);
									}
								}
							});
						}
					});
					dlg.setObject(NavigationSystem.getStar(), celBodyId);
				}
			});
		}
		
		// An id of 0 gets no tap listener, so that item's image does nothing when tapped.
		if (celBodyId!=0) {
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					
					final ObjectDetailDialog dlg = (ObjectDetailDialog) instantiateDialog(ObjectDetailDialog.class);
					if (dlg!=null) {
						dlg.setOnTravelListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								playButtonAnimThenRun(v, new Runnable() {
									public void run() {
										dlg.dismiss();
										if (v.getId()==R.id.travel) {
											navigateTo(celBodyId,name,delay);
										}
										
									}
								});
								
							}
						});
						
						dlg.setOnMerchantListener(new View.OnClickListener() {
							
							@Override
							public void onClick(final View v) {
								playButtonAnimThenRun(v, new Runnable() {
									public void run() {
										if (v.getId()==R.id.merchantapp) {
											// The detail dialog is hidden rather than dismissed,
											// so the merchant dialog's back button can show it
											// again.
											dlg.hide();
											final MerchantAppDialog mdg = (MerchantAppDialog) NavigationScreen.this.instantiateDialog(MerchantAppDialog.class);
											mdg.setOnBackListener(new View.OnClickListener() {
												
												@Override
												public void onClick(final View v) {
													playButtonAnimThenRun(v, new Runnable() {
														public void run() {
															mdg.dismiss();
															dlg.show();
														}
													});
												}
											});
											mdg.setObject(NavigationSystem.getStar(),celBodyId);
										}
									}
								});
							}
						});
						
						// setObject comes after both listeners are attached to the dialog.
						dlg.setObject(NavigationSystem.getStar(),celBodyId);
					}
				}
			});
			
		}

	}

	/**
	 * The Handler is created on the calling thread. travelTo runs on the travel thread, and the
	 * cockpit switch is posted delay ms after travelTo returns, roughly 100 ms after the dialog's
	 * fade-out starts.
	 */
	private void navigateTo(final int celBodyId, String targetName, final int delay) {
		final Handler h = new Handler();
		executeInBackgroundShowingShip(targetName,new Runnable() {
			
			@Override
			public void run() {
				NavigationSystem.travelTo(UserCharacterHolder.get().getPosition().getStarSystemId(), celBodyId,-1);
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						returnToCockpit();		
					}
				}, delay);
			}
		},delay);
	}

	private void returnToCockpit() {
		instantiateScreen(CockpitScreen.class);
		lastScreen = null;
	}

	@Override
	protected void onVanish() {
		// Item views are removed before the superclass tears the screen down.
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		container.removeAllViews();
		super.onVanish();
	}
	
	protected void executeInBackgroundShowingShip(String targetName, final Runnable runnable, final int delay) {

		final Handler h = new Handler();
		final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dlg_travel_local);
		activity.setTypefaceByTag(dialog.findViewById(R.id.root));
		TextView text = (TextView) dialog.findViewById(R.id.travelhint);
		// The placeholder "$n" in the hint string is replaced by the destination name.
		text.setText(getString(R.string.travelhint).replace("$n", targetName));
		
		setTextColorRecursive(dialog.findViewById(R.id.root),UIManager.getTintColor());
		
		ImageView iv = (ImageView) dialog.findViewById(R.id.ship);
		iv.setImageResource(ItemVisualizer.getDrawableId(gameEngine.getShipItem().getType()));
		
		// The barge type is matched ignoring case, while the glider suffix is case-sensitive.
		// Other ship types get no animation.
		if ("RUN-DOWN-BARGE".equalsIgnoreCase(gameEngine.getShipItem().getType())) {
			iv.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slinger));
		} else if (gameEngine.getShipItem().getType().endsWith("-GLIDER")) {
			iv.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slowslinger));
		}

		Item drive = InventoryHolder.getImpulseDrive();
		int charge = drive.getCharge();

		FillingProgressBar bar = (FillingProgressBar) dialog.findViewById(R.id.charge);
		// The bar compares the impulse drive's current charge with the default charge for that
		// drive type.
		fillChargeBar(charge, gameEngine.getDefaultCharge(drive.getType()), bar);
		
		TextView hint = (TextView) dialog.findViewById(R.id.hint);
		hint.setText(HintGenerator.generateHint(true));

		View rootView = dialog.findViewById(R.id.root);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		rootView.startAnimation(animation);
		
		final AnimatedStarfieldView asv = (AnimatedStarfieldView) dialog.findViewById(R.id.starfield);
		asv.setMovementMethod(AnimatedStarfieldView.MovementMethod.MOVEMENT_LB_TO_RT);
		
		// Integer division drops the remainder, so 4500 ms gives 4 seconds.
		int countdownSec = delay / 1000;

		dialog.show();

		// The travel thread starts only after the dialog is showing.
		Thread t = createTravelThread(runnable, dialog, h,  delay);
		t.start();

		// For countdownSec 4, this posts 3, 2 and 1 at 1 s, 2 s and 3 s; a delay under 2000 ms
		// posts nothing.
		for (int i = 1; i < countdownSec; i++) {
			h.postDelayed(
					new DisplayCountdownRunnable(countdownSec - i,(TextView) dialog.findViewById(R.id.countdown)), i * 1000);
		}
	}

	private Thread createTravelThread(final Runnable runnable,
			final Dialog dialog, final Handler h,final int delay) {
		// The runnable runs on the new thread, while the fade-out is posted through h, so it runs
		// on the thread that created h.
		Thread t = new Thread(new Runnable() {
			public void run() {
				runnable.run();
				// fade out and dismiss the travel dialog shortly before the delay ends
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The fade runs only while the dialog still has a window and window
						// manager; any exception while animating is logged rather than thrown.
						if (dialog.getWindow()!=null && dialog.getWindow().getWindowManager()!=null) {
							try {
								Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
								dialog.findViewById(R.id.root).startAnimation(animation);
								// The dialog is dismissed only after the fade-out animation ends.
								animation.setAnimationListener(new DismissDialogAfterEndAnimationListener(dialog));
							} catch (Exception e)	{
								Log.w("DialogTools", "Exception during progress dialog: "+e.getLocalizedMessage());
							}
						}
					}
				},delay-100);
				
			}
		});
		return t;
	}
	
	@Override
	public void onClick(View v) {
		// This reaches the warning only through the fallback binding made in updateUI when no
		// hyperdrive is present.
		if (v.getId()==R.id.hyperdrive && !InventoryHolder.hasHyperdrive()) {
			showInfoUsingHandler(R.string.warning_no_hyperdrive, 0,0,0,"");
		} else {
			super.onClick(v);
		}
	}

}
