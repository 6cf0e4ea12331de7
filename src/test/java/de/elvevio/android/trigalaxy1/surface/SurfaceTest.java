package de.elvevio.android.trigalaxy1.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.screen.AsteroidScreen;
import de.elvevio.android.trigalaxy1.screen.ClassMPlanetScreen;
import de.elvevio.android.trigalaxy1.screen.CockpitScreen;
import de.elvevio.android.trigalaxy1.screen.DesertPlanetScreen;
import de.elvevio.android.trigalaxy1.screen.IcePlanetScreen;
import de.elvevio.android.trigalaxy1.screen.RockyPlanetScreen;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.screen.WaterPlanetScreen;
import de.elvevio.android.trigalaxy1.screen.WreckScreen;
import de.elvevio.android.trigalaxy1.view.FillingProgressBar;
import de.elvevio.android.trigalaxy1.webservice.ItemCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.NavigationCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.ShopCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.TalentCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import device.Device;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Planets, asteroid mining and wreck exploration, reached by disembarking from the cockpit, against
 * the stand-in. The pilot is prepared with the app's own server calls (travel, shop, talents,
 * quests) before the cockpit opens. World: star 1 Kerath with station 11, Kerath Prime (12, M),
 * Kerath Minor (15, ROCK), the wreck 13 (CELINEA) and the asteroid 14; Molvan (2) with the water
 * planet 22 and the ice planet 23; Tsarra (3) with the desert planet 32.
 */
@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {

	@Before
	public void freshProcess() {
		NavigationSystem.setStar(null);
	}

	// ------------------------------------------------------------------ helpers

	private static TestApp newPilot() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		app.pass(6000);
		return app;
	}

	private static String tok() {
		return TestApp.token();
	}

	private static void travel(int star, int body) throws Exception {
		assertEquals(1, new NavigationCsvWebservice().travel(tok(), star, body, -1));
	}

	/** Into the ship from the start menu; the app forgets what it had loaded before. */
	private static void toCockpit(TestApp app) {
		UserCharacterHolder.reset();
		InventoryHolder.reset();
		QuestsHolder.reset();
		TalentsHolder.reset();
		app.menuKey();
		app.click(R.id.enterShipButton);
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof CockpitScreen);
	}

	private static void disembark(TestApp app, Class<? extends Screen> expected) {
		app.click(R.id.disembark);
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), expected.isInstance(app.screen()));
	}

	/**
	 * The asteroid's animated starfield runs a thread of its own for as long as it shows, and
	 * Device.settle waits for the app's threads: the disembark is driven by the looper alone until
	 * the asteroid shows, and the starfield is stilled then.
	 */
	private static void disembarkOnAsteroid(TestApp app) {
		app.view(R.id.disembark).performClick();
		for (int i = 0; i < 100 && !(app.screen() instanceof AsteroidScreen); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof AsteroidScreen);
		app.pass(1500);
	}

	private static void backToShip(TestApp app) {
		app.click(R.id.backtoship);
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof CockpitScreen);
	}

	private static int drawableOf(TestApp app, int id) {
		return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
	}

	private static boolean shown(TestApp app, int id) {
		return app.view(id).isShown();
	}

	/** The text of that string up to its first placeholder. */
	private static String prefix(TestApp app, int res) {
		String s = app.string(res);
		return s.substring(0, s.indexOf('$'));
	}

	/** The toast shown since the given toast count, or null. */
	private static String toastSince(int count) {
		return ShadowToast.shownToastCount() > count ? TestApp.toast() : null;
	}

	/** The pilot's stack of that type at the stand-in, or null. */
	private static Item item(String type) throws Exception {
		for (Item i : new UserCharacterCsvWebservice().findItemsOfUser(tok())) {
			if (type.equals(i.getType())) {
				return i;
			}
		}
		return null;
	}

	private static int count(String type) throws Exception {
		int n = 0;
		for (Item i : new UserCharacterCsvWebservice().findItemsOfUser(tok())) {
			if (type.equals(i.getType())) {
				n += i.getAmount();
			}
		}
		return n;
	}

	private static int total() throws Exception {
		int n = 0;
		for (Item i : new UserCharacterCsvWebservice().findItemsOfUser(tok())) {
			n += i.getAmount();
		}
		return n;
	}

	private static int ore() throws Exception {
		return count("NEODYM-ORE") + count("GERMANIUM-ORE") + count("PLATINUM-ORE") + count("CURIUM-ORE");
	}

	private static void sell(String type, int amount) throws Exception {
		if (amount > 0) {
			assertTrue(new ShopCsvWebservice().sellItems(tok(), 0, 11, type, amount, 50));
		}
	}

	/**
	 * A pilot with mining equipment and an ore container, at the asteroid 14: the cash comes from
	 * the first two story quests and from selling energy cells at the station, keeping cellsKept.
	 */
	private static void miner(int mechanics, int cellsKept) throws Exception {
		QuestCsvWebservice quests = new QuestCsvWebservice();
		new UserCharacterCsvWebservice().startStoryQuest(tok());
		for (int body : new int[] { 11, 12 }) {
			travel(1, body);
			Quest q = quests.findQuestsForUser(tok()).get(0);
			assertTrue(q.getType(), quests.endQuest(tok(), q.getId()));
		}
		travel(1, 11);
		sell("ENERGYCELL", 5 - cellsKept);
		ShopCsvWebservice shop = new ShopCsvWebservice();
		assertTrue(shop.buyItem(tok(), 0, 11, "MINING-EQUIPMENT", 1, 3000) > 0);
		assertTrue(shop.buyItem(tok(), 0, 11, "ORE-CONTAINER", 1, 1000) > 0);
		for (int i = 0; i < mechanics; i++) {
			assertTrue(new TalentCsvWebservice().buyTalent(tok(), "MECHANICS"));
		}
		travel(1, 14);
	}

	/** Mines at the stand-in as the app's equipment does, dropping the ore, until times are done. */
	private static void mineAway(int times) throws Exception {
		UserCharacterCsvWebservice ucr = new UserCharacterCsvWebservice();
		for (int k = 0; k < times; k++) {
			assertTrue(new ItemCsvWebservice().activateItem(tok(), item("MINING-EQUIPMENT").getId()));
			for (Item i : ucr.findItemsOfUser(tok())) {
				if (i.getType().endsWith("-ORE")) {
					assertTrue(ucr.dropItem(tok(), i, i.getAmount()));
				}
			}
		}
	}

	// ------------------------------------------------------------------ planets

	@Test
	public void planets() throws Exception {
		TestApp app = newPilot();
		travel(1, 12);
		toCockpit(app);
		disembark(app, ClassMPlanetScreen.class);
		assertEquals("Kerath Prime", app.text(R.id.location));
		assertEquals(R.drawable.view_class_m_planet_with_farm, drawableOf(app, R.id.image));
		assertTrue(shown(app, R.id.shop));

		app.click(R.id.shop);
		app.pass(1500);
		ListView offers = (ListView) app.view(R.id.shopItemList);
		assertEquals("CORN", ((Item) offers.getAdapter().getItem(0)).getType());
		app.click(R.id.root);
		app.pass(1000);
		assertNull(Device.topDialog());

		app.click(R.id.npc1);
		app.pass(1500);
		assertEquals("Joss Varen", app.text(R.id.npcName));
		app.click(R.id.root);
		app.pass(1000);
		backToShip(app);

		// the other kinds of planet, each with the view of its shop
		Object[][] planets = {
				{ 1, 15, RockyPlanetScreen.class, R.drawable.view_rocky_planet_with_mine },
				{ 3, 32, DesertPlanetScreen.class, R.drawable.view_planet_desert_with_plant },
				{ 1, -1, null, 0 },
				{ 2, 22, WaterPlanetScreen.class, R.drawable.view_planet_water_with_farm },
				{ 2, 23, IcePlanetScreen.class, R.drawable.view_planet_ice_with_plant } };
		for (Object[] p : planets) {
			travel((Integer) p[0], (Integer) p[1]);
			if (p[2] != null) {
				// the ship's navigation loads the new star system, as on a new start of the app
				NavigationSystem.setStar(null);
				toCockpit(app);
				@SuppressWarnings("unchecked")
				Class<? extends Screen> c = (Class<? extends Screen>) p[2];
				disembark(app, c);
				assertEquals(p[3], drawableOf(app, R.id.image));
				assertTrue(shown(app, R.id.shop));
				backToShip(app);
			}
		}
	}

	// ------------------------------------------------------------------ asteroid

	@Test
	public void mining() throws Exception {
		TestApp app = newPilot();
		miner(2, 1);
		toCockpit(app);
		disembarkOnAsteroid(app);
		FillingProgressBar charge = (FillingProgressBar) app.view(R.id.charge);
		assertEquals(10, charge.getValue());

		int toasts = ShadowToast.shownToastCount();
		app.click(R.id.mining_equipment);
		app.pass(3000);
		assertTrue(ore() > 0);
		assertEquals(9, item("MINING-EQUIPMENT").getCharge());
		assertEquals(9, charge.getValue());
		String t = toastSince(toasts);
		assertTrue(t, t.startsWith(prefix(app, R.string.info_new_item)) || t.startsWith(prefix(app, R.string.info_new_items)));

		app.click(R.id.rechargeButton);
		app.pass(1500);
		assertEquals(10, item("MINING-EQUIPMENT").getCharge());
		assertEquals(0, count("ENERGYCELL"));
		assertEquals(10, charge.getValue());
		assertEquals(app.string(R.string.info_item_recharged).replace("$3", app.string(R.string.item_mining_equipment)), TestApp.toast());
	}

	@Test
	public void miningWithoutEquipment() throws Exception {
		TestApp app = newPilot();
		travel(1, 14);
		toCockpit(app);
		disembarkOnAsteroid(app);
		assertFalse(shown(app, R.id.mining_equipment));
		assertFalse(shown(app, R.id.charge));
		assertFalse(shown(app, R.id.rechargeButton));
	}

	@Test
	public void miningNeedsTalent() throws Exception {
		TestApp app = newPilot();
		miner(1, 1);
		toCockpit(app);
		disembarkOnAsteroid(app);
		app.click(R.id.mining_equipment);
		app.pass(1000);
		assertEquals(app.string(R.string.warning_need_talent).replace("$1", "2").replace("$3", app.string(R.string.talent_mechanics)), TestApp.toast());
		assertEquals(0, ore());
		assertEquals(10, item("MINING-EQUIPMENT").getCharge());
	}

	@Test
	public void miningNeedsCharge() throws Exception {
		TestApp app = newPilot();
		miner(2, 1);
		mineAway(10);
		toCockpit(app);
		disembarkOnAsteroid(app);
		app.click(R.id.mining_equipment);
		app.pass(1000);
		assertEquals(app.string(R.string.warning_need_item).replace("$1", "1").replace("$3", app.string(R.string.item_energycell)), TestApp.toast());
		assertEquals(0, ore());
	}

	@Test
	public void rechargeNeedsEnergycell() throws Exception {
		TestApp app = newPilot();
		miner(2, 0);
		mineAway(1);
		toCockpit(app);
		disembarkOnAsteroid(app);
		app.click(R.id.rechargeButton);
		app.pass(1500);
		assertEquals(app.string(R.string.warning_could_not_activate).replace("$3", app.string(R.string.item_mining_equipment)), TestApp.toast());
		assertEquals(9, item("MINING-EQUIPMENT").getCharge());
	}

	// ------------------------------------------------------------------ wreck

	/** Opens the boxes in sight; adds the loot toasts to found. */
	private static void openBoxes(TestApp app, List<String> found) {
		String loot = prefix(app, R.string.found_loot);
		for (int box : new int[] { R.id.box1, R.id.box2 }) {
			if (shown(app, box)) {
				int toasts = ShadowToast.shownToastCount();
				app.click(box);
				app.pass(1000);
				String t = toastSince(toasts);
				if (t != null && t.startsWith(loot)) {
					found.add(t);
				}
			}
		}
	}

	/**
	 * Walks the whole wreck as a pilot does, into every side passage and to the far end, opening
	 * every box on the way; returns the loot toasts.
	 */
	private static List<String> lootTheWreck(TestApp app) {
		List<String> found = new ArrayList<String>();
		for (int segment = 0; segment < 20; segment++) {
			openBoxes(app, found);
			for (int side : new int[] { R.id.arrow_left, R.id.arrow_right }) {
				if (shown(app, side)) {
					app.click(side);
					app.pass(1500);
					openBoxes(app, found);
					app.click(R.id.arrow_down);
					app.pass(1500);
				}
			}
			if (!shown(app, R.id.arrow_up)) {
				return found;
			}
			app.click(R.id.arrow_up);
			app.pass(1500);
		}
		throw new AssertionError("no end of the wreck");
	}

	@Test
	public void wreck() throws Exception {
		TestApp app = newPilot();
		TalentCsvWebservice talents = new TalentCsvWebservice();
		assertTrue(talents.buyTalent(tok(), "KNOWLEDGE") && talents.buyTalent(tok(), "HISTORY"));
		travel(1, 13);
		toCockpit(app);
		disembark(app, WreckScreen.class);
		assertEquals(4, count("ENERGYCELL"));
		assertEquals(R.drawable.wreck_celinea_right, drawableOf(app, R.id.bg));
		int held = total();

		// HISTORY 1: two boxes hold loot, 1 to 3 pieces each
		List<String> loot = lootTheWreck(app);
		assertEquals(String.valueOf(loot), 2, loot.size());
		int pieces = 0;
		for (String t : loot) {
			int n = Integer.parseInt(t.split(" ")[2]);
			assertTrue(t, n >= 1 && n <= 3);
			pieces += n;
		}
		assertEquals(held + pieces, total());

		backToShip(app);
		int cells = count("ENERGYCELL");
		app.click(R.id.disembark);
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof WreckScreen);
		assertEquals(app.string(R.string.already_collected), TestApp.toast());
		assertEquals(cells - 1, count("ENERGYCELL"));
	}

	@Test
	public void aSecondTapWhileLeavingTheWreckIsNoStep() throws Exception {
		TestApp app = newPilot();
		travel(1, 13);
		toCockpit(app);
		disembark(app, WreckScreen.class);
		// back at the first segment leaves; the arrow is tapped again once its press ends, while the wreck fades out
		View arrow = app.view(R.id.arrow_down);
		arrow.performClick();
		Animation press = arrow.getAnimation();
		for (int i = 0; i < 1000 && !press.hasEnded(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		arrow.performClick();
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof CockpitScreen);
	}

	@Test
	public void wreckNeedsEnergycell() throws Exception {
		TestApp app = newPilot();
		travel(1, 13);
		assertTrue(new UserCharacterCsvWebservice().dropItem(tok(), item("ENERGYCELL"), 5));
		toCockpit(app);
		assertFalse(app.view(R.id.disembark).isEnabled());

		app.click(R.id.image);
		app.click(R.id.enter);
		app.pass(1500);
		assertEquals(app.string(R.string.enter_wreck_needs_energycell), TestApp.toast());
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof CockpitScreen);
	}
}
