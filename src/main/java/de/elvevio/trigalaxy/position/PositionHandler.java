/*
 * Derives a repeatable layout of regions for one celestial body and answers questions about that
 * layout. The constructor seeds a Mersenne Twister with the body id, so handlers built with the
 * same id and type draw the same numbers and produce the same regions. regionCount draws once and
 * caches the count. findRegions then draws one region type per region from the list
 * findPossibleRegionTypes gives for the type, and caches that list, which findRegionType reads by
 * index. Type names are compared without regard to case, and a null or unknown type falls through
 * to the last branch each time.
 */
package de.elvevio.trigalaxy.position;

import de.elvevio.trigalaxy.position.model.CelestialBodyRegions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.math.random.MersenneTwister;

public class PositionHandler {

	private CelestialBodyRegions regionDetails;

	private List<String> regions;

	/**
	 * Stations always get this many regions, matching the five station region types listed in
	 * findPossibleRegionTypes.
	 */
	private int stationRegionCount = 5;

	private int maximumRegions = 10;

	private int minimumRegions = 2;

	private int celestialBodyId = 42;

	private String type = "PLANET";

	private MersenneTwister generator = null;

	/**
	 * -1 marks the count as not yet drawn, and regionCount returns any positive value unchanged.
	 */
	private int regionCount = -1;

	public PositionHandler(int celestialBodyId, String type) {
		this.celestialBodyId = celestialBodyId;
		this.type = type;
		generator = new MersenneTwister(celestialBodyId);
	}

	/**
	 * The result is the exclusive bound for the nextInt draw in regionCount, so a bound of 1
	 * always draws 0 and the minimum then decides.
	 */
	private int findMaxRegionCount() {
		int count = 1;
		if (StringUtils.equalsIgnoreCase("STATION", this.type)) {
			count = stationRegionCount;
		} else if (StringUtils.equalsIgnoreCase("WRECK", this.type)) {
			count = 1;
		} else if (StringUtils.equalsIgnoreCase("PLANET", this.type)) {
			count = 1;
		} else if (StringUtils.equalsIgnoreCase("ASTEROID", this.type)) {
			count = 1;
		} else {
			count = maximumRegions;
		}
		return count;
	}

	private int findMinRegionCount() {
		int count = 1;
		if (StringUtils.equalsIgnoreCase("STATION", this.type)) {
			count = stationRegionCount;
		} else if (StringUtils.equalsIgnoreCase("WRECK", this.type)) {
			count = 1;
		} else if (StringUtils.equalsIgnoreCase("PLANET", this.type)) {
			count = 1;
		} else if (StringUtils.equalsIgnoreCase("ASTEROID", this.type)) {
			count = 1;
		} else {
			count = minimumRegions;
		}
		return count;
	}

	public int regionCount() {
		int regionCount;
		if (this.regionCount > 0) {
			regionCount = this.regionCount;
		} else {
			if (StringUtils.equalsIgnoreCase("STATION", this.type)) {
				this.regionCount = this.stationRegionCount;
				regionCount = this.stationRegionCount;
			} else {
				// Example: an unknown type draws from 0..9, and a draw of 0 or 1 is raised to the
				// minimum of 2, so such bodies get 2 to 9 regions. Wreck, planet and asteroid draw
				// nextInt(1), which is always 0, and end up with 1.
				this.regionCount = generator.nextInt(findMaxRegionCount());
				int minRegions = findMinRegionCount();
				if (this.regionCount < minRegions) {
					this.regionCount = minRegions;
				}
				regionCount = this.regionCount;
			}
		}

		return regionCount;
	}

	public String[] findPossibleRegionTypes() {
		String[] possibleTypes = null;
		if (StringUtils.equalsIgnoreCase("STATION", this.type)) {
			possibleTypes = new String[] { "HANGAR", "BAR", "DARK_CORRIDORS", "HEADQUARTER", "BAZAR" };
		} else if (StringUtils.equalsIgnoreCase("WRECK", this.type)) {
			possibleTypes = new String[] { "BRIDGE", "CARGO_HOLD", "WEAPON_DECK", "CABIN" };
		} else if (StringUtils.equalsIgnoreCase("PLANET", this.type)) {
			possibleTypes = new String[] { "DESERT", "FOREST", "MEADOWS", "MOUNTAINS", "CITY", "OCEAN" };
		} else if (StringUtils.equalsIgnoreCase("ASTEROID", this.type)) {
			possibleTypes = new String[] { "PLAIN_AREA", "CRAGGED_AREA" };
		} else {
			possibleTypes = new String[] { "WHARF" };
		}
		return possibleTypes;
	}

	/**
	 * Planets depend on subType alone, where M and ROCK give 1 and other subtypes give 0. Stations
	 * depend on the region name, and all other types return 0.
	 */
	public int findMaxNPCsCount(String region, String subType) {
		int npcCount = 0;
		if (StringUtils.equalsIgnoreCase("PLANET", this.type)) {
			if (StringUtils.equalsIgnoreCase("M", subType)) {
				npcCount = 1;
			} else if (StringUtils.equalsIgnoreCase("ROCK", subType)) {
				npcCount = 1;
			}
		} else if (StringUtils.equalsIgnoreCase("STATION", this.type)) {
			if (StringUtils.equalsIgnoreCase("HANGAR", region)) {
				npcCount = 3;
			} else if (StringUtils.equalsIgnoreCase("BAR", region)) {
				npcCount = 2;
			} else if (StringUtils.equalsIgnoreCase("DARK_CORRIDORS", region)) {
				npcCount = 1;
			} else if (StringUtils.equalsIgnoreCase("HEADQUARTER", region)) {
				npcCount = 1;
			} else if (StringUtils.equalsIgnoreCase("STUDIO", region)) {
				npcCount = 4;
			} else if (StringUtils.equalsIgnoreCase("BAZAR", region)) {
				npcCount = 1;
			}
		} else {
			npcCount = 0;
		}
		return npcCount;
	}

	/**
	 * Builds the region list on first use, and an index outside it yields null instead of an
	 * exception.
	 */
	public String findRegionType(int index) {
		if (regions == null)
			findRegions();
		String regionType = null;
		try {
			regionType = regions.get(index);
		} catch (Exception e) {
			// ignore
		}
		return regionType;
	}

	/**
	 * Draw order matters for repeatability. The regionCount draw comes first, here unless it is
	 * already cached, and then each region takes one more number, so changing the call order
	 * changes the layout for a given id.
	 */
	public List<String> findRegions() {
		List<String> regions;
		if (this.regions != null) {
			regions = this.regions;
		} else {
			this.regions = new ArrayList<>();
			if (StringUtils.equalsIgnoreCase("STATION", this.type)) {
				regions = findStationRegions();
			} else {
				// regionCount is called on each pass but returns the cached value after the first.
				for (int i = 0; i < regionCount(); i++) {
					if (i == 0 && StringUtils.equalsIgnoreCase("STATION", this.type)) {
						this.regions.add("HANGAR");
					} else {
						final String[] possibleTypes = findPossibleRegionTypes();
						int typeIndex = generator.nextInt(possibleTypes.length);
						this.regions.add(possibleTypes[typeIndex]);
					}

				}

				regions = this.regions;
			}
		}
		return regions;
	}

	/**
	 * Appends every station region type to the shared list, so this.regions must already be
	 * non-null, as findRegions ensures before calling this.
	 */
	public List<String> findStationRegions() {
		for (String region : findPossibleRegionTypes()) {
			this.regions.add(region);
		}
		return this.regions;
	}
}
