package gameserver;

import static org.junit.Assert.assertEquals;

import de.elvevio.trigalaxy.position.model.Position.RegionType;
import de.elvevio.trigalaxy.rpg.LootFactory;
import de.elvevio.trigalaxy.rpg.model.Loot;

import org.junit.Test;

/** The loot the stand-in grants on collect: that of the world's Celinea wreck (look 17) and treasure wreck (look 7). */
public class LootFactoryTest {

	@Test
	public void celineaWreckLoot() {
		Loot box3 = LootFactory.createLoot(RegionType.WRECK, "CELINEA", 17, 3, 0);
		assertEquals("ALIEN-ARTIFACT-01", box3.getItemType());
		assertEquals(1, box3.getAmount());
		assertEquals(3, box3.getLocation());
		assertEquals("ALIEN-ARTIFACT-03", LootFactory.createLoot(RegionType.WRECK, "celinea", 17, 5, 0).getItemType());
		// seeded by look + location: look 18 box 2 is the same roll as look 17 box 3
		assertEquals(box3.getItemType(), LootFactory.createLoot(RegionType.WRECK, "CELINEA", 18, 2, 0).getItemType());
	}

	@Test
	public void aBlueprintComesAlone() {
		Loot box7 = LootFactory.createLoot(RegionType.WRECK, "TREASURE", 7, 7, 2);
		assertEquals("PSYCHO-FLOW-CONCENTRATOR-BLUEPRINT", box7.getItemType());
		assertEquals(1, box7.getAmount());
	}
}
