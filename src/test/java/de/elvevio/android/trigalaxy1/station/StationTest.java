/*
 * Drives the app through the station screens of the three factions against a game server, one
 * fresh pilot per test. Each test calls hangar, which registers the pilot, optionally prepares
 * server state through a Setup, launches the app and walks from the start menu into the hangar.
 * The tests then tap views, NPC dialog bubbles and shop rows, and check what the screen shows:
 * texts, drawables, toasts and visibility. They also check what the server now holds for the
 * pilot, read back through cash, count and quest, which all use the token field that hangar sets.
 * For that reason hangar must run first in every test, and freshProcess resets the static holders
 * before each one.
 */
package de.elvevio.android.trigalaxy1.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.screen.BarScreen;
import de.elvevio.android.trigalaxy1.screen.BazarScreen;
import de.elvevio.android.trigalaxy1.screen.DarkCorridorsScreen;
import de.elvevio.android.trigalaxy1.screen.HangarScreen;
import de.elvevio.android.trigalaxy1.screen.HeadquarterScreen;
import de.elvevio.android.trigalaxy1.screen.StudioScreen;
import de.elvevio.android.trigalaxy1.webservice.MessageBoardCsvWebService;
import de.elvevio.android.trigalaxy1.webservice.NavigationCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.ShopCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.TalentCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;
import de.elvevio.trigalaxy.utils.MovieStudioUtil;

import device.Device;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stations of the three factions, against the stand-in: hangar, map, shop, quests, NPCs, bar, bazar, corridors, studio, office. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

	/**
	 * Body ids passed to travel, and as shop ids to buyItem. The stars they lie in follow from
	 * their use: KERATH in star 1, both MOLVAN ids in star 2, TSARRA in star 3.
	 */
	private static final int KERATH = 11, MOLVAN = 21, MOLVAN_QUARANTINE = 25, TSARRA = 31;

	/**
	 * Server-side preparation run with the new pilot's token before the app launches, so the app
	 * loads the already changed state when it starts.
	 */
	private interface Setup {
		void run(String token) throws Exception;
	}

	private String token;

	/**
	 * NavigationSystem and UserCharacterHolder are reached statically, so their star, activity
	 * status and cast list would carry one test's travel or casting into the next without this
	 * reset.
	 */
	@Before
	public void freshProcess() {
		NavigationSystem.setStar(null);
		UserCharacterHolder.setActivityStatus(UserCharacterHolder.ActivityStatus.NONE);
		UserCharacterHolder.setCastedPeople(null);
	}

	// --- the way in

	/**
	 * A new pilot (sound off; the setup runs at the stand-in before the app opens) opens the app,
	 * boards the ship from the start menu and disembarks at the station.
	 */
	private TestApp hangar(Setup setup) throws Exception {
		// commit writes synchronously, so the app is muted before TestApp.launch reads its
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("TriGalaxyPref", 0).edit().putBoolean("sound", false).commit();
		// Kept in the field so that cash, count and quest query the same pilot the app is logged
		// in as.
		token = TestApp.registerNewPilot();
		if (setup != null) {
			setup.run(token);
		}
		// The pauses give the app time to finish loading and each screen change before the next
		// tap. The final assertion puts the screen actually reached into the failure message.
		TestApp app = TestApp.launch();
		app.pass(4000);
		app.menuKey();
		app.click(R.id.enterShipButton);
		app.pass(1500);
		app.click(R.id.disembark);
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof HangarScreen);
		return app;
	}

	/**
	 * Talents are bought in the order given, and each purchase must succeed. Later talents in the
	 * list can therefore rely on earlier ones, as WARRIOR_CULT does after MECHANICS and WEAPONRY
	 * in the studio tests.
	 */
	private static Setup flyTo(final int star, final int body, final String... talents) {
		return new Setup() {
			public void run(String token) throws Exception {
				for (String t : talents) {
					assertTrue(t, new TalentCsvWebservice().buyTalent(token, t));
				}
				// Star 1 skips travel, so flyTo(1, KERATH, "BEHAVIOUR") only buys the talent and
				// leaves the pilot where registration put it. Any other star requires travel to
				// return 1.
				if (star != 1) {
					assertEquals(1, new NavigationCsvWebservice().travel(token, star, body, -1));
				}
			}
		};
	}

	/** Exit, then the area on the station map. */
	private void go(TestApp app, int area) {
		// Exit opens the station map as a dialog, and the area is tapped inside it;
		// hangarAndStationMapOfACelineaStation shows the map through Device.topDialog.
		app.click(R.id.exit);
		app.click(area);
		app.pass(1500);
	}

	// --- what shows

	private static boolean shows(TestApp app, int id, String drawableName) {
		// Compares by ConstantState because two Drawables loaded from the same resource are
		// different objects but share one state. A missing drawable or a missing state yields
		// false rather than an exception.
		Drawable d = ((ImageView) app.view(id)).getDrawable();
		int res = app.activity.getResources().getIdentifier(drawableName, "drawable", app.activity.getPackageName());
		return d != null && d.getConstantState() != null
				&& d.getConstantState().equals(app.activity.getResources().getDrawable(res).getConstantState());
	}

	/** Lets queued toasts show and tells whether one with this text did. */
	private static boolean toasted(TestApp app, String text) {
		// Callers build the expected text from string resources with the placeholders replaced,
		// because the check is an exact contains on TestApp.toasts.
		app.pass(2500);
		return TestApp.toasts().contains(text);
	}

	/** The bubbles of the NPC dialog on top. */
	private static List<String> bubbles() {
		// Child 0 is the NPC's line and the answers follow, which is why tests read
		// bubbles().get(0) as the greeting.
		ViewGroup c = (ViewGroup) Device.topDialog().findViewById(R.id.container);
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < c.getChildCount(); i++) {
			res.add(((TextView) c.getChildAt(i)).getText().toString());
		}
		return res;
	}

	/** Taps the answer with this text in the NPC dialog. */
	private static void answer(TestApp app, String text) {
		// i > 0 rather than i >= 0, so the NPC's own line at index 0 can never be tapped as an
		// answer.
		int i = bubbles().indexOf(text);
		assertTrue("no answer '" + text + "' in " + bubbles(), i > 0);
		((ViewGroup) Device.topDialog().findViewById(R.id.container)).getChildAt(i).performClick();
		app.pass(500);
	}

	/** Taps the NPC and tells the name its dialog shows. */
	private static String tapNpc(TestApp app, int id) {
		// The short pause lets the dialog open before its npcName view is read.
		app.click(id);
		app.pass(500);
		return ((TextView) Device.topDialog().findViewById(R.id.npcName)).getText().toString();
	}

	private static ListView list(TestApp app, int id) {
		return (ListView) app.view(id);
	}

	/**
	 * Each row is built fresh with getView(i, null, list), so no recycled view can hide the real
	 * content. Shop rows start with the arrow "⇦", while player rows have an empty arrow, giving "
	 * Energy cell"-style strings with a leading space, as asserted in shopBuysAndSells.
	 */
	private static List<String> rows(ListView list) {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			res.add(((TextView) row.findViewById(R.id.shopItemArrow)).getText() + " "
					+ ((TextView) row.findViewById(R.id.shopItemNameText)).getText());
		}
		return res;
	}

	/** Taps the row (arrow, space, item name) of a shop list. */
	private static void tapRow(TestApp app, ListView list, String row) {
		int i = rows(list).indexOf(row);
		assertTrue("no row " + row + " in " + rows(list), i >= 0);
		// The position doubles as the item id, so a click listener reading either one sees the
		// tapped row.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		app.pass(500);
	}

	private String itemName(TestApp app, String type) {
		// Maps an item type to its name resource: "ENERGYCELL" becomes item_energycell, and
		// "CELINEA-GLIDER" becomes item_celinea_glider. Tests therefore compare against the
		// localized name the list shows.
		return app.activity.getString(app.activity.getResources().getIdentifier("item_" + type.toLowerCase().replace('-', '_'), "string",
				app.activity.getPackageName()));
	}

	// --- what the stand-in holds

	private int cash() throws Exception {
		// Read from the server, not the screen, so the tests can check both the stored cash and
		// the displayed R.id.cash.
		return new UserCharacterCsvWebservice().getUser(token).getCash();
	}

	private int count(String type) throws Exception {
		// Sums the amounts of all stacks of the type, wherever they sit. For example, the starting
		// 5 cells plus 3 bought give the 8 checked in shopBuysAndSells.
		int c = 0;
		for (Item i : new UserCharacterCsvWebservice().findItemsOfUser(token)) {
			if (type.equals(i.getType())) {
				c += i.getAmount();
			}
		}
		return c;
	}

	private Quest quest(String type) throws Exception {
		// Returns the first quest of the type, or null, which tests use to assert that a quest is
		// absent or was ended.
		for (Quest q : new QuestCsvWebservice().findQuestsForUser(token)) {
			if (type.equals(q.getType())) {
				return q;
			}
		}
		return null;
	}

	// --- 1. hangar and station map

	@Test
	public void hangarAndStationMapOfACelineaStation() throws Exception {
		// With no setup, the pilot stays at the starting Celinea station, Kerath.
		TestApp app = hangar(null);
		assertEquals("Kerath Station", app.text(R.id.location));
		assertTrue(shows(app, R.id.image, "hangar_celinea"));
		assertEquals(View.VISIBLE, app.view(R.id.root).getVisibility());
		for (int npc : new int[] { R.id.npc1, R.id.npc2, R.id.npc4 }) {
			assertNotNull("the hangar's people and the tutorial pilot", ((ImageView) app.view(npc)).getDrawable());
		}

		app.click(R.id.exit);
		assertNull("a Celinea station has no studio", Device.topDialog().findViewById(R.id.studio));
		// The map is already open after the exit tap, so the bar is tapped directly instead of
		// through go.
		app.click(R.id.bar);
		app.pass(1500);
		assertTrue(app.screen() instanceof BarScreen);
		go(app, R.id.bazar);
		assertTrue(app.screen() instanceof BazarScreen);
		go(app, R.id.corridors);
		assertTrue(app.screen() instanceof DarkCorridorsScreen);
		// From the corridor entry, walking down leaves the corridors straight back to the hangar.
		walk(app, R.id.arrow_down);
		assertTrue(app.screen() instanceof HangarScreen);
		go(app, R.id.hangar);
		assertTrue(app.screen() instanceof HangarScreen);
		// Reaching the hangar through the map leaves no dialog open.
		assertNull(Device.topDialog());
	}

	@Test
	public void stationMapOfAMutorStation() throws Exception {
		TestApp app = hangar(flyTo(2, MOLVAN));
		assertEquals("Molvan Dock", app.text(R.id.location));
		assertTrue(shows(app, R.id.image, "hangar_mutor"));
		app.click(R.id.exit);
		assertNull(Device.topDialog().findViewById(R.id.studio));
		app.click(R.id.bar);
		app.pass(1500);
		assertTrue(app.screen() instanceof BarScreen);
		assertTrue(shows(app, R.id.image, "bar_mutor_bg"));
	}

	@Test
	public void stationMapOfATshakonaStationLeadsToTheStudio() throws Exception {
		TestApp app = hangar(flyTo(3, TSARRA));
		assertEquals("Tsarra Citadel", app.text(R.id.location));
		go(app, R.id.studio);
		assertTrue(app.screen() instanceof StudioScreen);
		go(app, R.id.hangar);
		assertTrue(app.screen() instanceof HangarScreen);
	}

	@Test
	public void theOfficeNeedsBehaviour() throws Exception {
		TestApp app = hangar(null);
		app.click(R.id.exit);
		app.click(R.id.office);
		assertTrue(app.screen() instanceof HangarScreen);
		assertNotNull("the map stays open", Device.topDialog());
		assertTrue(toasted(app, app.string(R.string.entry_prohibited_you_need).replace("$3", app.string(R.string.talent_behaviour))));
	}

	@Test
	public void underQuarantineTheExitIsRefused() throws Exception {
		// At the quarantined dock the exit shows the forbidden image, and tapping it opens no map,
		// only the quarantine warning.
		TestApp app = hangar(flyTo(2, MOLVAN_QUARANTINE));
		assertEquals("Molvan Quarantine Dock", app.text(R.id.location));
		assertTrue(shows(app, R.id.exit, "forbidden"));
		app.click(R.id.exit);
		assertNull(Device.topDialog());
		assertTrue(toasted(app, app.string(R.string.warning_station_under_quarantine)));
	}

	// --- 2. shop trade

	@Test
	public void shopBuysAndSells() throws Exception {
		// Progress 3 buys 3 cells for ₵300, so each costs 100: cash goes from 2500 to 2200, and
		// the count from 5 to 8. Selling 2 back adds ₵100, so each sells for 50: cash 2300, count
		// 6.
		TestApp app = hangar(null);
		app.click(R.id.shop);
		app.pass(1500);
		ListView shop = list(app, R.id.shopItemList);
		ListView mine = list(app, R.id.playerItemList);
		String cell = itemName(app, "ENERGYCELL");
		assertTrue(rows(shop).contains("⇦ " + cell));
		assertTrue(rows(mine).contains(" " + cell));
		assertEquals("₵2,500", app.text(R.id.cash));

		tapRow(app, shop, "⇦ " + cell);
		((SeekBar) app.view(R.id.seekBar)).setProgress(3);
		assertEquals("₵300", app.text(R.id.itemPriceCredits));
		app.click(R.id.buySellButton);
		app.pass(1500);
		assertEquals(8, count("ENERGYCELL"));
		assertEquals(2200, cash());
		assertEquals("₵2,200", app.text(R.id.cash));
		assertTrue(toasted(app, app.string(R.string.info_bought_item).replace("$1", "3").replace("$3", cell)));

		tapRow(app, mine, " " + cell);
		((SeekBar) app.view(R.id.seekBar)).setProgress(2);
		app.click(R.id.buySellButton);
		app.pass(1500);
		assertEquals(6, count("ENERGYCELL"));
		assertEquals(2300, cash());
		assertEquals("₵2,300", app.text(R.id.cash));
		assertTrue(toasted(app, app.string(R.string.info_sold_item).replace("$1", "2").replace("$3", cell)));
	}

	@Test
	public void aShipTechItemLeavesTheListOnceBought() throws Exception {
		// The catalogue app is ship tech, so once one is owned the shop drops the row, and it
		// shows up in the player list instead.
		TestApp app = hangar(null);
		go(app, R.id.bazar);
		tapNpc(app, R.id.npc2);
		answer(app, app.string(R.string.dlg_trade));
		app.pass(1500);
		ListView shop = list(app, R.id.shopItemList);
		String catalogue = itemName(app, "CATALOGUE-APP");
		assertTrue(rows(shop).contains("⇦ " + catalogue));
		tapRow(app, shop, "⇦ " + catalogue);
		app.click(R.id.buySellButton);
		app.pass(1500);
		assertEquals(1, count("CATALOGUE-APP"));
		assertFalse(rows(shop).contains("⇦ " + catalogue));
		assertTrue(rows(list(app, R.id.playerItemList)).contains(" " + catalogue));
	}

	@Test
	public void shopRefusesWithoutReputationOrTalent() throws Exception {
		// The glider's refusal joins two strings with a space, with $n set to 20 and $f set to
		// CELINEA. The buy button is hidden, and a no-container warning is toasted as well.
		TestApp app = hangar(null);
		app.click(R.id.shop);
		app.pass(1500);
		tapRow(app, list(app, R.id.shopItemList), "⇦ " + itemName(app, "CELINEA-GLIDER"));
		assertEquals(app.string(R.string.you_cant_buy_item) + " "
				+ app.string(R.string.you_need_reputation).replace("$n", "20").replace("$f", "CELINEA"), app.text(R.id.amount));
		assertEquals(View.GONE, app.view(R.id.buySellButton).getVisibility());
		assertTrue(toasted(app, app.string(R.string.warning_no_container)));
		Device.topDialog().dismiss();
		Device.topDialog().dismiss();

		go(app, R.id.bazar);
		assertEquals("Sella Vantis", tapNpc(app, R.id.npc1));
		// The dealer greeting fills her trade into the $s placeholder.
		assertEquals("the greeting names her trade", app.string(R.string.dlg_welcome_dealer).replace("$s", "Curio dealer"), bubbles().get(0));
		answer(app, app.string(R.string.dlg_trade));
		app.pass(1500);
		// The lecture needs a talent the new pilot lacks, so only the generic talent refusal
		// shows.
		tapRow(app, list(app, R.id.shopItemList), "⇦ " + itemName(app, "HYPNO-LECTURE"));
		assertEquals(app.string(R.string.you_need_a_talent), app.text(R.id.amount));
		assertEquals(View.GONE, app.view(R.id.buySellButton).getVisibility());
	}

	@Test
	public void shopRefusesMoreThanItHas() throws Exception {
		// Progress 3 prices at ₵240, or 80 each, but the shop holds only 2. The purchase therefore
		// fails as a whole: no phones are added, cash stays at 2500, and the warning names all 3.
		TestApp app = hangar(null);
		app.click(R.id.shop);
		app.pass(1500);
		String phones = itemName(app, "SMARTPHONES");
		// the hangar shop has only 2 smartphones, the app offers as many as fit and are paid
		tapRow(app, list(app, R.id.shopItemList), "⇦ " + phones);
		((SeekBar) app.view(R.id.seekBar)).setProgress(3);
		assertEquals("₵240", app.text(R.id.itemPriceCredits));
		app.click(R.id.buySellButton);
		app.pass(1500);
		assertEquals(0, count("SMARTPHONES"));
		assertEquals(2500, cash());
		assertTrue(toasted(app, app.string(R.string.warning_could_not_buy).replace("$1", "3").replace("$3", phones)));
	}

	// --- 3. quest offers

	/** The row of the offer with this quest name in the quest offers dialog, or null. */
	private static View offer(TestApp app, int questName) {
		// Matches the row whose R.id.text equals the quest name resource, returning null when no
		// row does.
		ViewGroup offers = (ViewGroup) app.view(R.id.container);
		for (int i = 0; i < offers.getChildCount(); i++) {
			if (((TextView) offers.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(app.string(questName))) {
				return offers.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void questOfferAcceptedGoesToTheQuestLog() throws Exception {
		// The science offer needs KNOWLEDGE, so its accept button is invisible and its reward line
		// starts with the need. Accepting the delivery adds the quest, brings 3 cells that raise
		// the count from 5 to 8, and removes the offer row.
		TestApp app = hangar(null);
		app.click(R.id.quests);
		app.pass(1000);
		View science = offer(app, R.string.quest_name_collect_scientific_data);
		assertEquals(View.INVISIBLE, science.findViewById(R.id.accept).getVisibility());
		assertTrue(((TextView) science.findViewById(R.id.reward)).getText().toString()
				.startsWith(app.string(R.string.needs) + ": " + app.string(R.string.talent_knowledge)));
		View delivery = offer(app, R.string.quest_name_energycell_delivery);
		assertTrue(((TextView) delivery.findViewById(R.id.reward)).getText().toString().contains("300"));

		delivery.findViewById(R.id.accept).performClick();
		app.pass(1500);
		assertNotNull(quest("ENERGYCELL-DELIVERY"));
		assertEquals(8, count("ENERGYCELL"));
		assertTrue(toasted(app, app.string(R.string.quest_accepted).replace("$3", app.string(R.string.quest_name_energycell_delivery))));
		assertNull(offer(app, R.string.quest_name_energycell_delivery));
	}

	@Test
	public void questOfferWhoseItemsDoNotFitIsRefused() throws Exception {
		// With the hold taken, the delivery's cells have no room, so the quest is not created and
		// the quest offer warning is toasted.
		TestApp app = hangar(new Setup() {
			public void run(String token) throws Exception {
				// the hold is full of fake blood
				assertTrue(new ShopCsvWebservice().buyItem(token, 0, KERATH, "FAKE-BLOOD", 7, 20) > 0);
			}
		});
		app.click(R.id.quests);
		app.pass(1000);
		offer(app, R.string.quest_name_energycell_delivery).findViewById(R.id.accept).performClick();
		app.pass(1500);
		assertNull(quest("ENERGYCELL-DELIVERY"));
		assertTrue(toasted(app, app.string(R.string.warning_questoffer)));
	}

	// --- 4. NPC dialogs

	@Test
	public void npcDialogAcceptsAQuestOfferAndEnds() throws Exception {
		// Accepting the pickup job adds the PICKUP quest and one UNLABELED-PARCEL. The goodbye
		// answer then closes the dialog.
		TestApp app = hangar(null);
		assertEquals("Vela Orin", tapNpc(app, R.id.npc1));
		assertEquals(app.string(R.string.dlg_whatsup), bubbles().get(0));
		answer(app, app.string(R.string.dlg_pickup_gi_any_jobs));
		answer(app, app.string(R.string.dlg_pickup_gi_accept));
		assertNotNull(quest("PICKUP"));
		assertEquals(1, count("UNLABELED-PARCEL"));
		assertTrue(bubbles().contains(app.string(R.string.dlg_goodbye)));
		answer(app, app.string(R.string.dlg_goodbye));
		assertNull("goodbye ends the dialog", Device.topDialog());
	}

	@Test
	public void npcDialogOfAGenericNpcAndItsCancel() throws Exception {
		// Cancel closes the newbie dialog midway and leaves the hangar as it was.
		TestApp app = hangar(null);
		assertEquals("Bill Horkaz", tapNpc(app, R.id.npc4));
		assertEquals(app.string(R.string.dlg_welcome_newbie), bubbles().get(0));
		answer(app, app.string(R.string.dlg_yes_i_am_new));
		assertEquals(app.string(R.string.dlg_hint_check_questoffers), bubbles().get(0));
		app.click(R.id.cancel);
		app.pass(1000);
		assertNull(Device.topDialog());
		assertTrue(app.screen() instanceof HangarScreen);
	}

	@Test
	public void npcDialogEndsAQuest() throws Exception {
		// BEHAVIOUR opens the office. Accepting the story NPC's quest replaces STORY-START with
		// STORY-LINE-1 and raises cash from 2500 to 3000.
		TestApp app = hangar(flyTo(1, KERATH, "BEHAVIOUR"));
		go(app, R.id.office);
		assertTrue(app.screen() instanceof HeadquarterScreen);
		assertEquals(View.VISIBLE, app.view(R.id.root).getVisibility());
		assertEquals("Ilyra Sen", tapNpc(app, R.id.npc2));
		answer(app, app.string(R.string.dlg_story_start_ask_about_plague));
		answer(app, app.string(R.string.dlg_story_start_accept_quest));
		assertNull(quest("STORY-START"));
		assertNotNull(quest("STORY-LINE-1"));
		assertEquals(3000, cash());
		assertTrue(toasted(app, app.string(R.string.info_quest_completed)));
	}

	@Test
	public void npcDialogTradesQuestItemsAndFailsTheQuest() throws Exception {
		// The pilot buys 5 corn at body 12 of star 1 before flying on to Tsarra. The delivery
		// answer asks for 10, yet all 5 held are taken, and the quest status turns to DELIVER.
		// Talking again and answering okayokay then fails and removes the quest.
		TestApp app = hangar(new Setup() {
			public void run(String token) throws Exception {
				assertNotNull(new QuestCsvWebservice().acceptQuest(token, 1002));
				assertEquals(1, new NavigationCsvWebservice().travel(token, 1, 12, 0));
				assertTrue(new ShopCsvWebservice().buyItem(token, 0, 12, "CORN", 5, 20) > 0);
				assertEquals(1, new NavigationCsvWebservice().travel(token, 3, TSARRA, -1));
			}
		});
		assertEquals("Teyra", tapNpc(app, R.id.npc1));
		answer(app, app.string(R.string.dlg_deliver_items).replace("$c", "10").replace("$i", itemName(app, "CORN")));
		assertEquals(0, count("CORN"));
		assertEquals("DELIVER", quest("CORN-TRADE").get("status"));
		Device.topDialog().dismiss();

		tapNpc(app, R.id.npc1);
		answer(app, app.string(R.string.dlg_okayokay));
		assertNull(Device.topDialog());
		assertNull(quest("CORN-TRADE"));
		assertTrue(toasted(app, app.string(R.string.info_quest_failed)));
	}

	@Test
	public void npcDialogCastsAnActor() throws Exception {
		// Casting Zeya for 150 takes cash from 2500 to 2350 and puts her into the static cast list
		// checked here.
		TestApp app = hangar(flyTo(3, TSARRA));
		go(app, R.id.bazar);
		assertEquals("Zeya", tapNpc(app, R.id.npc1));
		answer(app, app.string(R.string.dlg_studio_casting_offer_answer).replace("$money", "150"));
		assertEquals(2350, cash());
		assertEquals(1, UserCharacterHolder.getCastedPeople().size());
		assertEquals("Zeya", UserCharacterHolder.getCastedPeople().get(0).getName());
	}

	// --- 5. bar

	@Test
	public void barkeeperAndGuestsTalk() throws Exception {
		// The barkeeper only greets, while the guest Mira Tal opens a shop list offering scotch.
		TestApp app = hangar(null);
		go(app, R.id.bar);
		assertTrue(shows(app, R.id.image, "bar_celinea_bg"));
		tapNpc(app, R.id.barkeeper);
		assertEquals(app.string(R.string.dlg_welcome_barkeeper), bubbles().get(0));
		Device.topDialog().dismiss();
		assertEquals("Mira Tal", tapNpc(app, R.id.npc1));
		answer(app, app.string(R.string.dlg_showgoods_request));
		app.pass(1500);
		assertTrue(rows(list(app, R.id.shopItemList)).contains("⇦ " + itemName(app, "SCOTCH")));
	}

	// --- 6. bazar and message board

	@Test
	public void messageBoardListsLoadsMoreAndPosts() throws Exception {
		// Twelve messages exist before the board opens. The board first shows 10, and selecting
		// the last row loads more. A new post then appears as row 0, and the text field is
		// cleared.
		TestApp app = hangar(new Setup() {
			public void run(String token) throws Exception {
				for (int i = 1; i <= 12; i++) {
					assertTrue(new MessageBoardCsvWebService().submitMessage(token, "note " + i));
				}
			}
		});
		go(app, R.id.bazar);
		app.click(R.id.messageBoardButton);
		app.pass(1000);
		ListView board = list(app, R.id.messageBoardList);
		assertEquals(10, board.getAdapter().getCount());
		board.setSelection(9);
		app.pass(1000);
		assertTrue("scrolling loads more", board.getAdapter().getCount() > 10);

		app.type(R.id.messageTextField, "Selling scrap metal, cheap.");
		app.click(R.id.submitbutton);
		app.pass(1000);
		View first = board.getAdapter().getView(0, null, board);
		assertEquals("Selling scrap metal, cheap.", ((TextView) first.findViewById(R.id.messageText)).getText().toString());
		assertEquals("", app.text(R.id.messageTextField));
	}

	@Test
	public void messageBoardSendsNoEmptyMessage() throws Exception {
		// A whitespace-only message is not sent. The server's message count, read with a limit of
		// 50 before and after, must match, and the submit button and spinner must return to idle.
		TestApp app = hangar(null);
		go(app, R.id.bazar);
		app.click(R.id.messageBoardButton);
		app.pass(1000);
		int before = new MessageBoardCsvWebService().findMessagesForUserPosition(token, 50, 0, null).size();
		app.type(R.id.messageTextField, "   ");
		app.click(R.id.submitbutton);
		app.pass(1000);
		assertEquals(before, new MessageBoardCsvWebService().findMessagesForUserPosition(token, 50, 0, null).size());
		assertTrue(app.view(R.id.submitbutton).isClickable());
		assertEquals("the spinner stops", View.INVISIBLE, app.view(R.id.message_board_progress).getVisibility());
	}

	@Test
	public void messageBoardRefusesAnInvalidMessage() throws Exception {
		// A message containing the '|' that also separates the fields of server lines is refused
		// with a warning. It is not posted, and its text stays in the field for editing.
		TestApp app = hangar(null);
		go(app, R.id.bazar);
		app.click(R.id.messageBoardButton);
		app.pass(1000);
		int before = new MessageBoardCsvWebService().findMessagesForUserPosition(token, 50, 0, null).size();
		app.type(R.id.messageTextField, "Scrap metal | cheap");
		app.click(R.id.submitbutton);
		app.pass(1000);
		assertEquals(before, new MessageBoardCsvWebService().findMessagesForUserPosition(token, 50, 0, null).size());
		assertTrue(toasted(app, app.string(R.string.warning_message_invalid)));
		assertEquals("Scrap metal | cheap", app.text(R.id.messageTextField));
		assertTrue(app.view(R.id.submitbutton).isClickable());
		assertEquals("the spinner stops", View.INVISIBLE, app.view(R.id.message_board_progress).getVisibility());
	}

	// --- 7. dark corridors

	private void walk(TestApp app, int arrow) {
		// Asserting visibility first makes a missing passage fail the test, instead of turning
		// into a silent click on a hidden view.
		assertEquals(View.VISIBLE, app.view(arrow).getVisibility());
		app.click(arrow);
		app.pass(1500);
	}

	@Test
	public void darkCorridorsAreWalkedAndLeft() throws Exception {
		// The walk follows the main corridor upward. At each step it enters every visible side
		// passage, which must end in a dead end without an up arrow, counts an NPC there if one is
		// visible, and walks back down. depth counts the steps taken upward.
		TestApp app = hangar(null);
		go(app, R.id.corridors);
		int npcs = 0;
		int depth = 0;
		while (true) {
			// A dead-end background must never offer a way further up.
			assertFalse(shows(app, R.id.bg, "corridor_celinea_deadend") && app.view(R.id.arrow_up).getVisibility() == View.VISIBLE);
			for (int side : new int[] { R.id.arrow_left, R.id.arrow_right }) {
				if (app.view(side).getVisibility() == View.VISIBLE) {
					walk(app, side);
					assertTrue("a side passage ends", shows(app, R.id.bg, "corridor_celinea_deadend"));
					assertEquals(View.INVISIBLE, app.view(R.id.arrow_up).getVisibility());
					if (app.view(R.id.npc1).getVisibility() == View.VISIBLE) {
						npcs++;
						tapNpc(app, R.id.npc1);
						Device.topDialog().dismiss();
					}
					walk(app, R.id.arrow_down);
				}
			}
			if (app.view(R.id.arrow_up).getVisibility() != View.VISIBLE) {
				break;
			}
			walk(app, R.id.arrow_up);
			depth++;
		}
		// The main corridor also ends in a dead end, and an NPC standing there counts toward the
		// expected 2.
		assertTrue(shows(app, R.id.bg, "corridor_celinea_deadend"));
		if (app.view(R.id.npc1).getVisibility() == View.VISIBLE) {
			npcs++;
		}
		assertEquals("the dealer and a stranger wait at dead ends", 2, npcs);
		// depth + 1 steps down: depth steps return to the corridor entry and one more leaves to
		// the hangar. For example, depth 2 needs 3 steps.
		for (int i = 0; i <= depth; i++) {
			walk(app, R.id.arrow_down);
		}
		assertTrue(app.screen() instanceof HangarScreen);
	}

	// --- 8. studio

	@Test
	public void studioWithoutTheTalentRefuses() throws Exception {
		// Without WARRIOR_CULT the produce button stays invisible, and the toast names level 1 of
		// that talent.
		TestApp app = hangar(flyTo(3, TSARRA));
		go(app, R.id.studio);
		assertEquals(View.INVISIBLE, app.view(R.id.produce).getVisibility());
		assertTrue(toasted(app, app.string(R.string.warning_need_talent).replace("$1", "1").replace("$3", app.string(R.string.talent_warrior_cult))));
	}

	@Test
	public void studioWithoutMovieEquipmentRefuses() throws Exception {
		// With the talents but no MOVIE-EQUIPMENT, tapping produce only toasts the warning and
		// opens no dialog.
		TestApp app = hangar(flyTo(3, TSARRA, "MECHANICS", "WEAPONRY", "WARRIOR_CULT"));
		go(app, R.id.studio);
		app.click(R.id.produce);
		assertTrue(toasted(app, app.string(R.string.warning_missing_movie_equipment)));
		assertNull(Device.topDialog());
	}

	@Test
	public void studioMakesAMovie() throws Exception {
		// The setup buys the equipment and 3 FAKE-BLOOD, then reuses flyTo with the studio talents
		// to reach Tsarra.
		TestApp app = hangar(new Setup() {
			public void run(String token) throws Exception {
				// Sella Vantis in the Kerath bazar sells movie equipment for 1500
				assertTrue(new ShopCsvWebservice().buyItem(token, 106, 0, "MOVIE-EQUIPMENT", 1, 1500) > 0);
				assertTrue(new ShopCsvWebservice().buyItem(token, 0, KERATH, "FAKE-BLOOD", 3, 20) > 0);
				flyTo(3, TSARRA, "MECHANICS", "WEAPONRY", "WARRIOR_CULT").run(token);
			}
		});
		go(app, R.id.studio);
		app.click(R.id.produce);
		// With no actors cast yet, produce shows only a casting hint, closed with ok.
		assertNotNull("the casting hint", Device.topDialog().findViewById(R.id.ok));
		app.click(R.id.ok);
		assertNull(Device.topDialog());

		// cast Zeya in the bazar and the barkeeper in the bar
		go(app, R.id.bazar);
		tapNpc(app, R.id.npc1);
		answer(app, app.string(R.string.dlg_studio_casting_offer_answer).replace("$money", "150"));
		Device.topDialog().dismiss();
		go(app, R.id.bar);
		tapNpc(app, R.id.barkeeper);
		answer(app, app.string(R.string.dlg_studio_casting_question));
		// The barkeeper's fee is taken from MovieStudioUtil.findActorCost(1), so the answer text
		// matches whatever that cost is.
		answer(app, app.string(R.string.dlg_studio_casting_offer).replace("$money", String.valueOf(MovieStudioUtil.findActorCost(1))));
		Device.topDialog().dismiss();
		assertEquals(2, UserCharacterHolder.getCastedPeople().size());

		go(app, R.id.studio);
		assertEquals(app.string(R.string.produce), app.text(R.id.produce));
		app.click(R.id.produce);
		// Making a movie of type 1 with two actors yields one NOT-THAT-SERIOUS-MOVIE. It also
		// takes FAKE-BLOOD from 3 to 2, so one unit is used per movie.
		app.click(R.id.produceMovieType1);
		app.pass(6000);
		assertEquals(1, count("NOT-THAT-SERIOUS-MOVIE"));
		assertEquals(2, count("FAKE-BLOOD"));
		assertTrue(toasted(app, app.string(R.string.studio_make_movie_success)));
	}

	// --- 9. headquarter

	@Test
	public void headquarterWithoutAStoryNpcHasTheCommander() throws Exception {
		TestApp app = hangar(new Setup() {
			public void run(String token) throws Exception {
				assertTrue(new TalentCsvWebservice().buyTalent(token, "BEHAVIOUR"));
				// through the Kerath Rift to Celos, then to the Celos Spire
				assertEquals(1, new NavigationCsvWebservice().travel(token, 1, 16, -1));
				assertEquals(1, new NavigationCsvWebservice().enterWormhole(token));
				assertEquals(1, new NavigationCsvWebservice().travel(token, 5, 54, -1));
			}
		});
		// At Celos Spire the office has no story NPC, so npc2 is the commander. He refuses the
		// pilot, and after okayokay he sends him off with a come-back-later line.
		go(app, R.id.office);
		assertTrue(app.screen() instanceof HeadquarterScreen);
		assertEquals(View.VISIBLE, app.view(R.id.root).getVisibility());
		assertTrue(shows(app, R.id.image, "headquarter_celinea_bg"));
		tapNpc(app, R.id.npc2);
		assertEquals(app.string(R.string.dlg_notwelcome_commander), bubbles().get(0));
		answer(app, app.string(R.string.dlg_okayokay));
		assertEquals(app.string(R.string.dlg_comebacklater_commander), bubbles().get(0));
	}
}
