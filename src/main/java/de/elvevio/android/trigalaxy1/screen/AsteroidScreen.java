/*
 * Runs the asteroid location screen, where the player can use and recharge the first
 * MINING-EQUIPMENT item in the inventory. The constructor shows or hides the mining controls, the
 * charge bar and the recharge button depending on whether that item exists, shows the location
 * name and starts a starfield drifting in a random direction. Tapping the equipment checks the
 * MECHANICS talent and the item's charge, then plays a drill sound and an animation. When the
 * animation ends, activateMiningEquipment runs through executeInBackgroundShowingWaitDialog. The
 * blocked flag keeps a second tap from starting another run until the current one finishes.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.elvevio.android.trigalaxy1.EventHandler;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.SimpleAnimationListener;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.view.AnimatedStarfieldView;
import de.elvevio.android.trigalaxy1.view.FillingProgressBar;

import java.util.Random;

public class AsteroidScreen extends Screen {
	/**
	 * Set on the first accepted tap and cleared on each early exit and at the end of
	 * activateMiningEquipment.
	 */
	private boolean blocked;
	private boolean miningAvailable =false;
	private Random rnd = new Random();
	
	/**
	 * sendEmptyMessage(0) leaves arg1 at 0, so that message reaches updateCharge; any message with
	 * a non-zero arg1 is ignored.
	 */
	protected Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1==0) {
				updateCharge();
			}
		};
	};

	
	public AsteroidScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.asteroid);
		setLastScreen(CockpitScreen.class);

        View back = activity.findViewById(R.id.backtoship);
        if (null!=back) {
        	back.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pump_size));
        	bindClickToBackWithFade(R.id.backtoship);
        }
	
        // Captured once here, so the recharge button keeps acting on this item object for the life
        // of the screen.
        final Item miningItem = InventoryHolder.getFirstItemOfType("MINING-EQUIPMENT");
        if (miningItem != null) {
	        bindClickToBackgroundRunnable(R.id.rechargeButton, new Runnable() {
				
				@Override
				public void run() {
					if (rechargeItem(miningItem)) {
						EventHandler.pullAndHandleEvents(messageVisualizingHandler);
						// Resetting the inventory before the refresh message makes updateCharge
						// read the item again and show its new charge.
						InventoryHolder.reset();
						if (null!=refreshHandler) refreshHandler.sendEmptyMessage(0);
						showInfoUsingHandler(R.string.info_item_recharged, R.drawable.icon, 1, 0, ItemVisualizer.getName(miningItem.getType(), miningItem.getName())); 
					}
					else {
						showInfoUsingHandler(R.string.warning_could_not_activate, R.drawable.icon, 1, 0, ItemVisualizer.getName(miningItem.getType(), miningItem.getName())); 
					}
				}
	        });
        }
        else {
        	// With no mining item there is nothing to recharge, so the footer holding the button
        	// is hidden.
        	hideView(R.id.footer_r);
        }
        fillTextView(R.id.location, NavigationSystem.getCurrentLocationName().toString());
        updateCharge();
        showInfoUsingHandler(0, 0, 0, 0, NavigationSystem.getCurrentLocationName().toString());
        
        // Decides whether the equipment image and charge bar are shown, and whether a click
        // listener is bound to the equipment at all.
        miningAvailable = miningItem != null;
        if (miningAvailable) {
        	showView(R.id.mining_equipment);
        	showView(R.id.charge);
        	bindOnClickListener(R.id.mining_equipment);
        }
        else {
        	hideView(R.id.mining_equipment);
        	hideView(R.id.charge);
        }
        
		AnimatedStarfieldView starfield = (AnimatedStarfieldView)activity.findViewById(R.id.starfield);
		starfield.setMaxStars(100);
		AnimatedStarfieldView.MovementMethod[] mm = new AnimatedStarfieldView.MovementMethod[] {
			AnimatedStarfieldView.MovementMethod.MOVEMENT_T_TO_B,
			AnimatedStarfieldView.MovementMethod.MOVEMENT_B_TO_T,
			AnimatedStarfieldView.MovementMethod.MOVEMENT_R_TO_L,
			AnimatedStarfieldView.MovementMethod.MOVEMENT_L_TO_R
		};
		// Picks one of the four directions at random, so each visit moves the stars differently.
		starfield.setMovementMethod(mm[rnd.nextInt(mm.length)]);
		starfield.setMoving(true);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()== R.id.mining_equipment) {
			if (blocked) return;
			blocked = true;
			if (TalentsHolder.doesUserHaveTalentStatus("MECHANICS", 2)) {
				Item equipment = InventoryHolder.getFirstItemOfType("MINING-EQUIPMENT");
				// A charge of 0 or less stops the run before any sound or animation and asks for
				// an energy cell instead.
				if (equipment.getCharge()<=0) {
					showInfoUsingHandler(R.string.warning_need_item, R.drawable.item_energycell,1,0, getString(R.string.item_energycell)); 
					blocked=false;
				}
				else {
					if (isSoundOn()) {
						activity.startSound(R.raw.trigalaxy_drill);
					}
					
					Animation anim = activity.startAnimation(R.id.mining_equipment, R.anim.pump_vsize);
					anim.setAnimationListener(new SimpleAnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							super.onAnimationEnd(animation);
							
							// Starts the activation only after the pump animation has finished.
							// The drill sound is stopped right after this work is queued, not when
							// it completes.
							executeInBackgroundShowingWaitDialog(new Runnable() {
								
								@Override
								public void run() {
									activateMiningEquipment();
								}
							});
							if (isSoundOn()) {
								activity.stopSound(R.raw.trigalaxy_drill);
							}
						}
					});
				}
			}
			else {
				showInfoUsingHandler(R.string.warning_need_talent, R.drawable.talent_mechanics_2,2,0,getString(R.string.talent_mechanics)); 
				blocked=false;
			}
		}
	}

	/**
	 * Measures the inventory size before and after activating the item to tell whether mining
	 * yielded anything. For example, if there are 12 entries before and still 12 after, the
	 * "empty" notice is shown. On success it handles pending events, updates the inventory and
	 * posts updateCharge to the handler. Any growth in size stays silent.
	 */
	protected void activateMiningEquipment () {
		int sizeBefore = InventoryHolder.getTotalSize();
		if (activateItem(InventoryHolder.getFirstItemOfType("MINING-EQUIPMENT"))) {
			EventHandler.pullAndHandleEvents(messageVisualizingHandler);
			InventoryHolder.update();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					updateCharge();
				}
			});
			if (InventoryHolder.getTotalSize()<=sizeBefore) {
				showInfoUsingHandler(R.string.empty, R.drawable.item_mining_equipment,0,0,""); 
			}
		}
		else {
			showInfoUsingHandler(R.string.warning_could_not_activate, R.drawable.item_mining_equipment,0,0,""); 
		}
		// Reached on both branches, so another tap is accepted whatever the outcome.
		blocked=false;
	}

	/**
	 * Does nothing without a mining item; otherwise it fills the bar with the item's charge
	 * measured against the game engine's default charge for that type.
	 */
	protected void updateCharge() {
		Item equipment = InventoryHolder.getFirstItemOfType("MINING-EQUIPMENT");
		if (equipment!=null) {
			fillChargeBar(equipment.getCharge(), gameEngine.getDefaultCharge("MINING-EQUIPMENT"), (FillingProgressBar)activity.findViewById(R.id.charge));
		}
	}
}
