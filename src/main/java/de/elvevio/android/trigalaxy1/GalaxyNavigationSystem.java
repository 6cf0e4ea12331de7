package de.elvevio.android.trigalaxy1;

import android.os.Handler;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.StarmapEntry;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.NavigationCsvWebservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which loads the Galaxy environment caches it and can reset it in order to force reloading of environment.
 * 
 */
public class GalaxyNavigationSystem {

	/**
	 * Sector star lists are cached for 5 minutes (300000 ms).
	 */
	protected static final long TTL_MS = 5 * 60000;

	protected static final Logger log = LoggerFactory.getLogger(GalaxyNavigationSystem.class);

	private static int requestedSector = 2;

	private static Map<Integer, List<StarmapEntry>> sectorStarsMap;
	private static Map<Integer, Long> lastSectorUpdate;

	private static NavigationCsvWebservice ws = new NavigationCsvWebservice();

	/*
	 * Static initializer for this class.
	 */
	static {
		sectorStarsMap = new HashMap<Integer, List<StarmapEntry>>(6);
		lastSectorUpdate = new HashMap<Integer, Long>(6);
	}

	/**
	 * Getter for the stars within a sector. If ttl is expired, the stars are reloaded from the backend.
	 * 
	 * @param sector
	 *            The sector for which stars are desired.
	 * @return List of {@linkplain StarmapEntry Systems} which are in this sector.
	 */
	public static List<StarmapEntry> getStars(int sector) {
		if (isUpdateRequired(sector)) {
			loadSectorStars(sector);
		}
		return sectorStarsMap.get(sector);
	}

	private static void loadSectorStars(int sector) {
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
		List<StarmapEntry> sectorStars = null;
		try {
			sectorStars = ws.getSectorMap(loginToken, sector);
		} catch (ConnectivityException e) {
			log.error("Unable to load stars for sector " + sector, e);
		}
		// A failed load stores null with a fresh timestamp. getStars then returns null, and the
		// null entry forces a reload on the next call.
		Integer sectorObj = sector;
		long lastUpdateTime = System.currentTimeMillis();
		sectorStarsMap.put(sectorObj, sectorStars);
		lastSectorUpdate.put(sectorObj, lastUpdateTime);
	}

	/**
	 * Loads on a new thread and signals the handler afterwards, so the caller is not blocked by
	 * the network call.
	 */
	public static void obtainSectorEnvironmentAsync(final int sector, final Handler handler) {
		Runnable r = new Runnable() {
			public void run() {
				if (isUpdateRequired(sector)) {
					loadSectorStars(sector);
				}
				// Message 1 is sent whether or not the load succeeded; the receiver reads the
				// result via getStars.
				handler.sendEmptyMessage(1);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	private static boolean isUpdateRequired(int sector) {
		Integer sectorObj = sector;
		return sectorStarsMap.get(sectorObj) == null || lastSectorUpdate.get(sectorObj) == null || (System.currentTimeMillis() - lastSectorUpdate.get(sectorObj) > TTL_MS);
	}
	
	/**
	 * Resets time to live on all sector infos so the next time they are accessed they are force re-loaded.
	 */
	public static void reset() {
		// Cached stars are kept, but with no timestamp every sector counts as needing an update.
		lastSectorUpdate.clear();
	}
	
	/**
	 * Resets time to live on given sector info so the next time they are accessed, it is force re-loaded.
	 * @param sector
	 */
	public static void reset(int sector) {
		// Timestamp 0 is always older than TTL_MS, so this sector reloads on next access.
		lastSectorUpdate.put(sector, 0L);
	}

	public static int getRequestedSector() {
		return requestedSector;
	}

	public static void setRequestedSector(int requestedSector) {
		GalaxyNavigationSystem.requestedSector = requestedSector;
	}

}
