/*
 * Records in the PROMO shared preferences whether a promotion id has been unlocked, and builds a
 * device-bound key string for unlocked promotions. getEncodedPromoKey only returns a key after
 * unlockPromoKey has run for the same id.
 */
package de.elvevio.android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class PromoKeyManager {

	private static final String PROMO_PREFIX = "lpr";

	private static final String PROMO_KEY_PREFS = "PROMO";

	private static final String secret = "6547382911";

	private static final String chars = "abcdefghijklmnopqrstuvxyz0123456789-";

	private Context context;

	private String promoId;

	public PromoKeyManager(Context ctx, String _promoId) {
		this.context = ctx;
		this.promoId = _promoId;
	}

	/**
	 * Calling this a second time returns without writing anything.
	 */
	public void unlockPromoKey() {
		boolean alreadyUnlocked = isPromoKeyUnlocked();
		if (alreadyUnlocked) {
			// already unlocked
			return;
		}

		SharedPreferences sp = this.context.getSharedPreferences(PROMO_KEY_PREFS, 0);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("KEY_" + promoId, true);
		e.commit();

	}

	/**
	 * Returns null if the promotion is not unlocked or if the device reports no ANDROID_ID.
	 */
	public String getEncodedPromoKey() {
		String s = null;
		if (isPromoKeyUnlocked()) {
			String androidId = Settings.Secure.getString(this.context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (androidId != null) {
				String compoundKey = PROMO_PREFIX + "-" + promoId + "-" + androidId;
				s = encryptKey(compoundKey);
			}
		}
		return s;
	}

	public String encryptKey(String txt) {
		int hash = txt.hashCode();
		// Appends the hex hash of the text, which may contain a leading minus sign. The
		// per-character shift below is then applied to the whole string.
		String s = txt + "-" + Integer.toString(hash, 16);

		String encr = "";
		int c = 0;
		for (int i = 0; i < s.length(); i++) {

			int j = chars.indexOf(s.charAt(i));
			// Subtracting 48 turns a digit character into 0 to 9. The offset cycles through the
			// secret's digits, one digit per character.
			j += secret.charAt(c % secret.length()) - 48;
			c++;

			// Wraps around the 36-character alphabet. For example, index 35 plus 2 becomes index
			// 1, which is 'b'.
			encr += chars.charAt(j % chars.length());
		}
		return encr;
	}

	public boolean isPromoKeyUnlocked() {
		SharedPreferences sp = this.context.getSharedPreferences(PROMO_KEY_PREFS, 0);
		boolean alreadyUnlocked = sp.getBoolean("KEY_" + promoId, false);
		return alreadyUnlocked;
	}
}
