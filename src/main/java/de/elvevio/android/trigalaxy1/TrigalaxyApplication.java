/*
 * Application subclass that runs once per process: onCreate publishes the instance through a
 * static field, caches the package version, and keeps a two-letter lowercase language code from
 * the current locale. Other code reaches the app context, device id and version through
 * getInstance, so getInstance stays null until onCreate has run.
 */
package de.elvevio.android.trigalaxy1;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

/**
 * entry point for the application (init, etc.)
 * 
 */
public class TrigalaxyApplication extends Application {
	/**
	 * App-wide constants; PREFS_NAME resolves to "TriGalaxyPref".
	 */
	public static final String PRODUCT_ID = "3";
	public static final String DEFAULT_PROMO_ID = "tg4kio1";
	public static final int PROMO_REQUIRED_LEVEL = 5;
	public static final String APP_NAME = "TriGalaxy";
	public static final String APP_NAME_SHORT = "TriGalaxy";
	public static final String LOG_TAG = "TriGalaxy";
	public static final String PREFS_NAME = APP_NAME_SHORT + "Pref";
	public static final boolean PREMIUM_ENABLED = true;
	public static final boolean FAKE_SHOPPING = false;
	
	private static TrigalaxyApplication instance;
	
	private int clientVersionCode;
	private String clientVersionName;
	
	private String language = "en";
	
	public void onCreate() {
		// Must come first so that getInstance works for anything that onCreate triggers.
		instance = this;
		
		gatherVersion();
		
		String l = getContext().getResources().getConfiguration().locale.getLanguage();
		// Keeps only the first two characters in lowercase, while the log line below prints the
		// full language string.
		language = l.substring(0,2).toLowerCase();
		Log.d(LOG_TAG, "init complete, version="+clientVersionCode+", language=" + l);
	}

	public String getLanguage() {
		return language;
	}
	
	public String getAndroidId() {
		String aid = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings can return null for ANDROID_ID, so callers get the fixed string "emu" instead
		// of null.
		if(aid == null) aid = "emu";
		return aid;
	}

	public int getClientVersionCode() {
		// A code of 0 means the lookup has not run or failed, so each call retries until a real
		// code is stored.
		if(clientVersionCode == 0) {
			gatherVersion();
		}
		return clientVersionCode;
	}

	public String getClientVersionName() {
		// Same lazy retry as the version code, triggered by a null or empty name.
		if(TextUtils.isEmpty(clientVersionName)) {
			gatherVersion();
		}
		return clientVersionName;
	}
	
	private void gatherVersion() {
		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			clientVersionCode = pi.versionCode;
			clientVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
	}
	
	public static TrigalaxyApplication getInstance() {
		return instance;
	}
	
	public Context getContext() {
		return getApplicationContext();
	}
	
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(LOG_TAG, "low memory, clearing caches...");
	}

	public void onTerminate() {
		Log.d(LOG_TAG, "app is being terminated");
		
		super.onTerminate();
	}
	

}
