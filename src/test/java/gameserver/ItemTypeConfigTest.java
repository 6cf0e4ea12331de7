/*
 * Loads the item type configuration from the assets XML file and checks one base type, one integer
 * setting, the compatible containers and the talent preconditions.
 */
package gameserver;

import static org.junit.Assert.assertEquals;

import de.elvevio.trigalaxy.item.ItemTypeConfig;
import de.elvevio.trigalaxy.rpg.TalentAndLevel;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

/** The item data the stand-in reads from the app's assets/item-type-config.xml. */
public class ItemTypeConfigTest {

	@Test
	public void itemTypesOfTheAppsConfig() throws Exception {
		ItemTypeConfig config = new ItemTypeConfig();
		// The path is relative to the working directory, so the test has to run from the folder
		// that holds assets.
		config.initFromStream(new FileInputStream("assets/item-type-config.xml"));
		assertEquals("SHIP", config.findBaseTypeForItemTypeKey("RUN-DOWN-BARGE"));
		assertEquals(Integer.valueOf(5), config.findSettingForItemTypeKey("RUN-DOWN-BARGE", "capacity", Integer.class, 0));
		assertEquals(Arrays.asList("SIMPLE-CONTAINER", "SHIP"), config.findCompatibleContainersForItemType("ENERGYCELL"));
		Set<TalentAndLevel> needs = config.findTalentPreconditions("MID-RANGE-HYPER-DRIVE");
		// With exactly one entry, the set's iteration order cannot change which element the next
		// line reads.
		assertEquals(1, needs.size());
		TalentAndLevel t = needs.iterator().next();
		assertEquals("SPACETECH", t.talent);
		assertEquals(1, t.level);
	}
}
