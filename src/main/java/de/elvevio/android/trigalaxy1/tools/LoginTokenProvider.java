/*
 * Keeps a login token in a static cache, backed by the shared preferences file "elvevioPrefs" and,
 * as a second source, by a file on external storage. get fills the cache lazily: it tries the
 * preferences first, and reads the file only when the preferences give nothing. saveLoginToken
 * updates both the cache and the preferences. It writes the file copy only when
 * SAVE_LOCAL_LOGINTOKEN_TO_SD is set, which is false here. isValid goes through get, so it can
 * trigger the same loading.
 */
package de.elvevio.android.trigalaxy1.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class LoginTokenProvider {

	// / LOGIN & LOGIN TOKEN

	private static final boolean SAVE_LOCAL_LOGINTOKEN_TO_SD = false;
	private static final String LOG_TAG = "loginProvider";

	public final static String PREFS_NAME = "elvevioPrefs";
	// Settings name/value
	public final static String STR_LOGIN_TOKEN = "loginToken";

	/**
	 * Cache shared by all callers in the process; once it is non-empty, get no longer reads
	 * storage.
	 */
	private static String loginToken = null;

	public static String get(Context mContext) {
		if (TextUtils.isEmpty(loginToken)) {
			SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
			// Every "|" character is removed from the stored value. A missing key yields "", which
			// leads on to the file check.
			loginToken = settings.getString(STR_LOGIN_TOKEN, "").replace("|", "");

			// try to get login-token from SD-CARD, if not in prefs
			if (loginToken.length() == 0) {
				try {
					File sdcard = Environment.getExternalStorageDirectory();
					if (sdcard.canRead()) {
						File file = new File(sdcard, FILENAME_LOGIN_DAT);
						FileReader fileReader = new FileReader(file);
						BufferedReader in = new BufferedReader(fileReader);
						// readLine returns null for an empty file. In that case the cache stays
						// empty, and the next get tries again.
						loginToken = in.readLine();
						in.close();
						Log.d(LOG_TAG, "read loginToken from SD. Reconnecting to account.");
					}
				} catch (IOException e) {
					Log.e(LOG_TAG, "Could not read file " + e.getMessage());
				}
			}
		}

		return loginToken;
	}

	public static void saveLoginToken(Context mContext, String loginToken) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);

		// A null or empty token is ignored, leaving both the cache and the preferences unchanged.
		if (loginToken != null && !loginToken.isEmpty()) {
			LoginTokenProvider.loginToken = loginToken;
			SharedPreferences.Editor editor = settings.edit();

			editor.putString(STR_LOGIN_TOKEN, loginToken);
			editor.commit();

			if (SAVE_LOCAL_LOGINTOKEN_TO_SD)
				saveLoginTokenToSD(loginToken);
		}
	}

	private static final String FILENAME_LOGIN_DAT = "TriGalaxy-login.dat";

	public static void saveLoginTokenToSD(String loginToken) {
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			if (sdcard.canWrite()) {
				File file = new File(sdcard, FILENAME_LOGIN_DAT);
				FileWriter fileWriter = new FileWriter(file);
				BufferedWriter out = new BufferedWriter(fileWriter);
				// The line ends in CRLF; get reads it back with readLine, which drops the line
				// terminator.
				out.write(loginToken + "\r\n");
				out.close();
				Log.d(LOG_TAG, "wrote loginToken to file on sdcard: " + file.getName());
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not write file " + e.getMessage());
		}
	}

	public static boolean isValid(Context context) {
		String lt = get(context);
		// The token must be longer than 20 characters: one of exactly 20 characters counts as
		// invalid.
		if (!TextUtils.isEmpty(lt) && lt.length() > 20)
			return true;
		return false;
	}
}
