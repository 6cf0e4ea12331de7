package de.elvevio.android.trigalaxy1.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.TrigalaxyGameEngine;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.News;
import de.elvevio.android.trigalaxy1.model.QuestOffer;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.CsvDeserializer;
import de.elvevio.android.trigalaxy1.webservice.ShopCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.TalentCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import device.Device;
import gameserver.GameServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's rules over the loaded config, run for a new pilot of the stand-in game server (start:
 * RUN-DOWN-BARGE with capacity 5 and 2 container slots holding both drives and a SIMPLE-CONTAINER of
 * capacity 10 with 5 ENERGYCELLs; 3 skill points; at station 11).
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	private static int pilots;
	private String token;
	private TrigalaxyGameEngine engine;

	@Before
	public void newPilot() throws Exception {
		GameServer.ensureStarted(Device.serverPort());
		token = new UserCharacterCsvWebservice().registerUser("rules" + System.nanoTime() % 100000 + pilots++, "1", "m", "HUMAN", "CELINEA", "");
		LoginTokenProvider.saveLoginToken(RuntimeEnvironment.getApplication(), token);
		refresh();
		engine = new TrigalaxyGameEngine(RuntimeEnvironment.getApplication());
	}

	private void refresh() {
		InventoryHolder.update();
		TalentsHolder.update();
		UserCharacterHolder.update();
	}

	private void buy(String shop, String type, int amount) throws Exception {
		ShopCsvWebservice ws = new ShopCsvWebservice();
		ws.findItemsForAnonymousShopAndUser(token, shop);
		assertTrue(type, ws.buyItem(token, 0, 0, type, amount, 0) > 0);
		refresh();
	}

	private void learn(String talent) throws Exception {
		assertTrue(talent, new TalentCsvWebservice().buyTalent(token, talent));
		refresh();
	}

	private static Item offer(String type) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("type", type);
		return new Item(m);
	}

	private int count(String type) {
		return engine.purchaseCountPossible(offer(type));
	}

	private static Item owned(String type) {
		return InventoryHolder.getFirstItemOfType(type);
	}

	/** A server line into Item/News: fields trimmed, "null" is null, empty kept, surplus ignored, missing absent. */
	@Test
	public void serverLineIntoModel() {
		CsvDeserializer d = new CsvDeserializer('|');
		Item i = new Item(d.deserialize(" 7 | Energy cell |null|ENERGYCELL||55|x|0|0| 3 |0|2|0|100|surplus|", Item.findSerializationKeys()));
		assertEquals(7, i.getId());
		assertEquals("Energy cell", i.getName());
		assertNull(i.getOwner());
		assertEquals("", i.get("sellValue"));
		assertEquals(0, i.getSellPrice());
		assertEquals(55, i.getBuyPrice());
		assertEquals(0, i.getCharge());
		assertEquals(3, i.getAmount());
		assertTrue(i.isInContainer(2));
		assertEquals(100, i.getDurability());
		Item shortLine = new Item(d.deserialize("8|Cell|", Item.findSerializationKeys()));
		assertEquals(8, shortLine.getId());
		assertNull(shortLine.getOwner());
		assertNull(shortLine.getType());
		assertEquals(0, shortLine.getAmount());
		assertTrue(shortLine.isInContainer(0));
		News n = new News(d.deserialize("3|1700000000000|0|en|Hi|", new News(null)));
		assertEquals(1700000000000L, n.getTimestamp());
		QuestOffer noConditions = new QuestOffer(d.deserialize("4|ENERGYCELL-DELIVERY|ENERGYCELL|3|", QuestOffer.findSerializationKeys()));
		assertTrue(noConditions.getTalentConditions().isEmpty());
		assertTrue(noConditions.getItemTypeConditions().isEmpty());
	}

	/** Refusals in their order, one of a shiptech/ship, free space of all compatible containers for the rest. */
	@Test
	public void purchaseCountPossible() throws Exception {
		assertEquals(7, count("ENERGYCELL")); // 10 - 5 in the container + 5 - 3 in the ship
		assertEquals(1, count("FOOD-CONTAINER")); // one of two container slots free
		assertEquals(0, count("GERMANIUM-ORE")); // no ORE-CONTAINER
		assertEquals(0, count("LOW-RANGE-IMPULSE-DRIVE"));
		assertEquals(1, count("STAR-CATALOGUE-APP"));
		assertEquals(0, count("RUN-DOWN-BARGE"));
		assertEquals(1, count("SHIP"));
		assertEquals(0, count("CELINEA-GLIDER")); // reputation 20 needed
		assertEquals(0, count("MID-RANGE-IMPULSE-DRIVE")); // SPACETECH 1 needed
		learn("MECHANICS");
		learn("SPACETECH");
		assertEquals(1, count("MID-RANGE-IMPULSE-DRIVE"));
		buy("11", "GARBAGE-CONTAINER", 1);
		assertEquals(20, count("GARBAGE"));
		assertEquals(0, count("IDENTIFIED-POLLUTED-CORN"));
	}

	/** The ship and ship tech owned are at their maximum; another ship is not. */
	@Test
	public void hasMaxAmountOfItem() throws Exception {
		assertTrue(engine.hasMaxAmountOfItem(offer("RUN-DOWN-BARGE")));
		assertTrue(engine.hasMaxAmountOfItem(offer("LOW-RANGE-HYPER-DRIVE")));
		assertFalse(engine.hasMaxAmountOfItem(offer("CELINEA-GLIDER")));
	}

	/** Without a current star there is no distance, so no hyperspace travel time. */
	@Test
	public void noHyperspaceTravelTimeWithoutACurrentStar() {
		NavigationSystem.setStar(null);
		assertEquals(0, NavigationSystem.calcHyperspaceTravelTime(7));
	}

	/** A ship counts container slots for containers and item amounts for everything else. */
	@Test
	public void calcSpaceInContainer() throws Exception {
		Item ship = engine.getShipItem();
		assertEquals(1, engine.calcSpaceInContainer(ship, offer("FOOD-CONTAINER")));
		assertEquals(2, engine.calcSpaceInContainer(ship, offer("ENERGYCELL")));
		assertEquals(5, engine.calcSpaceInContainer(owned("SIMPLE-CONTAINER"), offer("ENERGYCELL")));
		buy("11", "GARBAGE-CONTAINER", 1);
		buy("11", "ENERGYCELL", 3);
		ship = engine.getShipItem();
		assertEquals(0, engine.calcSpaceInContainer(ship, offer("FOOD-CONTAINER")));
		assertEquals(1, engine.calcSpaceInContainer(ship, offer("ENERGYCELL")));
		assertEquals(2, engine.calcSpaceInContainer(owned("SIMPLE-CONTAINER"), offer("ENERGYCELL")));
		assertEquals(20, engine.calcSpaceInContainer(owned("GARBAGE-CONTAINER"), offer("GARBAGE")));
	}

	/** Usable types pass, transformations need their talents, dwelling equipment the asteroid, items must be owned. */
	@Test
	public void canActivate() throws Exception {
		assertTrue(engine.canActivate("SERIOUS-MOVIE"));
		assertFalse(engine.canActivate("ENERGYCELL"));
		assertFalse(engine.canActivate("MINING-EQUIPMENT"));
		learn("MECHANICS");
		assertFalse(engine.canActivate("MINING-EQUIPMENT")); // needs MECHANICS 2
		learn("MECHANICS");
		assertTrue(engine.canActivate("MINING-EQUIPMENT"));
		assertFalse(engine.canActivate("DWELLING-EQUIPMENT"));
		NavigationSystem.travelTo(1, 14, 0);
		assertTrue(NavigationSystem.isAtAsteroid());
		assertTrue(engine.canActivate("DWELLING-EQUIPMENT"));
		Item movie = offer("SERIOUS-MOVIE");
		movie.put("id", "999999");
		assertFalse(engine.canActivate(movie));
		buy("dealer-movies", "SERIOUS-MOVIE", 1);
		assertTrue(engine.canActivate(owned("SERIOUS-MOVIE")));
		assertFalse(engine.canActivate(owned("ENERGYCELL")));
	}

	/** A container sells only when empty; other items while there are any. */
	@Test
	public void canSellItem() throws Exception {
		assertFalse(engine.canSellItem(owned("SIMPLE-CONTAINER")));
		assertTrue(engine.canSellItem(owned("ENERGYCELL")));
		buy("11", "GARBAGE-CONTAINER", 1);
		assertTrue(engine.canSellItem(owned("GARBAGE-CONTAINER")));
		assertTrue(new ShopCsvWebservice().sellItems(token, 0, 11, "ENERGYCELL", 5, 0));
		refresh();
		assertTrue(engine.canSellItem(owned("SIMPLE-CONTAINER")));
	}

	/** Level 1 needs only the dependencies at 1; higher levels the talent one below and every dependency at that level. */
	@Test
	public void hasDependentTalents() throws Exception {
		assertTrue(engine.hasDependentTalents("KNOWLEDGE", 1));
		assertFalse(engine.hasDependentTalents("BIOTECH", 1));
		assertFalse(engine.hasDependentTalents("KNOWLEDGE", 2));
		learn("KNOWLEDGE");
		learn("MECHANICS");
		assertTrue(engine.hasDependentTalents("BIOTECH", 1));
		assertTrue(engine.hasDependentTalents("KNOWLEDGE", 2));
		assertFalse(engine.hasDependentTalents("BIOTECH", 2)); // BIOTECH not at 1
		assertFalse(engine.hasDependentTalents("BIOTRONICS", 1)); // MECHANICS held, BIOTECH missing
		learn("BIOTECH");
		assertTrue(engine.hasDependentTalents("BIOTRONICS", 1));
		assertFalse(engine.hasDependentTalents("BIOTECH", 2)); // KNOWLEDGE 1 < 2
	}
}
