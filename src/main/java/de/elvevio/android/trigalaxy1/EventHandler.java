/*
 * Pulls the user's pending events from the backend and handles them in order. Each handled event
 * refreshes the affected cached holders and may post a message to the given handler. The int
 * constants are the message codes, and arg1 carries a number taken from the event. Subjects are
 * compared ignoring case. A connectivity failure is only logged, so that batch of events is
 * skipped.
 */
package de.elvevio.android.trigalaxy1;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.tools.PromoKeyManager;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.Event;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EventHandler {

	public static final int QUEST_ENDED = 1;

	public static final int LEVEL_UP = 2;

	public static final int ADDED_XP = 3;

	public static final int NEW_ITEMS = 4;

	public static final int INSPIRED = 5;

	public static final int QUEST_FAILED = 6;
	
	public static final int REVEAL_SYSTEM = 7;
	
	public static final int ACHIEVEMENT_EARNED = 8;
	
	
	/**
	 * Blocks on the pull and on every holder update it triggers, so results reach the caller only
	 * through the handler.
	 */
	public static void pullAndHandleEvents(Handler h) {
		UserCharacterCsvWebservice ws = new UserCharacterCsvWebservice();
		try {
			List<Event> events = ws.pullEvents(LoginTokenProvider.get(TrigalaxyApplication.getInstance().getContext()));
			for (Event e : events) {
				handleEvent(e,h);
			}
		} catch (ConnectivityException e) {
			Log.d("TriGalaxy", "could not pull events due to exception", e);
		}
	}

	private static void handleEvent(Event e,Handler h) {
		Log.d("TriGalaxy", "handling event " + e.getSubject() + ", " + e.getMessage());
		if ("QUEST_ENDED".equalsIgnoreCase(e.getSubject())) {
			//handle quest ended
			QuestsHolder.update();
			// The character is captured before updating so UserProgressListener can compare it
			// with the refreshed one read afterwards.
			UserCharacter u = UserCharacterHolder.getWithoutUpdate();
			UserProgressListener upl = new UserProgressListener(u);
			UserCharacterHolder.update();
			InventoryHolder.update();
			u = UserCharacterHolder.get();
			// Here arg1 comes from the event data, not its message. Integer.parseInt throws
			// NumberFormatException on non-numeric data, and nothing here catches it.
			h.sendMessage(h.obtainMessage(QUEST_ENDED,Integer.parseInt(e.getData()), 0)); // user events happened
			if (upl.getXpIncrease(u) > 0) {
				Log.d("TriGalaxy", "xp increase: " + upl.getXpIncrease(u)); // user received xp
				h.sendMessage(h.obtainMessage(ADDED_XP, upl.getXpIncrease(u), 0));
			}
			if (upl.getLevelIncrease(u) > 0) {
				Log.d("TriGalaxy", "level up: " + upl.getLevelIncrease(u)); // user
																			// leveled
																			// up!
				h.sendMessage(h.obtainMessage(LEVEL_UP, u.getCurrentLevel(), 0));
				checkPromoStatus(u);
			}

		} else if (StringUtils.endsWithIgnoreCase(e.getSubject(), "QUEST_FAILED")) {
			// handle quest failed			
			QuestsHolder.update();
			InventoryHolder.update();
			h.sendMessage(h.obtainMessage(QUEST_FAILED,Integer.parseInt(e.getData()), 0)); // user events happened			
		}
		
		if ("REFRESH_QUESTS".equalsIgnoreCase(e.getSubject())) {
			QuestsHolder.update();
		}
		if ("RELOAD_USER".equalsIgnoreCase(e.getSubject())) {
			// reload user character
			UserCharacterHolder.update();
		}
		if ("RELOAD_USER_AND_POSITION".equalsIgnoreCase(e.getSubject())) {
			// reload user character and star map
			NavigationSystem.updateCurrentPosition();
		}
		if ("NEW_ITEMS".equalsIgnoreCase(e.getSubject())) {
			InventoryHolder.update();
			Log.d("TriGalaxy", "new items: " + e.getMessage());
			// A blank message sends no NEW_ITEMS message. Otherwise the message must parse as an
			// int.
			if(!TextUtils.isEmpty(e.getMessage().trim())) {
				int v = Integer.parseInt(e.getMessage());
				h.sendMessage(h.obtainMessage(NEW_ITEMS,v, 0));
			}
		} 
		if ("INSPIRED".equalsIgnoreCase(e.getSubject())) {
			InventoryHolder.update();
			UserCharacterHolder.update();
			h.sendMessage(h.obtainMessage(INSPIRED,Integer.parseInt(e.getMessage()), 0));
		} 
		if ("REVEAL_SYSTEM".equalsIgnoreCase(e.getSubject())) {
			HiddenSystemsHolder.reveal(Integer.parseInt(e.getMessage()));
			// Clearing every sector timestamp makes each sector reload on its next access, so the
			// revealed system appears.
			GalaxyNavigationSystem.reset(); // force reload of all sectors
			Log.d("TriGalaxy", "system revealed: " + e.getMessage());
			h.sendMessage(h.obtainMessage(REVEAL_SYSTEM,Integer.parseInt(e.getMessage()), 0));
		}
		if ("RELOAD_NEWS".equalsIgnoreCase(e.getSubject())) {
			// reload news
			NewsHolder.update();
		}
		if ("ACHIEVEMENT_EARNED".equalsIgnoreCase(e.getSubject())) {
			// User achievements are reloaded before the message is sent, so a receiver reads
			// current data.
			AchievementHolder.update();
			int acmId = CommonUtil.getAsInt(e.getMessage());
			h.sendMessage(h.obtainMessage(ACHIEVEMENT_EARNED, acmId, 0));
		}

	}

	private static void checkPromoStatus(UserCharacter u) {
		// unlock the promotion key on reaching level 5
		if (u.getCurrentLevel() == 5) {
			PromoKeyManager pkm = new PromoKeyManager(TrigalaxyApplication.getInstance().getContext(), "tg4kio1");
			pkm.unlockPromoKey();
		}

	}
}
