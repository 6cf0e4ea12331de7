package gameserver;

import static org.junit.Assert.assertEquals;

import de.elvevio.trigalaxy.rpg.UserRules;

import org.junit.Test;

/** The XP needed per level, from which the stand-in computes a pilot's level. */
public class UserRulesTest {

	@Test
	public void totalXpOfLevel() {
		assertEquals(0, UserRules.determineTotalXpOfLevel(1));
		assertEquals(1000, UserRules.determineTotalXpOfLevel(2));
		assertEquals(8000, UserRules.determineTotalXpOfLevel(5));
		assertEquals(343000, UserRules.determineTotalXpOfLevel(50));
		assertEquals(0, UserRules.determineTotalXpOfLevel(51));
	}
}
