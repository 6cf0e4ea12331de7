/*
 * Keeps the current player's character in static fields as a two-minute cache that is refreshed
 * through the user web service with the stored login token. get() reloads the character when it is
 * missing or stale, and reset() forces that reload on the next call. A successful load also sets
 * the UI tint color from the ship faction. It also holds in-memory activity state and the list of
 * cast NPCs, plus a one-time story quest start guarded by a shared preference flag.
 */
package de.elvevio.android.trigalaxy1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import java.util.ArrayList;
import java.util.List;

/**
 * static holder for the current user information
 */
public class UserCharacterHolder {
	
	/**
	 * Two minutes in milliseconds (120000), the cache lifetime that get() checks.
	 */
	private static final long TTL = 2 * 60 * 1000;
	
	public enum ActivityStatus {
		NONE, CASTING
	}

	private static UserCharacter data;
	private static long timestamp;
	
	private static ActivityStatus activityStatus = ActivityStatus.NONE;
	
	/**
	 * synchronously updates userdata
	 * @return false if synchronization failed
	 */
	public static boolean update() {
		boolean success = false;
		UserCharacterCsvWebservice ws = new UserCharacterCsvWebservice();
		try {
			String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
			Log.d(TrigalaxyApplication.LOG_TAG, "loading user data for "+loginToken);
			// data is replaced by the service result even when the checks below fail. The
			// timestamp moves only on success, so the next get() tries again.
			data = ws.getUser(loginToken);
			// A load counts as successful only if a character with a non-empty id came back.
			if(data != null && !TextUtils.isEmpty(data.get("id"))) {
				if(data != null) {
					String shipFaction = data.getShipType();
					// Ship types that contain a faction name map to that faction for the tint;
					// other types are passed with dashes turned into underscores and in lowercase.
					if(data.getShipType().toLowerCase().contains("celinea")) shipFaction = "celinea";
					if(data.getShipType().toLowerCase().contains("mutor")) shipFaction = "mutor";
					if(data.getShipType().toLowerCase().contains("tshakona")) shipFaction = "tshakona";
					int color = UIManager.getColorForFaction(shipFaction.replace("-", "_").toLowerCase());
					UIManager.setTintColor(color);
				}
				Log.d(TrigalaxyApplication.LOG_TAG, "loaded user: "+data.get("id")+", level="+data.getCurrentLevel()+", xp="+data.getCurrentXp());
				success = true;
				timestamp = System.currentTimeMillis();
			}
			else {
				Log.w(TrigalaxyApplication.LOG_TAG, "could not load user data, user unknown");
			}
			
		} catch (ConnectivityException e) {
			Log.w(TrigalaxyApplication.LOG_TAG, "could not load user data");
		}
		return success;
	}
	
	public static void startStoryQuestIfNotYetStarted(Context context) {
		SharedPreferences settings = context.getSharedPreferences("elvevioPrefs", 0);

		boolean started = settings.getBoolean("storyQuest", false);
		// The flag is written only after the web call and the quest refresh both return. A
		// connectivity failure returns early, so the start is tried again on the next call.
		if(!started) {
			UserCharacterCsvWebservice ws = new UserCharacterCsvWebservice();
			try {
				String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
				ws.startStoryQuest(loginToken);
				QuestsHolder.update();
			} catch (ConnectivityException e) {
				Log.w(TrigalaxyApplication.LOG_TAG, "could not load user data");
				return;
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("storyQuest", true);

			// Commit the edits!
			editor.commit();		
		}
	}
	
	public static UserCharacter getWithoutUpdate() {
		return data;
	}

	public static UserCharacter get() {
		// Refreshes when nothing is cached or the last successful load is older than TTL; the call
		// blocks on the network.
		if(data == null || System.currentTimeMillis() - timestamp > TTL) update();
		return data;
	}
	public static void reset() {
		// Setting the timestamp to 0 makes the cached data count as stale, without dropping it.
		timestamp = 0;
	}

	public static void loadUserDataAsync(final Handler handler) {
		// Loads on a new background thread and then sends message 1 to the handler, which runs it
		// on the handler's own thread.
		Runnable r = new Runnable() {
			public void run() {
				get();
				handler.sendEmptyMessage(1);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	public static String getCashFormatted() {
		return GUITools.formatPrice(get().getCash());
	}

	public static int getCurrentLevel() {
		return get().getCurrentLevel();
	}

	public static int getReputation(String fac) {
		int i = 0;
		// Faction names are matched without regard to case and map to the keys rep1, rep2 and
		// rep3; any other faction returns 0. Each call goes through get() and can refresh the
		// cache.
		if("CELINEA".equalsIgnoreCase(fac)) i = get().getIntDefault("rep1", 0);
		else if("MUTOR".equalsIgnoreCase(fac)) i = get().getIntDefault("rep2", 0);
		else if("TSHAKONA".equalsIgnoreCase(fac)) i = get().getIntDefault("rep3", 0);
		return i;
	}
	public static ActivityStatus getActivityStatus() {
		return activityStatus;
	}
	public static void setActivityStatus(ActivityStatus activityStatus) {
		UserCharacterHolder.activityStatus = activityStatus;
	}
	private static List<NPC> castedPeople;
	
	public static List<NPC> getCastedPeople() {
		return castedPeople;
	}
	public static void setCastedPeople(List<NPC> castedPeople) {
		UserCharacterHolder.castedPeople = castedPeople;
	}
	
	public static void addCastedNpc(NPC npc) {
		// The list is created on the first add, so getCastedPeople returns null until an NPC has
		// been added or a list has been set.
		if(castedPeople == null) castedPeople = new ArrayList<NPC>();
		castedPeople.add(npc);
	}
	
}
