package de.elvevio.android.trigalaxy1.webservice;

import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.model.StarmapEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NavigationCsvWebservice extends BaseCsvWebservice {

	private CsvDeserializer deserializer = new CsvDeserializer('|');

	/**
	 * Returns a detailed representation of the defined star system.
	 * 
	 * @param loginToken
	 * @param id
	 * @returns the star
	 * @throws ConnectivityException 
	 */
	public Star getStarDetails(String loginToken, int id) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("star", Integer.toString(id));
		String res = client.callSingleResult("navi.sc", "starSystem", parameterMap);
		return new Star(deserializer.deserialize(res, new Star()));
	}

	/**
	 * Retrieves the given entries of celestial bodies for the defined star system
	 * 
	 * @param loginToken
	 * @param id
	 * @returns the celestial bodies
	 * @throws ConnectivityException 
	 */
	public List<CelestialBody> getStarSystem(String loginToken, int id) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("star", Integer.toString(id));
		List<String> res = client.callMultiResult("navi.sc", "celestialBodies", parameterMap);
		List<CelestialBody> bodies = new ArrayList<CelestialBody>();
		for (String s : res) {
			bodies.add(new CelestialBody(deserializer.deserialize(s, new CelestialBody(Collections.EMPTY_MAP))));
		}
		return bodies;
	}
	
	/**
	 * Switches the ship to the given galaxy sector. 
	 * 
	 * @param loginToken
	 * @param id
	 * @returns true, if successful
	 * @throws ConnectivityException 
	 */
	public boolean switchSector(String loginToken, int id) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("sector",String.valueOf(id));
		String res = client.callSingleResult("navi.sc", "switchSector", parameterMap);		
		res = StringUtils.replace(res, "|","");
		if(StringUtils.equalsIgnoreCase(res, "ok")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Retrieves a starmap of the players current sector
	 * 
	 * @param loginToken
	 * @throws ConnectivityException 
	 */
	public List<StarmapEntry> getSectorMap(String loginToken) throws ConnectivityException {		
		return getSectorMap(loginToken, 0);
	}
	
	/**
	 * Retrieves a starmap of the given sector
	 * 
	 * @param loginToken
	 * @param sector
	 * @throws ConnectivityException 
	 */
	public List<StarmapEntry> getSectorMap(String loginToken, int sector) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		// if sector == 0, then the server will use the current sector of the player
		if(sector > 0) {
			parameterMap.put("sector", String.valueOf(sector));
		}
		List<String> res = client.callMultiResult("navi.sc", "relevantStarsInSector", parameterMap);
		List<StarmapEntry> stars = new ArrayList<StarmapEntry>();
		for (String s : res) {
			stars.add(new StarmapEntry(deserializer.deserialize(s, new StarmapEntry(null))));
		}
		return stars;
	}

	/**
	 * Returns the star map entries.
	 * 
	 * @param loginToken
	 * @returns the star map entries
	 * @throws ConnectivityException 
	 */
	public List<StarmapEntry> getStarMap(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		List<String> res = client.callMultiResult("navi.sc", "stars", parameterMap);
		List<StarmapEntry> stars = new ArrayList<StarmapEntry>();
		for (String s : res) {
			stars.add(new StarmapEntry(deserializer.deserialize(s, new StarmapEntry(null))));
		}
		return stars;		
	}
	
	/**
	 * Use this to move to a planet in a star-system.
	 * 
	 * @param loginToken	 
	 * @returns 1 if the server answered "ok", 0 otherwise
	 * @throws ConnectivityException 
	 */
	public int travel(String loginToken, int starId, int celestialBodyId, int region) throws ConnectivityException {		
		return travelInternal(loginToken, starId, celestialBodyId, region, false);
	}

	/**
	 * Use this travelTurbo to move instantly with the turbo (if you have it).
	 * 
	 * @param loginToken	 
	 * @returns 1 if the server answered "ok", 0 otherwise
	 * @throws ConnectivityException 
	 */
	public int turboTravel(String loginToken, int starId, int celestialBodyId, int region) throws ConnectivityException {
		return travelInternal(loginToken, starId, celestialBodyId, region, true);
	}

	
	private int travelInternal(String loginToken, int starId, int celestialBodyId, int region, boolean useTurbo) throws ConnectivityException {		
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("starSystem", Integer.toString(starId));
		parameterMap.put("celestialBody", Integer.toString(celestialBodyId));
		parameterMap.put("region", Integer.toString(region));
		if(useTurbo) {
			parameterMap.put("turbo", "true");
		}
		String res = client.callSingleResult("navi.sc", "travel", parameterMap).replace("|", "");
		Log.d("TriGalaxy", "travel result is: " + res);
		return "ok".equals(res) ? 1 : 0; 
	}

	/**
	 * Use this to enter a wormhole.
	 * 
	 * @param loginToken
	 * @returns 1 if the server answered "ok", 0 otherwise
	 * @throws ConnectivityException 
	 */
	public int enterWormhole(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		String res = client.callSingleResult("navi.sc", "enterWormhole", parameterMap).replace("|", "");
		Log.d("TriGalaxy", "travel result is: " + res);
		return "ok".equals(res) ? 1 : 0; 
	}
	


}
