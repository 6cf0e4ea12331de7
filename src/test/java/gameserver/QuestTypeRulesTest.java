/*
 * Initialises QuestTypeRules from its own configuration and checks which quest types are valid for
 * a level, engine and location type, plus the base type and possible items of one type.
 */
package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.elvevio.trigalaxy.npc.model.KeyValuePair;
import de.elvevio.trigalaxy.questrules.QuestTypeRules;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The quest types the stand-in offers, read from the quest-type-rules.xml that ships with the main code. */
public class QuestTypeRulesTest {

	@Test
	public void offersForLevelEngineAndLocation() {
		QuestTypeRules rules = new QuestTypeRules();
		assertTrue(rules.init());
		assertEquals(Arrays.asList("SCOTCH-DELIVERY", "LEMONADE-DELIVERY"),
				rules.findValidQuestTypesForUserLevelAndShipEngineAndLocationType(1, 0, "BAR"));
		// Level 1 with engine 1 gets nothing here, while level 2 with the same engine gets
		// FIND-FRIEND, so this pair pins the level threshold.
		assertTrue(rules.findValidQuestTypesForUserLevelAndShipEngineAndLocationType(1, 1, "HEADQUARTER").isEmpty());
		assertEquals(Arrays.asList("FIND-FRIEND"), rules.findValidQuestTypesForUserLevelAndShipEngineAndLocationType(2, 1, "HEADQUARTER"));
		assertEquals("DELIVERY", rules.findBaseTypeForQuestTypeKey("SCOTCH-DELIVERY"));
		List<KeyValuePair<String, Integer>> items = rules.findPossibleQuestItemsForQuestType("SCOTCH-DELIVERY");
		assertEquals("SCOTCH", items.get(0).getKey());
		assertEquals(Integer.valueOf(3), items.get(0).getValue());
	}
}
