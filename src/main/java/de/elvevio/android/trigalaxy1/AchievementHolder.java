/*
 * Caches the achievement catalogue and the user's earned achievements in static fields, loading
 * both from the backend with the login token. The catalogue is fetched only while it is absent or
 * empty. User achievements are refetched once they are older than the TTL. The sorted list holds
 * every earned achievement plus one catalogue entry for each key not yet earned, ordered by
 * AchievementComparator. It is built only while null or empty, so later updates do not change it.
 */
package de.elvevio.android.trigalaxy1;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.Achievement;
import de.elvevio.android.trigalaxy1.model.UserAchievement;
import de.elvevio.android.trigalaxy1.tools.AchievementComparator;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.AchievementWebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AchievementHolder {

	private static final Logger log = LoggerFactory.getLogger(AchievementHolder.class);

	/**
	 * Two minutes, after which getUserAchievements reloads.
	 */
	private final static long TTL_MS = 120000;

	private static List<UserAchievement> userAchievements;
	private static List<Achievement> achievements;
	private static long lastUpdate;

	private static List<Achievement> filteredAndSortedAchievements;

	public static List<UserAchievement> getUserAchievements() {
		// For example, data loaded at time t is still served at t+120000 ms and reloaded at
		// t+120001 ms.
		if (userAchievements == null || System.currentTimeMillis() > (lastUpdate + TTL_MS)) {
			loadUserAchievements();
		}
		return userAchievements;
	}

	public static List<Achievement> getAchievements() {
		if (achievements == null || achievements.isEmpty()) {
			loadAchievements();
		}
		return achievements;
	}

	public static void update() {
		// Refetches user achievements on every call, but the catalogue only when it is missing.
		if (achievements == null || achievements.isEmpty()) {
			loadAchievements();
		}
		loadUserAchievements();
	}

	public static List<Achievement> getSortedAchievments() {
		if (filteredAndSortedAchievements == null || filteredAndSortedAchievements.isEmpty()) {
			filterAndSortAchievements();
		}
		return filteredAndSortedAchievements;
	}

	private static void filterAndSortAchievements() {
		// Both lists are loaded first. A failed first load leaves an empty list rather than null,
		// so the loops below can still run.
		getAchievements();
		getUserAchievements();

		if (filteredAndSortedAchievements == null) {
			filteredAndSortedAchievements = new ArrayList<Achievement>();
		}

		List<String> addedAchievementKeys = new ArrayList<String>();
		Map<String, Integer> maxAddedLevel = new HashMap<String, Integer>();

		if(userAchievements != null && !userAchievements.isEmpty()) {
			for (UserAchievement ua : userAchievements) {
				Achievement a = findAchievementById(ua.getAchievementId());
				if (a != null) {
					String acmKey = a.get("key");
					if (!addedAchievementKeys.contains(acmKey)) {
						// The key is recorded so the catalogue pass skips it. Every earned entry
						// is still added, even several sharing one key.
						addedAchievementKeys.add(acmKey);
					}
					maxAddedLevel.put(acmKey, a.getLevel());
					filteredAndSortedAchievements.add(a);
				}
			}
		}

		for (Achievement a : achievements) {
			// Adds only the first catalogue entry seen for each key that is still missing.
			if (a != null && !addedAchievementKeys.contains(a.get("key"))) {
				addedAchievementKeys.add(a.get("key"));
				filteredAndSortedAchievements.add(a);
			}
		}

		Collections.sort(filteredAndSortedAchievements, new AchievementComparator());
	}

	/**
	 * Linear search of the catalogue that returns null when no id matches. It expects achievements
	 * to be loaded already.
	 */
	public static Achievement findAchievementById(int id) {
		for (Achievement a : achievements) {
			if (a.getId() == id) {
				return a;
			}
		}
		return null;
	}

	private static void loadAchievements() {
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
		try {
			AchievementWebService aws = new AchievementWebService();
			achievements = aws.findAchievements(loginToken);
		} catch (ConnectivityException e) {
			log.error("Unable to load achievements from backend!", e);
			// A failed reload keeps the earlier list. Only a failure with nothing loaded
			// substitutes an empty immutable list.
			if (achievements == null) {
				achievements = Collections.emptyList();
			}
		}
	}

	private static void loadUserAchievements() {
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
		try {
			AchievementWebService aws = new AchievementWebService();
			userAchievements = aws.findAchievementsOfUser(loginToken);
			// Set only on success, so after a failure the next getter call tries again.
			lastUpdate = System.currentTimeMillis();
		} catch (ConnectivityException e) {
			log.error("Unable to load user-achievements from backend!", e);
			if (userAchievements == null) {
				userAchievements = Collections.emptyList();
			}
		}
	}

}
