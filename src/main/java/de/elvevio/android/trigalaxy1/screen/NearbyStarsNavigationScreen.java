/*
 * Shows a 3D star map whose camera runs in one of two modes, switched by the lock button.
 * Unlocked, orientation sensor readings are filtered by size of change and by time gap, stored in
 * azimuth and polar, and applied to the camera by updateUI. Locked, onTouch and move turn drags
 * into camera angles measured from the touch-down point and track the finger's speed. On release,
 * flingRunnable keeps turning the camera through the shared handler with decaying speed. Tapping a
 * star opens a hyperdrive dialog that starts a background flight and then fades in the hyperspace
 * screen.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import de.elvevio.android.trigalaxy1.HiddenSystemsHolder;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.dialog.HyperdriveTargetDialog;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.model.StarmapEntry;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.view.StarmapView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class contains the star navigation screen
 * 
 * unlocked: the orientation sensor turns the camera
 * locked: touch pivots the scene - kinetic scrolling for faster changes
 * 
 */
public class NearbyStarsNavigationScreen extends HeaderFooterScreen implements SensorEventListener, android.view.View.OnClickListener, android.view.View.OnTouchListener {

	/**
	 * Minimum gap between two sensor-driven redraws, 200 ms in the nanoseconds of
	 * SensorEvent.timestamp, compared against differences of those values.
	 */
	private static final long UPDATE_INTERVAL_THRESHOLD = 200 * 1000000L;

	/**
	 * Smallest change in either orientation angle (sensor degrees) that counts as movement; a
	 * reading must also pass the time gap before it is used.
	 */
	private static final float UPDATE_THRESHOLD = 0.8f;

	protected final Logger log=LoggerFactory.getLogger(this.getClass());

	private StarmapView starmapView;

	private SensorManager mSensorManager;

	/**
	 * Created on the constructing thread; the fling steps and the hyperspace hand-off are posted
	 * here, and removeCallbacks only works because every post goes through this same instance.
	 */
	private Handler handler=new Handler();
	
	/**
	 * True: touch drives the camera and sensor events are ignored. False: the sensor drives it.
	 */
	private boolean locked=false;

	/**
	 * Last accepted sensor angle, or one set by centerViewOnStar; updateUI copies it to the camera
	 * theta.
	 */
	private float polar=0;

	/**
	 * Last accepted sensor azimuth, or a star's phi from centerViewOnStar; updateUI copies it to
	 * the camera phi.
	 */
	private float azimuth = 0;

	/**
	 * Sensor timestamp in nanoseconds of the last accepted reading. It starts at 0, so any first
	 * reading whose timestamp exceeds 200 ms passes the time check.
	 */
	protected long lastUpdate=0;

	/**
	 * Camera angles the current drag or fling step is measured from; reset on touch-down and
	 * release, and advanced after every fling step.
	 */
	private float startPhi=0;

	private float startTheta=0;

	/**
	 * Finger position at ACTION_DOWN; move measures its total offset from here.
	 */
	private float startX=0;

	private float startY=0;

	/**
	 * Previous finger position during a drag, used for speed; during a fling, the virtual position
	 * advanced each step.
	 */
	private float lastX=0;

	private float lastY=0;

	/**
	 * Finger speed in pixels per millisecond, from the last two move events; also checked by
	 * onClick to suppress taps while moving.
	 */
	private float flingSpeedX=0;
	private float flingSpeedY=0;
	protected static final float FLINGSPEED_CORRECTION_FACTOR = 1.0f;
	/**
	 * Move events in the first 50 ms after touch-down do not set a fling speed.
	 */
	private static final long MOVE_TIME_THRESHOLD_MS = 50;
	private static final long FLING_DELAY_MS = 50;
	protected static final float FLING_STOP_THRESHOLD = 0.2f;
	/**
	 * Each fling step multiplies both speeds by 0.9, so a 2 px/ms fling falls below the 0.2 stop
	 * threshold after about 22 steps.
	 */
	protected static final float FLING_DECELERATE_FACTOR = 0.9f;

	protected static final long TTL_MS = 6000;

	/**
	 * Event time of the previous move in this gesture; 0 means no move has been seen since
	 * touch-down.
	 */
	private long lastT;

	protected Star star;

	/**
	 * One fling step: advances the virtual position by 50 ms worth of speed, which matches
	 * FLING_DELAY_MS. It converts that offset to angles with the same scale as move. Example:
	 * speed 2 px/ms on a 1000 px wide display gives x+100 and phi−3. It then decelerates and
	 * reposts itself until both speeds are under the threshold.
	 */
	private Runnable flingRunnable = new Runnable() {

		public void run() {
			float x=lastX+50*flingSpeedX*FLINGSPEED_CORRECTION_FACTOR;
			float y=lastY+50*flingSpeedY*FLINGSPEED_CORRECTION_FACTOR;
			
			// x−lastX is exactly 50·flingSpeedX here, so only the speed matters, not where lastX
			// lies; phi falls as the motion goes right.
			float phi = (float) (startPhi - (x-lastX)*2*15.0/activity.getDisplayWidth());
			float theta= (float) (startTheta - (y-lastY)*2*10.0/activity.getDisplayHeight());

			starmapView.setCameraPhi(phi);
			starmapView.setCameraTheta(theta);
			starmapView.invalidate();
			flingSpeedX*=FLING_DECELERATE_FACTOR;
			flingSpeedY*=FLING_DECELERATE_FACTOR;
			// The new angles and position become the base for the next step, so steps add up.
			startPhi=phi;
			startTheta=theta;
			lastX=x;
			lastY=y;
			// Zeroing the speeds ends the fling and lets onClick accept taps again.
			if (Math.abs(flingSpeedX)<FLING_STOP_THRESHOLD&&Math.abs(flingSpeedY)<FLING_STOP_THRESHOLD) {
				flingSpeedX=0;
				flingSpeedY=0;
			} else {
				handler.postDelayed(flingRunnable,FLING_DELAY_MS);
			}
		}
	}; 

	public NearbyStarsNavigationScreen(MultiScreenActivity activity) {
		super(activity);
		// The layout must be set up before the findViewById calls below can find the map.
		setup(R.layout.nearbystarsnavigation);
        setLastScreen(NavigationScreen.class);
        
        starmapView=(StarmapView)activity.findViewById(R.id.starmap);
        starmapView.setOnClickListener(this);
        starmapView.setOnTouchListener(this);
        
		mSensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        
        // The wait dialog stays up until the environment handler below cancels it.
        startWaitDialogCountdown();
        // The sensor listener is registered only after the environment has arrived, so updateUI()
        // never runs from the sensor before stars are available, and only while this screen is
        // still shown: once it has vanished, nothing would remove the listener again.
        NavigationSystem.obtainEnvironmentAsync( new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			updateUI();
    			cancelWaitDialogCountdown();
    			if (isScreenActive()) {
    				mSensorManager.registerListener(NearbyStarsNavigationScreen.this,
    						mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
    						SensorManager.SENSOR_DELAY_GAME);
    			}
    		}		
    	});
        
		bindClickToScreen(R.id.navigation, NavigationScreen.class);
		// The lock button's click reaches onClick, which toggles the mode.
		bindOnClickListener(R.id.lock);
	}

	@Override
	protected void updateUI() {
		// Stars are reloaded from NavigationSystem on every call, including each accepted sensor
		// reading.
		starmapView.setStars(NavigationSystem.getStars()); 

		// if a hidden system is known - display a hint - otherwise remove pointer
		int cur=HiddenSystemsHolder.getCurrentRevealedHiddenSystem();
		// Points at the revealed hidden system only if one is known (id above 0) and it is not the
		// current star. Otherwise, including id 0 or below, it points at the galactic center.
		if (cur>0&&NavigationSystem.getStar().getId()!=cur) {
			starmapView.setPointerTo(NavigationSystem.getStarmapEntryById(cur));
		} else {
			starmapView.setPointerToGalacticCenter();
		}

		starmapView.setColor(UIManager.getTintColor());
		// Copies the stored sensor angles to the camera, overwriting any drag position.
		starmapView.setCameraPhi(azimuth);
		starmapView.setCameraTheta(polar);
		
		starmapView.invalidate();
		
		// The catalogue button is shown and bound only while at least one item of that type is in
		// the inventory.
		if (InventoryHolder.countItemsOfType("STAR-CATALOGUE-APP")>0) {
			showView(R.id.catalogue);
			bindClickToScreenWithFade(R.id.catalogue, CatalogueScreen.class);
		} else {
			hideView(R.id.catalogue);
		}
		
		updateUILock();
	}



	/** {@inheritDoc} */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// NA
	}
	
	
	/** {@inheritDoc} */
	public void onSensorChanged(SensorEvent event) {
		// While locked the sensor is ignored entirely, so drags are not overridden.
		if (!locked) {
			float lastAzimuth = azimuth;
			float lastPolar = polar;
			long now = event.timestamp;
			long diff = now-lastUpdate;
			
			// Orientation sensor values are azimuth, pitch and roll in degrees; only azimuth and
			// roll become camera angles.
			float azimuth2 = event.values[0];
			
			float polar2 = event.values[2];
			
			// With pitch under 90° in magnitude, roll is mirrored: roll 30 gives polar 150.
			// Otherwise roll is used as is.
			if (Math.abs(event.values[1])<90) {
				polar2 = 180-event.values[2];
			}
			
			// Needs both a change above 0.8 in either angle and more than 200 ms since the last
			// accepted reading. A drift from 10.0 to 10.5 is ignored no matter how long it takes.
			if ((Math.abs(lastAzimuth-azimuth2)>UPDATE_THRESHOLD||Math.abs(lastPolar-polar2)>UPDATE_THRESHOLD)
    				&& diff > UPDATE_INTERVAL_THRESHOLD) {
    			azimuth=azimuth2;
    			polar=polar2;
    			lastUpdate=now;
    			updateUI();
    		}
		}
	}
	
		

	/**
	 * Stops any running fling and the sensor before the base pause runs; the null check covers a
	 * manager the system did not supply.
	 */
	public void pause() {
		handler.removeCallbacks(flingRunnable);
		if (mSensorManager!=null) {
			mSensorManager.unregisterListener(this);
		} 
		super.pause();
	}
	
	/**
	 * Same cleanup as pause, for when the screen leaves; the fling would otherwise keep reposting
	 * itself.
	 */
	protected void onVanish() {
		handler.removeCallbacks(flingRunnable);
		if (mSensorManager!=null) {
			mSensorManager.unregisterListener(this);
		}
		
		super.onVanish();
	}
	
	@Override
	public void onClick(View v) {
		if (v==starmapView) {
			// Opens the detail dialog only when the last drag was slow enough; a tap that ends a
			// fast drag opens nothing.
			if (Math.abs(flingSpeedX)<FLING_STOP_THRESHOLD&&Math.abs(flingSpeedY)<FLING_STOP_THRESHOLD) {
				StarmapEntry s = starmapView.getTouchedStar();
				showStarDetailDialog(s);
			}
		} else {
			if (v.getId()==R.id.lock) {
				locked=!locked;
				if (!locked) {
					// On unlocking, a running fling is stopped so the sensor can take over the
					// camera.
					handler.removeCallbacks(flingRunnable);
				}
				updateUILock();
			}
			// Clicks other than the map, including the lock, are passed on to the base handling.
			super.onClick(v);
		}
	}
	
	private void updateUILock() {
		if (locked) {
			fillImageView(R.id.lock, "lock");
		} else {
			fillImageView(R.id.lock, "lock_open");
		}
	};
	
	private void showStarDetailDialog(final StarmapEntry s) {
		// Three listeners: normal flight, turbo flight, and an info message when turbo is not
		// available. Both flight buttons dismiss the dialog first.
		final HyperdriveTargetDialog dlg=(HyperdriveTargetDialog)instantiateDialog(HyperdriveTargetDialog.class);
		
		dlg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				startHyperspaceFlight(s.getId(), false);
			}
		});
		dlg.setOnClickListenerTurbo(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				startHyperspaceFlight(s.getId(), true);
			}
		});
		dlg.setOnClickListenerTurboDisabled(new View.OnClickListener() {
			public void onClick(View v) {
				showInfoUsingHandler(R.string.info_no_xl_energycells,0,0,0,"");

			}
		});
		dlg.setObject(s.getId());
	}

	protected void startHyperspaceFlight(final int id, final boolean turbo) {
		// The hyperspace travel runs in the background; the screen change is then posted to the
		// handler, 1 ms later, so it runs on the handler's thread.
		executeInBackground(new Runnable() {
			public void run() {
				NavigationSystem.travelThroughHyperspace(id, -1, turbo);
				handler.postDelayed(new Runnable() {
					public void run() {
						showHyperspace();
					}

				},1);

			}
		});
	}

	private void showHyperspace() {
		instantiateScreen(HyperspaceScreen.class).fadeIn();
	}

	
	/**
	 * This method fakes rotating the galaxy by modifying only camera rotations
	 * 
	 * @param v
	 * @param ev
	 */
	

	public boolean onTouch(View v, MotionEvent ev) {
		// Returns false except for locked move events, so down and up still reach the view and
		// taps become clicks.
		boolean consumed = false;
		if (v.getId() == R.id.starmap
				&& locked) {
			final int action = ev.getAction();
			float x;
			float y;

			x = ev.getX();
			y = ev.getY();

			float theta = starmapView.getCameraTheta();
			float phi = starmapView.getCameraPhi();

			switch (action) {
			// A new touch stops any fling and clears the speed and time history, so a finger can
			// catch a spinning view.
			case MotionEvent.ACTION_DOWN: {
				startPhi = phi;
				startTheta = theta;
				startX = x;
				startY = y;
				lastT=0;
				flingSpeedX=0;
				flingSpeedY=0;
				handler.removeCallbacks(flingRunnable);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			// The release point and current camera angles become the fling's start; a fling is
			// posted only if the last measured speed exceeds the threshold.
			case MotionEvent.ACTION_UP: {
				handler.removeCallbacks(flingRunnable);
				lastX = x;
				lastY = y;
				startPhi = phi;
				startTheta = theta;
				if (Math.abs(flingSpeedX)>FLING_STOP_THRESHOLD||Math.abs(flingSpeedY)>FLING_STOP_THRESHOLD) {
					
					handler.postDelayed(flingRunnable,FLING_DELAY_MS);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {

				move(ev, x, y);
				consumed = true;

				break;
			}
			default:break;
			}
		}
		return consumed;
	}

	private void move(MotionEvent ev, float x, float y) {
		// Angles come from the total offset since touch-down, not summed steps: a 200 px drag
		// right on an 800 px display lowers phi by 200·30/800 = 7.5.
		float phi = (float) (startPhi - (x-startX)*2*15.0/activity.getDisplayWidth());
		float theta = (float) (startTheta - (y-startY)*2*10.0/activity.getDisplayHeight());
		// Speed is measured only from the second move on, and never for a zero time gap or within
		// 50 ms of touch-down.
		if (lastT>0) {
			float deltaT=ev.getEventTime()-lastT;
			if (deltaT>0&&ev.getEventTime()-ev.getDownTime()>MOVE_TIME_THRESHOLD_MS) {
				flingSpeedX=(x-lastX)/deltaT;
				flingSpeedY=(y-lastY)/deltaT;
			}

		}
		lastT=ev.getEventTime();
		
		lastX = x;
		lastY = y;
		starmapView.setCameraPhi(phi);
		starmapView.setCameraTheta(theta);
		starmapView.invalidate();
	}

	public void centerViewOnStar(int targetStar, String starName) {
		// Forces locked mode so the sensor cannot move the view away from the star.
		locked=true;
		for (final StarmapEntry s : NavigationSystem.getStars()) {
			if (s.getId()==targetStar) {
				// Only the stored angles change; the camera takes them the next time updateUI
				// runs.
				azimuth=s.getPhi();
				polar=s.getTheta();
				return;
			}
		}
		// Reached only when no star has the id; the view stays locked even then.
		showInfoUsingHandler(R.string.warning_star_unknown, 0, 0, 0, starName);
	}



}
