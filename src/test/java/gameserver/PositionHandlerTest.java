/*
 * Checks PositionHandler for a station and a planet: the order of the region list, the region type
 * at an index, and the NPC limit per region type and subtype.
 */
package gameserver;

import static org.junit.Assert.assertEquals;

import de.elvevio.trigalaxy.position.PositionHandler;

import java.util.Arrays;

import org.junit.Test;

/** The regions and NPC limits the stand-in uses for npcAtPosition and travel. */
public class PositionHandlerTest {

	@Test
	public void stationAndPlanetRegions() {
		PositionHandler station = new PositionHandler(11, "STATION");
		assertEquals(Arrays.asList("HANGAR", "BAR", "DARK_CORRIDORS", "HEADQUARTER", "BAZAR"), station.findRegions());
		assertEquals("HEADQUARTER", station.findRegionType(3));
		assertEquals(3, station.findMaxNPCsCount("HANGAR", "CELINEA"));
		assertEquals(1, station.findMaxNPCsCount("HEADQUARTER", "CELINEA"));

		PositionHandler planet = new PositionHandler(12, "PLANET");
		assertEquals(1, planet.regionCount());
		// Two handlers built from the same id and type have to give the same region type.
		assertEquals(new PositionHandler(12, "PLANET").findRegionType(0), planet.findRegionType(0));
		assertEquals(1, planet.findMaxNPCsCount(planet.findRegionType(0), "M"));
		assertEquals(0, planet.findMaxNPCsCount(planet.findRegionType(0), "WATER"));
	}
}
