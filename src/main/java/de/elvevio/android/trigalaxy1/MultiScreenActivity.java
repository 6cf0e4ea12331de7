/*
 * Hosts the current Screen, passes lifecycle events and the back key to it, and offers helpers
 * that screens call. onResume runs the screen's update and stored toasts, and onPause pauses it.
 * Helpers cover layout inflation with fonts chosen by view tag, showing, hiding and animating
 * views, a single MediaPlayer, and boolean and int settings in the "TriGalaxyPref" preferences. On
 * recreation, the screen class name saved in instance state is rebuilt through
 * Screen.instantiateScreen. Otherwise a StartScreen is used. activityStatus holds the name of the
 * last lifecycle callback.
 */
package de.elvevio.android.trigalaxy1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.screen.StartScreen;

import java.util.HashMap;
import java.util.Map;

public class MultiScreenActivity extends Activity {

	public static final String LOG_TAG = "TriGalaxy";

	public Screen screen;

	private LayoutInflater layoutInflater;
	private Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

	private float scale = 1;

	private int displayHeight;

	private int displayWidth;

	private MediaPlayer mp;

	private String activityStatus = "";

	public MultiScreenActivity() {
		// TrigalaxyApplication.getInstance() is used here, before onCreate has run.
		Log.d("TriGalaxy", "starting TriGalaxy "+TrigalaxyApplication.getInstance().getClientVersionName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SetActivityStatus("onCreate");
		
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Only the class name from onSaveInstanceState comes back; any other screen state is not
		// restored.
		if (savedInstanceState != null && savedInstanceState.containsKey("lastscreen")) {
			screen = Screen.instantiateScreen(this, savedInstanceState.getString("lastscreen"));
		} else {
			screen = new StartScreen(this);
		}

		// Display metrics are read once here and are not refreshed later.
		scale = getResources().getDisplayMetrics().density;
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("lastscreen", screen.getClass().getName());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		
		SetActivityStatus("onResume");
		
		super.onResume();

		// onDestroy sets screen to null, so a fresh StartScreen replaces it if resume happens
		// afterwards.
		if (screen == null) {
			screen = new StartScreen(this);
		}
		screen.update();
		screen.ShowStoredToasts();
		
		 
	}

	@Override
	protected void onPause() {
		SetActivityStatus("onPause");
		screen.pause();
		// The player is paused, not released, and onResume does not restart it.
		if (mp != null)
			mp.pause();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		SetActivityStatus("onDestroy");
		
		screen = null;
		if (mp != null)
			mp.release();
		mp = null;
		
		super.onDestroy();		
	}

	@Override
	protected void onStop() {
		SetActivityStatus("onStop");
		super.onStop();
		
	}

	@Override
	protected void onRestart() {
		SetActivityStatus("onRestart");
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// If the screen handles back, the event is consumed. Otherwise the default Activity
			// handling runs, which finishes the activity on back.
			if (back()) {
				handled = true;
				break;
			}
			// not handled by the screen: fall through to the default handling
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private boolean back() {
		return screen.back();
	}

	private View rootView;
	
	/**
	 * Inflates with a null parent and keeps the result in rootView for getRootView and the root
	 * animations. It then calls the View overload, not this one, and applies tag fonts to the new
	 * tree.
	 */
	@Override
	public void setContentView(int layoutResID) {
		
		if(rootView != null)
		{
			cleanupBitmaps(rootView);
		}
		
		rootView = layoutInflater.inflate(layoutResID, null);
		if(rootView != null)
		{
			setContentView(rootView);
			setTypefaceByTag(rootView);
		}

	}

	// intentionally does nothing
	private void cleanupBitmaps(View view) {
	}

	public float getScale() {
		return scale;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void showUrl(String webUrl) {
		Uri uri = Uri.parse(webUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void hideView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	public void showView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void startRootAnimationThenShow(int anim) {
		// Goes through an id lookup of the root view, so the layout's root needs an id.
		if(rootView != null)
			startAnimationThenShow(rootView.getId(), anim);
	}
	
	public Animation startAnimation(int id, int anim) {
		return startAnimation(findViewById(id), anim);
	}


	protected Animation startAnimation(View view, int anim) {
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, anim);
		// The view is made visible first, so a fade-in on a hidden view can be seen.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(myFadeInAnimation);
		return myFadeInAnimation;
	}

	public Animation startRootAnimation(int anim) {
		return startAnimation(rootView, anim);
	}

	public void startAnimationThenShow(int id, int anim) {
		// The listener is attached to the animation after it has started.
		startAnimation(id, anim).setAnimationListener(new ShowAfterEndAnimationListener(findViewById(id)));
	}

	public void startAnimationThenHide(int id, int anim) {
		startAnimation(id, anim).setAnimationListener(new HideAfterEndAnimationListener(findViewById(id)));
	}
	
	/**
	 * Loads fonts from "fonts/<name>.ttf" in assets and caches them by name. A failed load is
	 * logged and not cached, so it is tried again next time, and the view keeps its current
	 * typeface. A null name is skipped.
	 */
	public void setTypeface(TextView tv, String fontname) {
		Typeface tf = fontCache.get(fontname);
		if (tf == null && fontname != null) {
			try {
				tf = Typeface.createFromAsset(getAssets(), "fonts/"+fontname+".ttf");
				fontCache.put(fontname, tf);
			} catch (Exception e) {
				Log.e(getClass().getName(), "typeface not created: " + fontname);
			}
		}
		if (tf != null) {
			tv.setTypeface(tf);
		}
	}
	
	/**
	 * Walks children recursively and gives each TextView, including subclasses such as Button, the
	 * font named by its tag. The view passed in is not styled itself, and a tag that is not a
	 * String throws ClassCastException.
	 */
	public void setTypefaceByTag(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View iv = ((ViewGroup) v).getChildAt(i);
				if (iv instanceof TextView) {
					setTypeface((TextView) iv, (String) iv.getTag());
				} else if (iv instanceof ViewGroup) {
					setTypefaceByTag(iv);
				}
			}
		} else
			return;
	}
	
	/**
	 * Only the most recently created player is kept in mp, so pause and stop act on it alone; a
	 * new sound stops and releases the one before.
	 */
	public void startSound(int resid) {
		stopSound(resid);
		mp = MediaPlayer.create(this, resid);			
		mp.start();
	}
	
	/**
	 * Same as startSound, but the new player repeats until stopped or released.
	 */
	public void loopSound(int resid) {
		stopSound(resid);
		mp = MediaPlayer.create(this, resid);
		mp.setLooping(true);
		mp.start();
	}
	
	/**
	 * Stops only a player that is still playing, then releases it and drops the reference.
	 */
	public void stopSound(int resid) {
		// The resid argument is not read; whatever player is current is stopped.
		if(mp != null && mp.isPlaying())
			mp.stop();
		if(mp != null)
			mp.release();
		mp = null;
	}

	public void SetActivityStatus(String pNewStatus)
	{
		activityStatus = pNewStatus;
	}
	
	public String GetActivityStatus()
	{
		return activityStatus;
	}

	public View getRootView() {
		return rootView;
	}
	
	public void setBooleanSetting(String setting, boolean value)
	{
		// Settings are stored in the private "TriGalaxyPref" preferences; a missing boolean reads
		// as false.
		SharedPreferences prefs = getSharedPreferences("TriGalaxyPref",MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(setting,value);
		edit.commit();
	}

	public boolean getBooleanSetting(String setting)
	{
		SharedPreferences prefs = getSharedPreferences("TriGalaxyPref",MODE_PRIVATE);
		return prefs.getBoolean(setting, false);
	}
	
	/**
	 * Returns the boolean setting, or the given default if it does not exist.
	 */
	public boolean getBooleanSettingDefault(String setting, boolean defaultSetting)
	{
		// Mode 0 is the value of MODE_PRIVATE, so this reads the same file as the other setting
		// methods.
		SharedPreferences prefs = getSharedPreferences("TriGalaxyPref",0);
		return prefs.getBoolean(setting, defaultSetting);
	}
	
	public void setIntSetting(String setting, int value)
	{
		SharedPreferences prefs = getSharedPreferences("TriGalaxyPref", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(setting,value);
		edit.commit();
	}

	public int getIntSetting(String setting)
	{
		SharedPreferences prefs = getSharedPreferences("TriGalaxyPref",MODE_PRIVATE);
		// A missing int setting reads as 0.
		return prefs.getInt(setting, 0);
	}
}
