/*
 * Caches the user's news list in a static field, fetched from NewsCsvWebService with the login
 * token and application language. get reloads it when absent or older than two minutes. The
 * highest read id is kept in the "tg-news" preferences, and hasNewNews compares it with the
 * highest cached id.
 */
package de.elvevio.android.trigalaxy1;

import android.content.SharedPreferences;
import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.News;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.NewsCsvWebService;

import java.util.Collections;
import java.util.List;

/**
 * caches all user specific news
 *
 */
public class NewsHolder {

	private static long lastUpdate;
	private static final long TTL_MS = 1000 * 60 * 2; // 2 minutes

	private static List<News> news = null;
	/**
	 * Read once at class load, so later language changes are not picked up.
	 */
	private static String language = TrigalaxyApplication.getInstance()
			.getLanguage();

	private static void loadNews() {
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication
				.getInstance().getApplicationContext());
		try {
			NewsCsvWebService webservice = new NewsCsvWebService();
			news = webservice.findNewsForUser(loginToken, language);
			// Set only on success, so a failed load is retried on the next get.
			lastUpdate = System.currentTimeMillis();
			Log.d("TriGalaxy", "loaded news, count=" + news.size());
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "could not load news for user");
			// On failure the earlier list is kept; it becomes empty only if nothing was loaded
			// yet.
			if (news == null)
				news = Collections.emptyList();
		}

	}

	/**
	 * Removes the first match from the cached list in place; news must already be loaded.
	 */
	public static List<News> dropNews(int newsId) {
		News newsToRemove = null;
		for (News n : news) {
			if (n.getId() == newsId) {
				newsToRemove = n;
				break;
			}
		}
		if (newsToRemove != null) {
			news.remove(newsToRemove);
		}
		return news;
	}

	public static List<News> get() {
		// reset sets lastUpdate to 0, which forces a reload on the next get.
		if (news == null || System.currentTimeMillis() > lastUpdate + TTL_MS) {
			loadNews();
		}
		return news;
	}

	public static boolean hasNewNews() {
		int latestNewsId = getLatestNewsId();
		int lastReadNewsId = getLastReadNewsId();
		// Example: latest 12, last read 10 → true.
		return latestNewsId > lastReadNewsId;
	}

	private static int getLatestNewsId() {
		int id = 0;
		for (News n : get()) {
			if (n.getId() > id) {
				id = n.getId();
			}
		}
		return id;
	}

	private static int getLastReadNewsId() {
		SharedPreferences pref = TrigalaxyApplication
				.getInstance().getApplicationContext()
				.getSharedPreferences("tg-news", 0);
		return pref.getInt("lastread", 0);
	}

	public static void notifyNewsRead(int id) {
		// The mark only moves forward; reading older news never lowers it.
		if (id > getLastReadNewsId()) {
			setLastReadNewsId(id);
		}
	}

	private static void setLastReadNewsId(int id) {
		SharedPreferences pref = TrigalaxyApplication
				.getInstance().getApplicationContext()
				.getSharedPreferences("tg-news", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("lastread", id);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public static void update() {
		// Reloads unconditionally, regardless of the TTL.
		loadNews();
	}

	public static void reset() {
		lastUpdate = 0;
	}
}
