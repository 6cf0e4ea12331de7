/*
 * Runs the hyperspace screen while a jump is in progress. A Handler wakes every second while a
 * hyperspace target is set. Each wake refreshes the remaining time, the hyperdrive charge bar and,
 * every 30 wakes, a fading hint. Once the target is cleared it switches back to the cockpit
 * screen.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.view.FillingProgressBar;

/**
 * The screen that is used while in hyperspace
 */
public class HyperspaceScreen extends Screen {

	protected static final long HYPERSPACE_CHECK_INTERVAL_MS = 1 * 1000;
	/**
	 * Starts at 0, so the first update already fades in a hint.
	 */
	private int hintCountdown ;

	public HyperspaceScreen(MultiScreenActivity c) {
		super(c);
		int layoutId = R.layout.hyperspace;
		setup(layoutId);
		
		setTextColorRecursive(activity.findViewById(R.id.root), UIManager.getTintColor());

        // No previous screen is recorded for hyperspace.
        setLastScreen(null);
        
        // Field initializers run before the constructor body, so regularCheck is already created
        // here.
        NavigationSystem.obtainEnvironmentAsync(regularCheck );
    }

	/**
	 * triggers regular updates and generates / displays hints to be shown when in deep space
	 */
	private Handler regularCheck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A target of 0 means the jump is over. Only while it is non-zero does the handler
			// reschedule itself, so the checks stop at arrival.
			if (NavigationSystem.getHyperspaceTarget() != 0) {
				updateUI();
				regularCheck.sendEmptyMessageDelayed(0, HYPERSPACE_CHECK_INTERVAL_MS);
			} else {
				returnToCockpit();
			}
		};
	};
	
	/**
	 * update UI
	 */
	@Override
	protected void updateUI() {
		((TextView) activity.findViewById(R.id.travelhint)).setText(R.string.hyperdrive);
		
		hintCountdown--;
		if(hintCountdown<=0){
			final TextView hint = (TextView) activity.findViewById(R.id.hint);

			// Fades the old hint out first; the new text is set and faded in only once the
			// fade-out animation has finished.
			playAnimThenRun(hint, R.anim.fade_out, new Runnable(){

				@Override
				public void run() {
					hint.setText(HintGenerator.generateHint(true));
					startAnimation(R.id.hint,R.anim.fade_in);
				}});
			// At one update per second from regularCheck, a new hint appears about every 30
			// seconds.
			hintCountdown = 30;
		}
		
		
		TextView text = (TextView) activity.findViewById(R.id.countdown);
		text.setText(Integer.toString(NavigationSystem.getHyperspaceRemainingSeconds()));
		
		 final String hyperdrive = NavigationSystem.getMyHyperDriveItemType();

	        // With no hyperdrive type known, the charge bar is left unchanged.
	        if (!TextUtils.isEmpty(hyperdrive)) {
				Item driveItem = InventoryHolder.getFirstItemOfType(hyperdrive);
	        	fillChargeBar(driveItem.getCharge(),
	        			gameEngine.getDefaultCharge(hyperdrive),
		                (FillingProgressBar) activity.findViewById(R.id.charge));
	        }
	}

	/**
	 * after arrival - return to cockpit screen
	 */
	private void returnToCockpit() {
		Log.d("TriGalaxy", "return to cockpit");
		instantiateScreen(CockpitScreen.class);
		// Cleared after switching, so this screen is not kept as the place to go back to.
		lastScreen = null;
	}
}
