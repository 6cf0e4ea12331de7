/*
 * Checks the pilot-facing screens under Robolectric: each test registers a pilot, may set up
 * server state such as talents, items or travel through the CSV webservices, then opens a screen
 * from the start menu. Results are checked on screen and by reading server state back afterwards.
 * register turns sound off in the shared preferences and open refreshes the achievement cache
 * before launching, so newPilot is register followed by open. Two tests change server state after
 * a screen has loaded, to see how the app reports the server's refusal.
 */
package de.elvevio.android.trigalaxy1.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.AchievementHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.News;
import de.elvevio.android.trigalaxy1.model.TalentUserStatus;
import de.elvevio.android.trigalaxy1.screen.AchievementScreen;
import de.elvevio.android.trigalaxy1.screen.CockpitScreen;
import de.elvevio.android.trigalaxy1.screen.NewsScreen;
import de.elvevio.android.trigalaxy1.screen.ProfileScreen;
import de.elvevio.android.trigalaxy1.screen.ShipScreen;
import de.elvevio.android.trigalaxy1.screen.StorageScreen;
import de.elvevio.android.trigalaxy1.screen.TalentsScreen;
import de.elvevio.android.trigalaxy1.webservice.NavigationCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.NewsCsvWebService;
import de.elvevio.android.trigalaxy1.webservice.ShopCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.TalentCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Profile, talents, achievements, news, storage with item details, and ship, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PilotTest {

	// ------------------------------------------------------------------ helpers

	/** Opens a screen from the start menu, as the pilot does with the menu key. */
	private static void fromMenu(TestApp app, int button) {
		// The menu key opens the start menu, whose button is then clicked; 1500 ms let the chosen
		// screen come up.
		app.menuKey();
		app.click(button);
		app.pass(1500);
	}

	/** A new pilot opens the app. */
	private static TestApp newPilot() throws Exception {
		register();
		return open();
	}

	/** Registers a new pilot at the stand-in without opening the app yet. */
	private static String register() throws Exception {
		// The token is returned so that tests can set up server state before the app opens.
		String token = TestApp.registerNewPilot();
		// sound off (as in the settings): under Robolectric a looping sound floods the main looper
		RuntimeEnvironment.getApplication().getSharedPreferences("TriGalaxyPref", 0).edit().putBoolean("sound", false).commit();
		return token;
	}

	/** The registered pilot opens the app and lets its start screen play. */
	private static TestApp open() {
		// the achievements an earlier test's pilot earned stay cached in this JVM otherwise
		AchievementHolder.update();
		TestApp app = TestApp.launch();
		// 6000 ms let the start screen's intro run before the menu key is used.
		app.pass(6000);
		return app;
	}

	private static void back(TestApp app) {
		// The back key goes to the activity directly; Device.settle then lets the screen change
		// finish.
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.settle();
	}

	private static int talentLevel(String key) throws Exception {
		for (TalentUserStatus t : new TalentCsvWebservice().findTalentUserStatusForUser(TestApp.token())) {
			if (t.getKey().equals(key)) {
				return t.getUserLevel();
			}
		}
		// -1 marks a talent the server does not list for the pilot.
		return -1;
	}

	private static List<Item> serverItems(String type) throws Exception {
		List<Item> res = new ArrayList<Item>();
		for (Item i : new UserCharacterCsvWebservice().findItemsOfUser(TestApp.token())) {
			// Keeps only items of exactly this type, as the server holds them.
			if (i.getType().equals(type)) {
				res.add(i);
			}
		}
		return res;
	}

	/** The row (item_item or item_container_head) in a list container that shows this text. */
	private static View row(ViewGroup container, String text) {
		// Depth-first: a child group is searched before later siblings, and the first match wins;
		// null when none matches.
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			if (v instanceof ViewGroup) {
				View found = row((ViewGroup) v, text);
				if (found != null) {
					return found;
				}
			} else if (v instanceof TextView && v.getId() == R.id.descr && ((TextView) v).getText().toString().equals(text)) {
				return (View) v.getParent();
			}
		}
		return null;
	}

	/** The list row (item_achievement) with this title. */
	private static View achievementRow(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is freshly bound by the adapter, so rows outside the visible part count
			// too.
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.text)).getText().toString().equals(title)) {
				return v;
			}
		}
		throw new AssertionError("no achievement " + title);
	}

	private static void tap(View v) {
		// For views reached through a row rather than by id with app.click.
		v.performClick();
		Device.settle();
	}

	// ------------------------------------------------------------------ profile

	@Test
	public void profileShowsThePilotAndLeadsOn() throws Exception {
		TestApp app = newPilot();
		String name = new UserCharacterCsvWebservice().getUser(TestApp.token()).getName();
		fromMenu(app, R.id.profileButton);
		assertTrue(app.screen() instanceof ProfileScreen);
		assertEquals(name, app.text(R.id.nickname));
		// A new pilot starts at rank 1, level 1, with 2,500 cash and 0 Mutor reputation.
		assertEquals(app.string(R.string.rank_1), app.text(R.id.rank));
		assertEquals(app.string(R.string.level) + ": 1", app.text(R.id.current_level));
		assertTrue(app.text(R.id.cash).endsWith("2,500"));
		assertEquals(app.string(R.string.reputation) + " " + app.string(R.string.mutor) + ": 0", app.text(R.id.reputation_mutor));
		assertTrue(app.text(R.id.bonuscode).startsWith(app.string(R.string.your_bonuscode)));

		app.click(R.id.bonuscode);
		// A tap on the bonus code only shows a hint toast.
		assertEquals(app.string(R.string.your_bonuscode_hint), TestApp.toast());

		// The password and promo code buttons each open a dialog with an input field, closed again
		// by a root tap.
		app.click(R.id.resetPasswordButton);
		assertNotNull(app.view(R.id.emailField));
		app.click(R.id.root);
		app.click(R.id.promoCodeButton);
		assertNotNull(app.view(R.id.promoCode));
		app.click(R.id.root);

		// The talents link of the profile leads to the talents screen without a wait.
		app.click(R.id.talents);
		assertTrue(app.screen() instanceof TalentsScreen);
	}

	// ------------------------------------------------------------------ talents

	@Test
	public void buyingATalentShowsItsLevelAndFewerPoints() throws Exception {
		TestApp app = newPilot();
		fromMenu(app, R.id.talentsButton);
		assertTrue(app.screen() instanceof TalentsScreen);
		// A new pilot has 3 skill points, and the info panel stays hidden until a talent is
		// tapped.
		assertEquals(app.string(R.string.skillpoints) + ": 3", app.text(R.id.availableTalentsText));
		assertEquals(View.INVISIBLE, app.view(R.id.info_container).getVisibility());

		app.click(R.id.talent_knowledge);
		assertEquals(View.VISIBLE, app.view(R.id.info_container).getVisibility());
		assertEquals(app.string(R.string.talent_knowledge), app.text(R.id.talent_name));
		assertEquals(View.VISIBLE, app.view(R.id.buy).getVisibility());
		assertEquals(app.string(R.string.buy), app.text(R.id.buy));

		app.click(R.id.buy);
		// The toast fills $3 with the talent's name; one point is spent, leaving 2, and the server
		// level is 1.
		assertEquals(app.string(R.string.new_talent).replace("$3", app.string(R.string.talent_knowledge)), TestApp.toast());
		assertEquals(app.string(R.string.skillpoints) + ": 2", app.text(R.id.availableTalentsText));
		assertEquals(1, talentLevel("KNOWLEDGE"));

		// the next level is offered as an upgrade
		app.click(R.id.talent_knowledge);
		assertEquals(app.string(R.string.upgrade), app.text(R.id.buy));
		// At level 1 the panel offers an upgrade, and the description names bronze as the level
		// the pilot has.
		assertTrue(app.text(R.id.talent_descr).contains(app.string(R.string.youhave) + ": " + app.string(R.string.bronze)));
	}

	@Test
	public void withoutPointsOrNeededTalentsNothingIsOffered() throws Exception {
		String token = register();
		// all points already spent (on the server directly, as on another device)
		TalentCsvWebservice ws = new TalentCsvWebservice();
		// Three buys spend all 3 points on the server before the app reads the pilot.
		assertTrue(ws.buyTalent(token, "BEHAVIOUR") && ws.buyTalent(token, "MECHANICS") && ws.buyTalent(token, "POPCULTURE"));
		TestApp app = open();
		fromMenu(app, R.id.talentsButton);
		assertEquals(app.string(R.string.skillpoints) + ": 0", app.text(R.id.availableTalentsText));
		app.click(R.id.talent_knowledge);
		// With 0 points the buy button is hidden and the description is the plain talent text with
		// nothing added.
		assertEquals(View.INVISIBLE, app.view(R.id.buy).getVisibility());
		assertEquals(app.string(R.string.talent_descr_knowledge), app.text(R.id.talent_descr));
		// a talent whose needed talent is missing tells what it needs
		app.click(R.id.talent_history);
		assertEquals(View.INVISIBLE, app.view(R.id.buy).getVisibility());
		// History needs knowledge, which this pilot lacks, so no buy is offered and the needed
		// talent is named.
		assertTrue(app.text(R.id.talent_descr).contains(app.string(R.string.needs) + ": " + app.string(R.string.talent_knowledge)));
	}

	@Test
	public void aPurchaseTheServerRefusesShowsCouldNotBuy() throws Exception {
		TestApp app = newPilot();
		fromMenu(app, R.id.talentsButton);
		// the points are spent elsewhere while the screen still shows them
		TalentCsvWebservice ws = new TalentCsvWebservice();
		// The screen still shows 3 points, while the server has none left.
		assertTrue(ws.buyTalent(TestApp.token(), "BEHAVIOUR") && ws.buyTalent(TestApp.token(), "MECHANICS") && ws.buyTalent(TestApp.token(), "POPCULTURE"));
		app.click(R.id.talent_knowledge);
		app.click(R.id.buy);
		assertEquals(app.string(R.string.warning_could_not_buy).replace("$3", app.string(R.string.talent_knowledge)), TestApp.toast());
		// The server level stays 0 after the refused buy.
		assertEquals(0, talentLevel("KNOWLEDGE"));
		// a second tap on the still open panel buys nothing and leaves no spinner
		app.click(R.id.buy);
		assertEquals(View.INVISIBLE, app.view(R.id.progress).getVisibility());
	}

	// ------------------------------------------------------------------ achievements

	@Test
	public void achievementsShowEarnedAndNotYetEarned() throws Exception {
		register();
		// the pilot flies through the wormhole of the start system (earns the wormhole achievement)
		NavigationCsvWebservice navi = new NavigationCsvWebservice();
		// Travel to body 16 of star 1, the wormhole, and entering it each return 1 from the
		// server.
		assertEquals(1, navi.travel(TestApp.token(), 1, 16, -1));
		assertEquals(1, navi.enterWormhole(TestApp.token()));
		TestApp app = open();
		fromMenu(app, R.id.achievementsButton);
		assertTrue(app.screen() instanceof AchievementScreen);
		// The loading spinner must be hidden once the list has loaded.
		assertEquals(View.INVISIBLE, app.view(R.id.loadingProgress).getVisibility());
		ListView list = (ListView) app.view(R.id.achievementList);
		// 24 achievements are listed, earned or not.
		assertEquals(24, list.getAdapter().getCount());
		View earned = achievementRow(list, app.string(R.string.acm_wormhole_travel_1_title));
		// Earned rows show light blue title text and an image; rows not yet earned show gray text
		// and their description.
		assertEquals(app.activity.getResources().getColor(R.color.lblue), ((TextView) earned.findViewById(R.id.text)).getCurrentTextColor());
		assertNotNull(((ImageView) earned.findViewById(R.id.image)).getDrawable());
		View open = achievementRow(list, app.string(R.string.acm_level_1_title));
		assertEquals(app.string(R.string.acm_level_1_descr), ((TextView) open.findViewById(R.id.descr)).getText().toString());
		assertEquals(app.activity.getResources().getColor(R.color.gray), ((TextView) open.findViewById(R.id.text)).getCurrentTextColor());
		// At least one row view is laid out in the list itself.
		assertTrue(list.getChildCount() > 0);
	}

	// ------------------------------------------------------------------ news

	@Test
	public void newsShowAndAPersonalMessageCanBeDeleted() throws Exception {
		TestApp app = newPilot();
		fromMenu(app, R.id.enterShipButton);
		assertTrue(app.screen() instanceof CockpitScreen);
		// A new pilot has unread news, so the news button carries a pulsing animation.
		assertNotNull("unread news pulse", app.view(R.id.news).getAnimation());

		app.click(R.id.news);
		app.pass(1500);
		assertTrue(app.screen() instanceof NewsScreen);
		ViewGroup container = (ViewGroup) app.view(R.id.container);
		// Four items: the first is the personal welcome message with subject, text, date and a
		// visible delete button, and the second has no visible delete button.
		assertEquals(4, container.getChildCount());
		View pm = container.getChildAt(0);
		assertTrue(((TextView) pm.findViewById(R.id.subject)).getText().toString().startsWith("Welcome, "));
		assertFalse(((TextView) pm.findViewById(R.id.text)).getText().toString().isEmpty());
		assertFalse(((TextView) pm.findViewById(R.id.date)).getText().toString().isEmpty());
		assertEquals(View.VISIBLE, pm.findViewById(R.id.deleteNewsButton).getVisibility());
		assertEquals(View.INVISIBLE, container.getChildAt(1).findViewById(R.id.deleteNewsButton).getVisibility());

		// Deleting removes the row at once and on the server, leaving 3 items in English.
		tap(pm.findViewById(R.id.deleteNewsButton));
		assertEquals(3, container.getChildCount());
		List<News> left = new NewsCsvWebService().findNewsForUser(TestApp.token(), "en");
		assertEquals(3, left.size());

		back(app);
		assertTrue(app.screen() instanceof CockpitScreen);
		// Once the news were read, the button's animation is gone.
		assertNull("read news do not pulse", app.view(R.id.news).getAnimation());
		app.click(R.id.news);
		app.pass(1500);
		// A fresh visit to the news screen also shows 3 rows.
		assertEquals(3, ((ViewGroup) app.view(R.id.container)).getChildCount());
	}

	// ------------------------------------------------------------------ storage and item details

	@Test
	public void storageShowsContainersAndItemsAndTheirDetailsAct() throws Exception {
		String token = register();
		// a flight uses impulse drive charge; a movie bought from a dealer
		assertEquals(1, new NavigationCsvWebservice().travel(token, 1, 12, -1));
		ShopCsvWebservice shop = new ShopCsvWebservice();
		// The dealer's offers are listed before buyItem, as buy does in NavigationTest.
		shop.findItemsForAnonymousShopAndUser(token, "dealer-movies");
		assertTrue(shop.buyItem(token, 0, 0, "SERIOUS-MOVIE", 1, 200) > 0);
		TestApp app = open();
		fromMenu(app, R.id.storageButton);
		assertTrue(app.screen() instanceof StorageScreen);
		assertTrue(app.text(R.id.cash).endsWith("2,300"));
		ViewGroup list = (ViewGroup) app.view(R.id.container);
		assertNotNull(row(list, app.string(R.string.item_run_down_barge)));
		assertNotNull(row(list, app.string(R.string.free_bay)));
		View cells = row(list, app.string(R.string.item_energycell));
		// A new pilot holds 5 energy cells, shown as 5x.
		assertEquals("5x", ((TextView) cells.findViewById(R.id.count)).getText().toString());

		// container details: capacity and contents
		tap(row(list, app.string(R.string.item_simple_container)));
		// The simple container holds 10 and contains 6, and it offers no dump button.
		assertEquals(app.string(R.string.capacity) + ": 10", app.text(R.id.priceText));
		assertEquals(app.string(R.string.content) + ": 6", app.text(R.id.text));
		assertEquals(View.GONE, app.view(R.id.dumpButton).getVisibility());
		app.click(R.id.root);

		// recharge the used impulse drive
		tap(row(list, app.string(R.string.item_low_range_impulse_drive)));
		assertEquals(View.VISIBLE, app.view(R.id.charge).getVisibility());
		assertEquals(View.GONE, app.view(R.id.dumpButton).getVisibility());
		// Recharging uses one energy cell: the drive's charge goes to 100 and the count to 4x; the
		// container is looked up again after each action, as the screen may build a new list.
		app.click(R.id.rechargeButton);
		app.pass(500);
		assertTrue(TestApp.toasts().contains(app.string(R.string.info_item_recharged).replace("$3", app.string(R.string.item_low_range_impulse_drive))));
		assertEquals(100, serverItems("LOW-RANGE-IMPULSE-DRIVE").get(0).getCharge());
		list = (ViewGroup) app.view(R.id.container);
		assertEquals("4x", ((TextView) row(list, app.string(R.string.item_energycell)).findViewById(R.id.count)).getText().toString());

		// activate the movie
		tap(row(list, app.string(R.string.item_serious_movie)));
		assertEquals(View.VISIBLE, app.view(R.id.activateButton).getVisibility());
		// Activating uses the movie up: it is gone from the server and from the list.
		app.click(R.id.activateButton);
		app.pass(3000);
		assertTrue(TestApp.toasts().contains(app.string(R.string.info_item_activated).replace("$3", app.string(R.string.item_serious_movie))));
		assertTrue(serverItems("SERIOUS-MOVIE").isEmpty());
		list = (ViewGroup) app.view(R.id.container);
		assertNull(row(list, app.string(R.string.item_serious_movie)));

		// dump the energy cells
		tap(row(list, app.string(R.string.item_energycell)));
		assertEquals("4x", app.text(R.id.amount));
		// Dumping takes all 4 cells; the toast reports 4 and none remain.
		app.click(R.id.dumpButton);
		app.pass(3000);
		assertTrue(TestApp.toasts().contains(app.string(R.string.info_dumped_waste).replace("$1", "4")));
		assertTrue(serverItems("ENERGYCELL").isEmpty());
		list = (ViewGroup) app.view(R.id.container);
		assertNull(row(list, app.string(R.string.item_energycell)));
	}

	@Test
	public void anActivationTheServerRefusesShowsCouldNotActivate() throws Exception {
		String token = register();
		// a probe may be activated with SPACETECH, but only at a planet: the pilot is at the station
		TalentCsvWebservice talents = new TalentCsvWebservice();
		assertTrue(talents.buyTalent(token, "MECHANICS") && talents.buyTalent(token, "SPACETECH"));
		// The probe is bought at body 11, the start station, where the pilot stays, so the server
		// refuses its activation.
		assertTrue(new ShopCsvWebservice().buyItem(token, 0, 11, "SCIENTIFIC-PROBE", 1, 400) > 0);
		TestApp app = open();
		fromMenu(app, R.id.storageButton);
		tap(row((ViewGroup) app.view(R.id.container), app.string(R.string.item_scientific_probe)));
		app.click(R.id.activateButton);
		app.pass(500);
		assertTrue(TestApp.toasts().contains(app.string(R.string.warning_could_not_activate).replace("$3", app.string(R.string.item_scientific_probe))));
		// The refused probe stays on the server and in the list.
		assertEquals(1, serverItems("SCIENTIFIC-PROBE").size());
		assertNotNull(row((ViewGroup) app.view(R.id.container), app.string(R.string.item_scientific_probe)));
	}

	// ------------------------------------------------------------------ ship

	@Test
	public void shipShowsItsStateAndTech() throws Exception {
		TestApp app = newPilot();
		fromMenu(app, R.id.enterShipButton);
		app.click(R.id.ship);
		app.pass(1500);
		assertTrue(app.screen() instanceof ShipScreen);
		assertNotNull(((ImageView) app.view(R.id.ship)).getDrawable());
		assertEquals(app.string(R.string.item_run_down_barge), app.text(R.id.shipname));
		// A new ship shows 100% condition, and its tech container holds exactly two items.
		assertEquals(app.string(R.string.condition) + ": 100%", app.text(R.id.shipdetail1));
		assertTrue(app.text(R.id.shipdetail2).startsWith(app.string(R.string.capacity) + ": "));
		assertTrue(app.text(R.id.shipdetail3).endsWith(" " + app.string(R.string.container)));
		ViewGroup tech = (ViewGroup) app.view(R.id.container);
		assertEquals(2, tech.getChildCount());

		tap(row(tech, app.string(R.string.item_low_range_impulse_drive)));
		assertEquals(app.string(R.string.item_low_range_impulse_drive), app.text(R.id.itemNameText));
		assertEquals(View.VISIBLE, app.view(R.id.charge).getVisibility());
		// In the ship's item detail the charge shows but the recharge button does not, unlike in
		// storage.
		assertEquals(View.GONE, app.view(R.id.rechargeButton).getVisibility());
		app.click(R.id.root);

		// The achievement button of the ship screen leads to the achievement screen without a
		// wait.
		app.click(R.id.achievementButton);
		assertTrue(app.screen() instanceof AchievementScreen);
	}
}
