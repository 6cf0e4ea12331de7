package de.elvevio.android.trigalaxy1;

import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Static per-process cache of the user's quests, refreshed after at most two minutes (2*60*1000 =
 * 120000 ms).
 */
public class QuestsHolder {
	private static List<Quest> quests = null;
	private static long lastUpdate;

	private static final long TTL_MS= 2*60*1000;

	/**
	 * load quests from the server and keep them cached until they expire or {@link #reset()} is called
	 */
	private static void loadQuests() {
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
		try {
			QuestCsvWebservice webservice = new QuestCsvWebservice();
			quests = webservice.findQuestsForUser(loginToken);
			lastUpdate=System.currentTimeMillis();
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "could not load quests for user");
			if (quests==null) {
				quests=Collections.emptyList();
			}
		}

	}

	/**
	 * get the quests from the local cache or - if cache is empty or expired, load them from the server
	 * @return all quests for the current user
	 */
	public static List<Quest> get() {
		// Reloads when nothing is cached, or when more than TTL_MS has passed since the last
		// successful load.
		if (quests==null || System.currentTimeMillis()>lastUpdate+TTL_MS) {
			loadQuests();
		}
		return quests;
	}

	/**
	 * get the quests and match with the id
	 * @param questId the id of the quest
	 * @return the quest that corresponds to the given id
	 */
	public static Quest getQuest(int questId) {
		// Linear search. Returns null when no quest has that id.
		for (Quest q: get()) {
			if (q.getId()==questId) {
				return q;
			}
		}
		return null;
	}

	/**
	 * reload quests from the server and keep them in the local cache.
	 */
	public static void update() {
		loadQuests();
	}

	/**
	 * reset the cache and next time the quests will be downloaded from the server
	 */
	public static void reset() {
		// Keeps the cached list, so it is still returned if the reload in the next get() fails.
		lastUpdate=0l;				
	}

	/**
	 * for the current user, dependent on his questlist, check if the star with its celestial body is a target for quests
	 * @param starId
	 * @param celBodyId
	 */
	public static boolean hasQuestTarget(int starId, int celBodyId) {
		
		List<Quest> cquests = get();
		boolean questTargetFound = true;
		for (Quest q: cquests) {
			// A celBodyId above 0 never matches a FIND quest. A celBodyId of -2 matches any body
			// of the star. A celBodyId of -1 also matches any DEPOLLUTION quest, whatever its
			// star, but only if the star check before it fails.
			if (StringUtils.startsWith(q.getType(),"FIND") && celBodyId>0) {
				// FIND quests only target the star, not a celestial body
			} else if (q.getTargetStarId()==starId && ( q.getTargetCelestialBody()==celBodyId || celBodyId==-2)) {
				return questTargetFound;
			} else if ("DEPOLLUTION".equalsIgnoreCase(q.getType()) && celBodyId==-1 ) {
				return questTargetFound;
			}
		}
		questTargetFound=false;

		return questTargetFound;
	}
}
