/*
 * Keeps process-wide navigation state for the signed-in character: the current star, its celestial
 * bodies, the reachable star catalogue and a hyperspace countdown. obtainEnvironmentAsync runs on
 * a background thread. When data is older than TTL_MS it refreshes position through
 * updateCurrentPosition, which tries StarCache first and then NavigationCsvWebservice. It reloads
 * the catalogue when the character's star system differs from the last one seen, then posts
 * message 1 to the caller's Handler. Travel methods call the webservice and, on a nonzero result,
 * reload position and set a one-shot flag that arrivedAtNewLocation reads. All fields are static
 * and are written both by callers and by the threads started here.
 */
package de.elvevio.android.trigalaxy1;

import android.os.Handler;
import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.model.StarmapEntry;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.CelestialBodyVisualizer;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;
import de.elvevio.android.trigalaxy1.webservice.NavigationCsvWebservice;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * contains all environment information about the current location of the user.
 * updates will be triggered regularly depending on the age of the cache
 * 
 */
public class NavigationSystem {

	/**
	 * Base impulse delay in milliseconds per orbital step; calcTravelSpeed divides it by drive
	 * tier and multiplies it when charge is low.
	 */
	private static final int TRAVEL_DELAY_PER_AU_MS = 2000;
	/**
	 * Maximum age of the position data before obtainEnvironmentAsync calls updateCurrentPosition
	 * again.
	 */
	protected static final long TTL_MS = 1000 * 60 * 5; // 5 minutes

	/**
	 * Time of the last updateCurrentPosition; the initial 0 makes the first TTL check always
	 * exceed TTL_MS.
	 */
	private static long lastUpdate = 0;
	private static Star star = null;
	private static List<CelestialBody> system = Collections.emptyList();
	private static boolean isNewLocation = false;
	/**
	 * A target of 0 means not in hyperspace; both loaders return 0, so a process always starts
	 * outside hyperspace.
	 */
	private static int hyperspaceTarget = loadHyperspaceTarget();
	private static long hyperspaceUntil = loadHyperspaceUntil();
	/**
	 * Star system id for which the catalogue was last fetched; 0 means never fetched.
	 */
	private static int locationOfLastUsageOfTheHyperdriveNavi = 0;
	/**
	 * Entries are also scanned as Star in getStarById, so StarmapEntry is a Star subtype.
	 */
	private static List<StarmapEntry> stars = Collections.emptyList();
	private static StarCache starCache = StarCache.getInstance();
	private static NavigationCsvWebservice ws = new NavigationCsvWebservice();

	/**
	 * update webservice calls
	 */
	public static void updateCurrentPosition() {

		UserCharacterHolder.reset();
		UserCharacter uc = UserCharacterHolder.get();

		String loginToken = LoginTokenProvider.get(TrigalaxyApplication
				.getInstance().getApplicationContext());

		// Reloads when no star is loaded, the character is in another system, or the cached bodies
		// are missing or past their TTL.
		if (star == null || star.getId() != uc.getPosition().getStarSystemId()
				|| !systemDataIsUpToDate()) {

			// update system details
			star = starCache.findStarById(uc.getPosition().getStarSystemId());
			// The cache is tried before the webservice; if the webservice also fails, star stays
			// null and the next call retries.
			if (star != null) {
				Log.d("TriGalaxy", "loaded star from cache: " + star);
			} else {
				try {
					star = ws.getStarDetails(loginToken, uc.getPosition()
							.getStarSystemId());
					starCache.addStar(star);
					Log.d("TriGalaxy", "loaded star: " + star);
				} catch (ConnectivityException e) {
					Log.w("TriGalaxy", "could not load star details");
				}
			}

			// The age of the whole list is taken from its first element's lastUpdate.
			system = starCache.findCelestialBodies(uc.getPosition()
					.getStarSystemId());

			// check age
			if (system != null && !system.isEmpty()) {
				Log.d("TriGalaxy", "loaded celestial bodies from cache ");
				long lastUpdate = system.get(0).getLastUpdate();
				if (starCache.isTTLExceeded(lastUpdate)) {
					// Stale but present bodies are shown now, and the background thread replaces
					// system when its fetch completes.
					updateCelestialBodyCacheAsync(loginToken, uc);
				}
			} else {
				// if empty, make a synchronous call since we have no data
				try {
					// If this fails, system keeps whatever findCelestialBodies returned.
					system = ws.getStarSystem(loginToken, uc.getPosition()
							.getStarSystemId());
					starCache.addCelestialBodies(system);
				} catch (ConnectivityException e) {
					Log.w("TriGalaxy", "could not load star system");
				}
			}

			// This assigns the static field; the lastUpdate declared inside the age check is a
			// separate local.
			lastUpdate = System.currentTimeMillis();
		} else {
			lastUpdate = System.currentTimeMillis();
		}

	}

	/**
	 * A null or empty list counts as stale, so updateCurrentPosition refetches.
	 */
	protected static boolean systemDataIsUpToDate() {
		if (system != null && !system.isEmpty()) {
			long lastUpdate = system.get(0).getLastUpdate();
			return !starCache.isTTLExceeded(lastUpdate);
		} else {
			return false;
		}
	}

	/**
	 * The thread is not joined; it replaces system and saves the bodies when done, and failures
	 * are only logged.
	 */
	protected static void updateCelestialBodyCacheAsync(
			final String loginToken, final UserCharacter uc) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				updateCelestialBodyCache(loginToken, uc);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	private static void updateCelestialBodyCache(String loginToken,
			UserCharacter uc) {
		try {
			system = ws.getStarSystem(loginToken, uc.getPosition()
					.getStarSystemId());
			// saveOrUpdate is used because these bodies can already be in the cache.
			starCache.saveOrUpdateCelestialBodies(system);
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "could not load star system");
		}
	}

	private static long loadHyperspaceUntil() {
		return 0;
	}

	private static int loadHyperspaceTarget() {
		return 0;
	}

	public static Star getStar() {
		return star;
	}

	public static List<CelestialBody> getSystem() {
		// Sorts the shared list in place by CelestialBody's natural order on every call and
		// returns that same list.
		Collections.sort(system);
		return system;
	}

	public static List<StarmapEntry> getStars() {
		return stars;
	}

	public static Star getStarById(int id) {
		// The current star, if one is loaded, is checked before the catalogue.
		if (star != null && id == star.getId()) {
			return star;
		} else {
			// Linear scan of the catalogue; null when neither the current star nor any entry
			// matches.
			for (Star s : stars) {
				if (s.getId() == id) {
					return s;
				}
			}
		}
		return null;
	}

	public static StarmapEntry getStarmapEntryById(int id) {
		for (StarmapEntry s : stars) {
			if (s.getId() == id) {
				return s;
			}
		}
		return null;
	}

	/**
	 * trigger new data
	 */
	public static void obtainEnvironmentAsync(final Handler handler) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Refresh on first run or after five minutes; quests and inventory refresh in the
				// same step.
				if (star == null
						|| System.currentTimeMillis() - lastUpdate > TTL_MS) {
					updateCurrentPosition();
					QuestsHolder.update();
					InventoryHolder.update();
				}
				UserCharacter uc = UserCharacterHolder.get();
				int starSystemId = 0;
				// A missing character leaves id 0, which stays equal to the "never fetched"
				// marker, so the catalogue is fetched again next time. Example: 0 → fetch and
				// store 42; 42 again → skip; 17 → fetch.
				if (uc != null)
					starSystemId = uc.getPosition().getStarSystemId();
				if (locationOfLastUsageOfTheHyperdriveNavi == 0
						|| starSystemId != locationOfLastUsageOfTheHyperdriveNavi) {
					updateStarCatalogue();
					locationOfLastUsageOfTheHyperdriveNavi = starSystemId;
				}
				if (handler != null) {
					// Sent from the worker thread after all updates; the Handler delivers it on
					// its own looper.
					handler.sendEmptyMessage(1);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	protected static void updateStarCatalogue() {
		// This local shadows the static ws field.
		NavigationCsvWebservice ws = new NavigationCsvWebservice();
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication
				.getInstance().getApplicationContext());
		try {
			stars = ws.getSectorMap(loginToken);
			// The catalogue is already assigned, so callers see it at once while stars are copied
			// into StarCache at minimum priority.
			Thread t = new Thread() {
				@Override
				public void run() {
					for (Star star : stars) {
						starCache.addStar(star);
					}
				}
			};
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			Log.d("TriGalaxy", "stars in reach: " + stars.size());
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "could not get reachable stars");
		}
	}

	public static CelestialBody getCelestialBody(int celestialBodyId) {
		for (CelestialBody cb : system) {
			if (cb.getId() == celestialBodyId) {
				return cb;
			}
		}
		return null;
	}

	public static CelestialBody getCurrentCelestialBody() {
		return getCelestialBody(UserCharacterHolder.get().getPosition()
				.getCelestialBodyId());
	}

	/**
	 * A null body counts as orbital position 0, so the result is the other body's orbital id; -1
	 * marks bodies of different stars. Example: orbitals 3 and 7 → 4; null and 5 → 5.
	 */
	public static int distance(CelestialBody cb1, CelestialBody cb2) {
		if (cb1 == null && cb2 == null) {
			return 0;
		} else if (cb2 == null && cb1 != null) {
			return cb1.getOrbitalId();
		} else if (cb1 == null && cb2 != null) {
			return cb2.getOrbitalId();
		} else if (cb1.getStarId() != cb2.getStarId()) {
			return -1; // different stars
		} else {
			return Math.abs(cb1.getOrbitalId() - cb2.getOrbitalId());
		}
	}

	public static void travelTo(int starId, int celBodyId, int regionId) {
		travelTo(starId, celBodyId, regionId, false);
	}

	public static void travelTo(int starId, int celBodyId, int regionId,
			boolean turbo) {

		NavigationCsvWebservice ws = new NavigationCsvWebservice();
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication
				.getInstance().getApplicationContext());
		// res stays 0 on ConnectivityException, which counts as no travel; any nonzero value
		// counts as success.
		int res = 0;
		try {
			Log.d("TriGalaxy", "travelling to " + starId + ", " + celBodyId
					+ ", region " + regionId + ", turbo=" + turbo);
			if (turbo) {
				res = ws.turboTravel(loginToken, starId, celBodyId, regionId);
			} else {
				res = ws.travel(loginToken, starId, celBodyId, regionId);
			}
			Log.d("TriGalaxy", "travelled: " + res);

		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "could not travel");
		}
		if (res != 0) {
			// Captured before updateCurrentPosition replaces system and the character.
			CelestialBody previousCelBody = getCurrentCelestialBody();
			updateCurrentPosition();

			InventoryHolder.reset();
			// If either position has no celestial body in the loaded system, the move counts as
			// new and the star visit is recorded.
			if (previousCelBody == null || getCurrentCelestialBody() == null) {
				isNewLocation = true;
				StarCache.getInstance().notifyStarVisitNow(star);
			} else {
				// Moving back to the same body id does not count as a new location.
				isNewLocation = previousCelBody.getId() != getCurrentCelestialBody()
						.getId();
			}
		}
	}

	public static void travelThroughWormhole() {
		NavigationCsvWebservice ws = new NavigationCsvWebservice();
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication
				.getInstance().getApplicationContext());
		int res = 0;
		// The log below dereferences this body, so the caller must be at a celestial body; a
		// NullPointerException would not be caught by the ConnectivityException handler.
		CelestialBody previousCelBody = getCurrentCelestialBody();
		try {
			Log.d("TriGalaxy", "travelling through wormhole "
					+ previousCelBody.getId() + "/"
					+ previousCelBody.getName());
			res = ws.enterWormhole(loginToken);
			Log.d("TriGalaxy", "travelled through wormhole: " + res);

		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "could not travel");
		}
		if (res != 0) {
			updateCurrentPosition();
			// Every successful wormhole jump counts as a new location.
			isNewLocation = true;
			StarCache.getInstance().notifyStarVisitNow(star);
		}
	}

	public static boolean arrivedAtNewLocation() {
		// One-shot read: the flag is cleared so each arrival is reported once.
		boolean res = isNewLocation;
		isNewLocation = false;
		return res;
	}

	public static int calcStarDistance(int celBodyId) {
		// -1 stands for the star itself; any other id must be in the loaded system, otherwise cb
		// is null and getOrbitalId throws.
		if (celBodyId == -1) {
			return 0;
		} else {
			CelestialBody cb = getCelestialBody(celBodyId);
			return cb.getOrbitalId();
		}
	}

	public static int calcDistance(int celBodyId, CelestialBody b) {
		// Origin -1 is the star, so the distance is b's orbital id; otherwise the orbital gap,
		// e.g. 2 to 5 → 3.
		if (celBodyId == -1) {
			return b.getOrbitalId();
		} else {
			CelestialBody cb = getCelestialBody(celBodyId);
			return Math.abs(cb.getOrbitalId() - b.getOrbitalId());
		}
	}

	/**
	 * Euclidean distance of 2D coordinates, e.g. (0,0) to (3,4) → 5; returns 0 with no current
	 * star.
	 */
	public static float calcDistanceTo(Star star2) {
		if (star == null) {
			return 0;
		} else {
			// using pythagoras
			double xs = Math.pow(star.getxCoordinate2D()
					- star2.getxCoordinate2D(), 2);
			double ys = Math.pow(star.getyCoordinate2D()
					- star2.getyCoordinate2D(), 2);
			float distance = (float) Math.sqrt(xs + ys);
			return distance;
		}
	}

	/**
	 * returns the star id of the current destination
	 */
	public static int getHyperspaceTarget() {

		// early exit
		if (hyperspaceTarget == 0) {
			return hyperspaceTarget;
		}

		// has the hyperspace travel period expired?
		if (System.currentTimeMillis() > hyperspaceUntil) {
			Log.d("TriGalaxy", "reached target " + hyperspaceTarget
					+ ", leaving hyperspace");
			// Expiry is applied lazily on read; clearing makes later calls take the early exit.
			hyperspaceTarget = 0;
			return hyperspaceTarget;
		} else {
			return hyperspaceTarget;
		}

	}

	public static int getHyperspaceRemainingSeconds() {
		if (System.currentTimeMillis() > hyperspaceUntil) {
			return 0;
		} else {
			// Integer division truncates, e.g. 2500 ms left → 2.
			return (int) ((hyperspaceUntil - System.currentTimeMillis()) / 1000);
		}
	}

	public static void travelThroughHyperspace(int id, int celBodyId) {
		travelThroughHyperspace(id, celBodyId, false);
	}

	public static void travelThroughHyperspace(int id, int celBodyId,
			boolean turbo) {
		// The target is set before travelTo and stays set even if that travel fails.
		hyperspaceTarget = id;
		Log.d("TriGalaxy", "set hyperspaceTarget to " + hyperspaceTarget);
		int duration = calcHyperspaceTravelTime(id);
		if (turbo) {
			duration = calcHyperspaceTurboTravelTimeFromNormalTravelTime(duration);
		}
		// The long multiplier prevents int overflow; an Integer.MAX_VALUE duration (no drive)
		// gives a far-off end time rather than a negative one.
		hyperspaceUntil = System.currentTimeMillis() + duration * 1000L;
		Log.d("TriGalaxy", "set hyperspaceUntil to " + hyperspaceUntil + "("
				+ new Date(hyperspaceUntil) + ")");
		Log.d("TriGalaxy", "traveling through hyperspace for " + duration
				+ "s ");
		// Region -1 is passed for hyperspace arrival.
		travelTo(id, celBodyId, -1, turbo);
	}

	public static int calcHyperspaceTurboTravelTimeFromNormalTravelTime(
			int travelTimeInSeconds) {
		// One fifth, rounded: 12 → 2 (2.4), 13 → 3 (2.6).
		return Math.round(travelTimeInSeconds / 5f);
	}

	public static int calcHyperspaceTravelTime(int id) {
		float distance = calcDistanceTo(getStarById(id));
		// A distance of 0 means the same coordinates or no current star, so the jump is instant.
		if (distance == 0) {
			return 0;
		}
		String hyperdrive = getMyHyperDriveItemType();
		Item drive = InventoryHolder.getFirstItemOfType(hyperdrive);
		if (drive == null)
			return Integer.MAX_VALUE; // prevent from jumping
		int charge = drive.getCharge();
		int travelTime = TriGalaxyUtil.calcHyperspaceTravelTimeInSeconds(
				distance, hyperdrive, charge);
		// The navigator halves the time with rounding, e.g. 7 → 4.
		if (InventoryHolder.countItemsOfType("KOLVICHY-NAVIGATOR") > 0) {
			travelTime = Math.round((travelTime / 2f));
		}
		return travelTime;
	}

	public static String getMyHyperDriveItemType() {
		// The highest owned tier wins; low range is returned even when none is owned, and the
		// caller then finds no item.
		String hyperdrive = "LOW-RANGE-HYPER-DRIVE";
		if (InventoryHolder.countItemsOfType("HIGH-RANGE-HYPER-DRIVE") > 0) {
			hyperdrive = "HIGH-RANGE-HYPER-DRIVE";
		} else if (InventoryHolder.countItemsOfType("MID-RANGE-HYPER-DRIVE") > 0) {
			hyperdrive = "MID-RANGE-HYPER-DRIVE";
		}
		return hyperdrive;
	}

	/**
	 * Same as the id overload but without the navigator halving.
	 */
	public static int calcHyperspaceTravelTime(Star pStar) {
		float distance = calcDistanceTo(pStar);
		if (distance == 0) {
			return 0;
		}
		String hyperdrive = getMyHyperDriveItemType();
		Item drive = InventoryHolder.getFirstItemOfType(hyperdrive);
		if (drive == null)
			return Integer.MAX_VALUE; // prevent from jumping
		int charge = drive.getCharge();
		int travelTime = TriGalaxyUtil.calcHyperspaceTravelTimeInSeconds(
				distance, hyperdrive, charge);
		return travelTime;
	}

	public static String getCurrentLocationName() {
		// With no current body the location is named by star and sector; getStar must then be
		// non-null.
		if (getCurrentCelestialBody() == null) {
			Log.d("TriGalaxy", "star: " + getStar() + " at: "
					+ getStar().getCoord());
			return StarVisualizer.getName(getStar())
					+ " - "
					+ TrigalaxyApplication.getInstance().getResources()
							.getString(R.string.sector) + " "
					+ StarVisualizer.getSectorName(getStar());

		} else {
			return CelestialBodyVisualizer.getName(getCurrentCelestialBody(),
					StarVisualizer.getName(getStar()));
		}
	}

	/**
	 * calculates the time it will take to fly to a celestial body with
	 * impulse-drives.
	 * 
	 * @param celBodyId
	 * @return time in milliseconds
	 */
	public static int calcImpulseTravelTime(int celBodyId) {
		// Example: orbital 3, mid drive with charge 5 → 2000/2 = 1000, ×2 = 2000 ms per step, 6000
		// ms in total.
		int speed = calcTravelSpeed();
		return calcStarDistance(celBodyId) * speed;
	}

	private static int calcTravelSpeed() {
		int speed = TRAVEL_DELAY_PER_AU_MS; // 2s per AU
		Item drive = InventoryHolder.getImpulseDrive();
		// getImpulseDrive must return an item; it is dereferenced without a check.
		if ("MID-RANGE-IMPULSE-DRIVE".equalsIgnoreCase(drive.getType())) {
			speed = speed / 2;
		} else if ("HIGH-RANGE-IMPULSE-DRIVE".equalsIgnoreCase(drive.getType())) {
			speed = speed / 3;
		}
		// slow down if charge is low
		if (drive.getCharge() < 1) {
			// Integer division happens first, e.g. high drive 2000/3 = 666, ×5 = 3330 ms per step
			// at zero charge.
			speed = speed * 5;
		} else if (drive.getCharge() < 10) {
			speed = speed * 2;
		}
		return speed;
	}

	/**
	 * calculates the time it will take to fly to an adjacent celestial body
	 * within a system
	 * 
	 * @param celBodyId
	 * @param b
	 * @return the travel time in milliseconds
	 */
	public static int calcTravelTime(int celBodyId, CelestialBody b) {
		int speed = calcTravelSpeed();
		// Example: from the star (-1) to orbital 4 with a low drive at full charge → 4 × 2000 =
		// 8000 ms.
		return calcDistance(celBodyId, b) * speed;
	}

	public static boolean isAtAsteroid() {
		return getCurrentCelestialBody() != null
				&& getCurrentCelestialBody().isAsteroid();
	}

	public static void setStar(Star star) {
		NavigationSystem.star = star;
	}

}
