/*
 * Caches the current user's talent statuses in static fields, loading them from the talent web
 * service with the stored login token and reloading once 120000 ms have passed. Every lookup goes
 * through get(), so any of them may trigger a network load.
 */
package de.elvevio.android.trigalaxy1;

import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.TalentUserStatus;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.TalentCsvWebservice;

import java.util.Collections;
import java.util.List;

public class TalentsHolder {

    private static final long TTL_MS = 120 * 1000;
    private static List<TalentUserStatus> talents;
    private static long lastUpdate;

    /**
     * On a connectivity failure the previous list is kept and lastUpdate is not moved, so the next
     * get() tries again; only when nothing was ever loaded does it fall back to an empty list.
     */
    private static void load() {
        String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
        try {
            TalentCsvWebservice ws = new TalentCsvWebservice();

            talents = ws.findTalentUserStatusForUser(loginToken);
            lastUpdate = System.currentTimeMillis();

        } catch (ConnectivityException e) {

            Log.w("TriGalaxy","could not load talents for user");
            if(talents==null){
                talents = Collections.emptyList();
            }

        }
    }

    /**
     * get the talents/skills/upgrades of the current users, updates if necessary
     * @return maybe not up to date talent list (empty list if error occured)
     */
    public static List<TalentUserStatus> get() {

        // Reloads when never loaded or when more than 120000 ms have passed since the last
        // successful load, e.g. loaded at t and called at t + 120001.
        if(talents==null || System.currentTimeMillis()> lastUpdate + TTL_MS){
            load();
        }
        return talents;
    }

    public static void update() {
        load();
    }

    /**
     * Forces a reload on the next get() without clearing the current list.
     */
    public static void reset() {
        lastUpdate = 0l;
    }

    /**
     * Keys match case-insensitively; the user level must be at least the requested level.
     */
    public static boolean doesUserHaveTalentStatus(String key, int level) {
        for(TalentUserStatus tus : get()){
            if(key.equalsIgnoreCase(tus.getKey()) && tus.getUserLevel()>=level){
                return true;
            }
        }
        return false;
    }

    public static TalentUserStatus getTalent(String key) {
        for(TalentUserStatus tus : get()){
            if(key.equalsIgnoreCase(tus.getKey())){
                return tus;
            }
        }
        return null;
    }

    /**
     * A talent the user does not have counts as level 0.
     */
    public static int getTalentLevel(String key) {
        TalentUserStatus tus = getTalent(key);
        return tus==null?0:tus.getUserLevel();
    }
}
