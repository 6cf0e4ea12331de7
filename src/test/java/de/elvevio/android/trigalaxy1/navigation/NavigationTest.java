/*
 * Exercises in-app navigation end to end under Robolectric, with native graphics and a fixed
 * landscape size. Each test gets a pilot, reaches the cockpit through the start menu, and drives
 * taps, key events and virtual time through TestApp and Device. Preconditions such as bought
 * items, learned talents or dropped cells are set up straight through the CSV webservice classes,
 * mostly before the app reads the pilot. Outcomes are checked on screen and by reading the pilot's
 * position and items back through the same webservices. The app field is filled by launch, or
 * lazily by toCockpit, and NavigationSystem's static star is reset before each test.
 */
package de.elvevio.android.trigalaxy1.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.GalaxyNavigationSystem;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.StarmapEntry;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.screen.CatalogueScreen;
import de.elvevio.android.trigalaxy1.screen.CockpitScreen;
import de.elvevio.android.trigalaxy1.screen.GalaxyMap;
import de.elvevio.android.trigalaxy1.screen.HangarScreen;
import de.elvevio.android.trigalaxy1.screen.HyperspaceScreen;
import de.elvevio.android.trigalaxy1.screen.NavigationScreen;
import de.elvevio.android.trigalaxy1.screen.NewsScreen;
import de.elvevio.android.trigalaxy1.screen.QuestsScreen;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.screen.SectorMapNavigationScreen;
import de.elvevio.android.trigalaxy1.screen.ShipScreen;
import de.elvevio.android.trigalaxy1.screen.StartMenuScreen;
import de.elvevio.android.trigalaxy1.screen.StorageScreen;
import de.elvevio.android.trigalaxy1.view.SectormapView;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.ShopCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.TalentCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import device.Device;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cockpit, local travel, hyperspace, sector switch, wormhole, star catalogue and quest log, driven
 * from the cockpit against the stand-in. The pilot starts at Kerath Station (body 11, orbit 2 of
 * star 1 Kerath, sector 1); NATIVE graphics give the galaxy map real pixels to tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class NavigationTest {

	/**
	 * The app under test; null at the start of each test, since JUnit makes a new instance per
	 * test method, until launch or toCockpit fills it.
	 */
	private TestApp app;

	/** The app's process-wide position cache starts empty, as in a new process. */
	@Before
	public void freshProcess() {
		// Without this reset a star set by an earlier test in the same JVM would carry over, and
		// toTargetDialog reads this star as the pilot's current one.
		NavigationSystem.setStar(null);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void cockpitShowsTheBodyAndLeadsOn() throws Exception {
		launch();
		// Body 11 is the start station, so both items come from its shop; the single GARBAGE
		// bought here is what the dump toast later reports as 1.
		buy(null, 11, "GARBAGE-CONTAINER");
		buy(null, 11, "GARBAGE");
		toCockpit();
		assertNotNull(((ImageView) app.view(R.id.image)).getDrawable());
		// At the pilot's own body the dialog marks the current location and hides the travel
		// button, offering enter instead.
		app.click(R.id.image);
		assertEquals("Kerath Station", app.text(R.id.object_name));
		assertEquals(View.VISIBLE, app.view(R.id.object_current_location).getVisibility());
		assertEquals(View.GONE, app.view(R.id.travel).getVisibility());
		app.click(R.id.enter);
		app.pass(1500);
		assertTrue(app.screen() instanceof HangarScreen);
		// Each tapTo/backTo pair checks that one cockpit button leads to its screen and that the
		// back key returns to the cockpit.
		backTo(CockpitScreen.class);
		tapTo(R.id.disembark, HangarScreen.class);
		backTo(CockpitScreen.class);
		tapTo(R.id.navi, NavigationScreen.class);
		backTo(CockpitScreen.class);
		tapTo(R.id.storage, StorageScreen.class);
		backTo(CockpitScreen.class);
		tapTo(R.id.news, NewsScreen.class);
		backTo(CockpitScreen.class);
		tapTo(R.id.quests, QuestsScreen.class);
		backTo(CockpitScreen.class);
		tapTo(R.id.ship, ShipScreen.class);
		backTo(CockpitScreen.class);

		// between the bodies the star shows, and its dialog drops the pilot's waste
		tapTo(R.id.navi, NavigationScreen.class);
		// Item 0 of the navigation screen is the star; once the 4000 ms flight ends, the server
		// reports body id -1 while the pilot sits at the star.
		travelTo(0, 4000);
		assertEquals(-1, pilot().getPosition().getCelestialBodyId());
		app.click(R.id.image);
		assertEquals("Kerath", app.text(R.id.object_name));
		assertEquals(app.string(R.string.spectral_class) + ": G", app.text(R.id.object_type));
		assertEquals(View.VISIBLE, app.view(R.id.object_current_location).getVisibility());
		app.click(R.id.deposit_waste);
		app.pass(1000);
		// The expected toast is info_dumped_waste with $1 replaced by 1; afterwards neither the
		// server items nor the app's InventoryHolder hold any GARBAGE.
		assertTrue(TestApp.toasts().contains(app.string(R.string.info_dumped_waste).replace("$1", "1")));
		assertEquals(0, count("GARBAGE"));
		assertTrue(InventoryHolder.getItemsOfType("GARBAGE").isEmpty());
		// Reopened with no waste left, the star dialog hides its dump button.
		app.click(R.id.image);
		assertEquals(View.GONE, app.view(R.id.deposit_waste).getVisibility());
		// The root tap closes the dialog, so the exit button can be reached.
		app.click(R.id.root);
		tapTo(R.id.exit, StartMenuScreen.class);
	}

	@Test
	public void localTravelWithMerchantApp() throws Exception {
		launch();
		// The merchant app needs haggling, so the talent is learned through the webservice before
		// the app opens.
		learn("BEHAVIOUR", "HAGGLING");
		buy("dealer-apps", 0, "MERCHANT-APP");
		toCockpit();
		visitHangarShop();
		tapTo(R.id.navi, NavigationScreen.class);
		ViewGroup container = (ViewGroup) app.view(R.id.container);
		// The container holds seven rows; index 2 is Kerath Station and index 4 the Drifting Hulk,
		// which the later lines rely on.
		assertEquals(7, container.getChildCount());
		View station = container.getChildAt(2);
		assertEquals("Kerath Station", ((TextView) station.findViewById(R.id.name)).getText().toString());
		assertTrue(((AdapterView<?>) station.findViewById(R.id.gridview)).getCount() > 0);

		station.findViewById(R.id.image).performClick();
		Device.settle();
		// This list is expected to be filled from the shop visit made in visitHangarShop.
		assertTrue(((ListView) app.view(R.id.merchantItemList)).getCount() > 0);
		app.click(R.id.merchantapp);
		app.pass(500);
		// The merchant app opens for the current location, so its location line starts with the
		// station's star name.
		assertTrue(app.text(R.id.object_current_location).startsWith("Kerath"));
		assertTrue(((ListView) app.view(R.id.merchantBuyListView)).getCount() > 0);
		// what the shop both sells and buys stands in both lists
		assertTrue(((ListView) app.view(R.id.merchantSellListView)).getCount() > 0);
		// Closing the merchant app returns to the station dialog; the root tap then closes that
		// too.
		app.click(R.id.merchantappclose);
		app.pass(500);
		assertEquals("Kerath Station", app.text(R.id.object_name));
		app.click(R.id.root);

		View wreck = container.getChildAt(4);
		assertEquals("Drifting Hulk", ((TextView) wreck.findViewById(R.id.name)).getText().toString());
		wreck.findViewById(R.id.image).performClick();
		Device.settle();
		// The hulk lies 3 AU away; the line is built as distance label, colon, value, then the au
		// unit.
		assertEquals(app.string(R.string.distance) + ": 3 " + app.string(R.string.au), app.text(R.id.object_distance));
		startTravel(R.id.travel);
		assertEquals(app.string(R.string.travelhint).replace("$n", "Drifting Hulk"), app.text(R.id.travelhint));
		// Countdown check: 1000 ms into the flight it reads 5, at 3000 ms it reads 3, so it drops
		// by one per second; 3500 ms more (6500 in all) end the flight in the cockpit.
		app.pass(1000);
		assertEquals("5", app.text(R.id.countdown));
		app.pass(2000);
		assertEquals("3", app.text(R.id.countdown));
		app.pass(3500);
		assertTrue(app.screen() instanceof CockpitScreen);
		// Body 13 is the hulk; at a wreck the dialog offers enter.
		assertEquals(13, pilot().getPosition().getCelestialBodyId());
		app.click(R.id.image);
		assertEquals("Drifting Hulk", app.text(R.id.object_name));
		assertEquals(View.VISIBLE, app.view(R.id.enter).getVisibility());
	}

	@Test
	public void hyperspaceToAStarOfTheOwnSectorAndTurboBack() throws Exception {
		launch();
		// The one XL cell bought here is used up by the turbo jump below: fullXlCells counts 1
		// after the normal jump and 0 after the turbo one.
		buy(null, 11, "XL-ENERGYCELL");
		toCockpit();
		toTargetDialog("Vesk");
		assertEquals("Vesk", app.text(R.id.object_name));
		// Vesk is 10 ly away; normal travel takes 10 seconds and turbo 2, each shown as label,
		// value and the seconds unit.
		assertEquals(app.string(R.string.distance) + ": 10 " + app.string(R.string.ly), app.text(R.id.object_distance));
		assertEquals(app.string(R.string.travel_time) + ": 10 " + app.string(R.string.seconds), app.text(R.id.object_travel_time));
		assertEquals(app.string(R.string.travel_time_turbo) + ": 2 " + app.string(R.string.seconds), app.text(R.id.object_travel_time_turbo));
		app.click(R.id.travelButton);
		app.pass(1000);
		assertTrue(app.screen() instanceof HyperspaceScreen);
		assertEquals(app.string(R.string.hyperdrive), app.text(R.id.travelhint));
		// The countdown shows seconds and runs on the wall clock; after the first pass it must lie
		// between 6 and 10.
		int left = Integer.parseInt(app.text(R.id.countdown));
		assertTrue(left > 5 && left <= 10);
		// Star 7 is Vesk; arriveAt polls until the cockpit shows and then checks position and
		// name.
		arriveAt(7, "Vesk");
		assertEquals(1, fullXlCells());

		toTargetDialog("Kerath");
		// The turbo jump back to Kerath, star 1, must empty the XL cell.
		app.click(R.id.turboButton);
		app.pass(500);
		assertTrue(app.screen() instanceof HyperspaceScreen);
		arriveAt(1, "Kerath");
		assertEquals(0, fullXlCells());
	}

	@Test
	public void sectorSwitch() throws Exception {
		// No launch is called here, so toCockpit launches a new pilot itself.
		toCockpit();
		toSectorMap(6);
		assertEquals(app.string(R.string.sector_name_6), app.text(R.id.sectorNameLabel));
		// With energy cells on board the confirm dialog keeps its warning hidden.
		app.click(R.id.switchSector);
		assertEquals(View.GONE, app.view(R.id.confirm_warning).getVisibility());
		app.click(R.id.switchButton);
		assertEquals(app.string(R.string.travelhint).replace("$n", app.string(R.string.sector_name_6)), app.text(R.id.travelhint));
		// After 5500 ms the pilot is in the cockpit in star system 5 of sector 6, and the switch
		// has cost one energy cell, leaving 4.
		app.pass(5500);
		assertTrue(app.screen() instanceof CockpitScreen);
		assertEquals(5, pilot().getPosition().getStarSystemId());
		assertEquals(4, count("ENERGYCELL"));
	}

	@Test
	public void wormholeLeadsToItsFarEnd() throws Exception {
		toCockpit();
		tapTo(R.id.navi, NavigationScreen.class);
		// Item 6 of the navigation screen is the wormhole, body 16; travelTo waits 12000 ms plus
		// its 500 ms margin.
		travelTo(6, 12000);
		assertEquals(16, pilot().getPosition().getCelestialBodyId());
		app.click(R.id.image);
		assertEquals("Kerath Rift", app.text(R.id.object_name));
		// Entering the wormhole opens a travel dialog; 6000 ms later the pilot sits at body 51,
		// Celos Rift.
		app.click(R.id.enter);
		assertNotNull(Device.topDialog().findViewById(R.id.travelhint));
		app.pass(6000);
		assertTrue(app.screen() instanceof CockpitScreen);
		assertEquals(51, pilot().getPosition().getCelestialBodyId());
		app.click(R.id.image);
		assertEquals("Celos Rift", app.text(R.id.object_name));
	}

	@Test
	public void starCatalogue() throws Exception {
		launch();
		learn("BEHAVIOUR", "HAGGLING");
		buy("dealer-apps", 0, "STAR-CATALOGUE-APP");
		buy("dealer-apps", 0, "MERCHANT-APP");
		toCockpit();
		// The shop visit and the flights below make Kerath and Celos stars the catalogue can list.
		visitHangarShop();
		// Kerath and Celos become visited stars
		tapTo(R.id.navi, NavigationScreen.class);
		travelTo(0, 4000);
		tapTo(R.id.navi, NavigationScreen.class);
		// From the star the wormhole flight is given 16000 ms, more than the 12000 used from the
		// station.
		travelTo(6, 16000);
		app.click(R.id.image);
		app.click(R.id.enter);
		app.pass(6000);
		assertEquals(5, pilot().getPosition().getStarSystemId());

		tapTo(R.id.navi, NavigationScreen.class);
		tapTo(R.id.catalogue, CatalogueScreen.class);
		ListView stars = (ListView) app.view(R.id.starList);
		assertTrue(stars.getCount() >= 2);
		// The detail panel shows the first row, and by default the rows are in ascending name
		// order.
		assertEquals(starName(stars, 0), app.text(R.id.star_name));
		assertTrue(starName(stars, 0).compareTo(starName(stars, 1)) < 0);
		// One tap on name sort flips the order to descending.
		app.click(R.id.sortCatalogueName);
		assertTrue(starName(stars, 0).compareTo(starName(stars, 1)) > 0);
		// Time sort puts Celos, the star reached last, first; a second tap reverses it so that
		// Celos ends up last.
		app.click(R.id.sortCatalogueTime);
		assertEquals("Celos", starName(stars, 0));
		app.click(R.id.sortCatalogueTime);
		assertEquals("Celos", starName(stars, stars.getCount() - 1));

		// rowOf finds rows by name, since their order depends on the last sort.
		int kerath = rowOf(stars, "Kerath");
		stars.performItemClick(stars.getChildAt(kerath), kerath, 0);
		Device.settle();
		assertEquals("Kerath", app.text(R.id.star_name));
		AdapterView<?> grid = (AdapterView<?>) app.view(R.id.merchantGrid);
		assertTrue(grid.getCount() > 0);
		// The pass lets pending layout run, so the grid's first child view and its Item tag can be
		// read.
		app.pass(500);
		Item first = (Item) grid.getChildAt(0).getTag();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Device.settle();
		assertNotNull(Device.topDialog().findViewById(R.id.itemNameText));
		// The expected name resource is built from the item type: STAR-CATALOGUE-APP, for example,
		// gives item_star_catalogue_app.
		String name = "item_" + first.getType().toLowerCase().replace('-', '_');
		assertEquals(app.string(app.activity.getResources().getIdentifier(name, "string", app.activity.getPackageName())), app.text(R.id.itemNameText));
		Device.topDialog().onBackPressed();

		int celos = rowOf(stars, "Celos");
		stars.performItemClick(stars.getChildAt(celos), celos, 0);
		Device.settle();
		// On Celos the hyperdrive button leads to the sector map of Celos's sector, 6.
		app.click(R.id.hyperdrive);
		app.pass(1500);
		assertTrue(app.screen() instanceof SectorMapNavigationScreen);
		assertEquals(app.string(R.string.sector_name_6), app.text(R.id.sectorNameLabel));
	}

	@Test
	public void questLogLeadsToTheTargetAndAborts() throws Exception {
		// a pilot whose story line is already behind it: only the quest taken below is open
		RuntimeEnvironment.getApplication().getSharedPreferences("elvevioPrefs", 0).edit().putBoolean("storyQuest", true).commit();
		launch();
		// Quest 1001 is accepted straight through the webservice; a non-null result is required
		// before the quest log is opened.
		assertNotNull(new QuestCsvWebservice().acceptQuest(TestApp.token(), 1001));
		toCockpit();
		tapTo(R.id.quests, QuestsScreen.class);
		ListView quests = (ListView) app.view(R.id.questList);
		// Only that quest is listed: one row with text, description and a reward containing 300.
		assertEquals(1, quests.getCount());
		View row = quests.getChildAt(0);
		assertFalse(((TextView) row.findViewById(R.id.text)).getText().toString().isEmpty());
		assertFalse(((TextView) row.findViewById(R.id.descr)).getText().toString().isEmpty());
		assertTrue(((TextView) row.findViewById(R.id.reward)).getText().toString().contains("300"));
		// Tapping the quest leads to the sector map of its target, sector 1.
		quests.performItemClick(row, 0, 0);
		app.pass(1500);
		assertTrue(app.screen() instanceof SectorMapNavigationScreen);
		assertEquals(app.string(R.string.sector_name_1), app.text(R.id.sectorNameLabel));

		// The menu key opens the start menu, from where the ship button returns to the cockpit.
		app.menuKey();
		tapTo(R.id.enterShipButton, CockpitScreen.class);
		tapTo(R.id.quests, QuestsScreen.class);
		quests = (ListView) app.view(R.id.questList);
		// The row's status view opens the quest's dialog with its abort button.
		quests.getChildAt(0).findViewById(R.id.status).performClick();
		Device.settle();
		app.click(R.id.abortButton);
		app.pass(1000);
		// The list fetched before the abort must now be empty; the toast and an empty server list
		// confirm the abort.
		assertEquals(0, quests.getCount());
		assertEquals(app.string(R.string.warning_no_quests), TestApp.toast());
		assertTrue(new QuestCsvWebservice().findQuestsForUser(TestApp.token()).isEmpty());
	}

	@Test
	public void navigationScrollsToThePilotOnlyOnce() throws Exception {
		toCockpit();
		tapTo(R.id.navi, NavigationScreen.class);
		HorizontalScrollView scroll = (HorizontalScrollView) app.view(R.id.scrollview);
		// On first layout the scroll view has moved right, toward the pilot's body.
		assertTrue(scroll.getScrollX() > 0);
		// the pilot scrolls back to the star; a later layout pass keeps it there
		scroll.scrollTo(0, 0);
		// requestLayout forces another layout pass; a position still at 0 after 500 ms shows that
		// the scroll to the pilot is not repeated.
		scroll.requestLayout();
		app.pass(500);
		assertEquals(0, scroll.getScrollX());
	}

	// ------------------------------------------------------------------ refusals

	@Test
	public void starOutOfReachIsRefused() throws Exception {
		toCockpit();
		toTargetDialog("Orrun");
		// Orrun is out of reach: the location line shows the refusal, the distance is empty, and
		// neither travel nor turbo may move the pilot from star system 1.
		assertEquals(app.string(R.string.star_out_of_reach), app.text(R.id.object_current_location));
		assertEquals(View.VISIBLE, app.view(R.id.object_current_location).getVisibility());
		assertEquals("", app.text(R.id.object_distance));
		app.click(R.id.travelButton);
		app.click(R.id.turboButton);
		app.pass(1000);
		assertTrue(app.screen() instanceof SectorMapNavigationScreen);
		assertEquals(1, pilot().getPosition().getStarSystemId());
	}

	@Test
	public void noHyperdriveIsRefused() throws Exception {
		launch();
		// Dropping the drive before launch means the hyperdrive button stays on the navigation
		// screen and toasts a warning.
		drop("LOW-RANGE-HYPER-DRIVE");
		toCockpit();
		tapTo(R.id.navi, NavigationScreen.class);
		app.click(R.id.hyperdrive);
		app.pass(1500);
		assertTrue(app.screen() instanceof NavigationScreen);
		assertEquals(app.string(R.string.warning_no_hyperdrive), TestApp.toast());
	}

	@Test
	public void turboWithoutXlCellIsRefused() throws Exception {
		toCockpit();
		// No XL cell is bought in this test, so turbo to Molvan is refused with a toast while the
		// dialog stays open.
		toTargetDialog("Molvan");
		app.click(R.id.turboButton);
		app.pass(500);
		assertEquals(app.string(R.string.info_no_xl_energycells), TestApp.toast());
		assertTrue(app.screen() instanceof SectorMapNavigationScreen);
		assertEquals("Molvan", app.text(R.id.object_name));
		assertEquals(1, pilot().getPosition().getStarSystemId());
	}

	@Test
	public void sectorSwitchWithoutEnergyCellIsRefused() throws Exception {
		launch();
		// With all energy cells dropped before launch, the confirm dialog shows its warning, and
		// even 5500 ms, as long as a real switch, leave the pilot in star system 1.
		drop("ENERGYCELL");
		toCockpit();
		toSectorMap(6);
		app.click(R.id.switchSector);
		assertEquals(View.VISIBLE, app.view(R.id.confirm_warning).getVisibility());
		app.click(R.id.switchButton);
		app.pass(5500);
		assertTrue(app.screen() instanceof SectorMapNavigationScreen);
		assertEquals(1, pilot().getPosition().getStarSystemId());
	}

	@Test
	public void sectorSwitchTheServerRefusesClosesTheTravelDialog() throws Exception {
		toCockpit();
		toSectorMap(6);
		app.click(R.id.switchSector);
		// the cells are dropped elsewhere while the app still counts them
		drop("ENERGYCELL");
		app.click(R.id.switchButton);
		app.pass(1000);
		assertTrue(app.screen() instanceof SectorMapNavigationScreen);
		// The server refuses the switch, and the dialog that showed the travel must be closed, not
		// left open.
		assertNull("the travel dialog is gone", Device.topDialog());
		assertEquals(1, pilot().getPosition().getStarSystemId());
	}

	// ------------------------------------------------------------------ helpers

	private void launch() throws Exception {
		app = TestApp.launchAsNewPilot();
	}

	/** From the start screen, through the start menu, into the ship. */
	private void toCockpit() throws Exception {
		// Tests that need setup before launch call launch first; the others let toCockpit launch
		// here.
		if (app == null) {
			launch();
		}
		// 6000 ms cover the start screen's intro, as in StartTest, before the menu key opens the
		// start menu.
		app.pass(6000);
		app.menuKey();
		tapTo(R.id.enterShipButton, CockpitScreen.class);
	}

	private void tapTo(int id, Class<? extends Screen> expected) {
		app.click(id);
		app.pass(1500);
		// The failure message is the actual screen, so a failing tap names where the app went.
		assertTrue(String.valueOf(app.screen()), expected.isInstance(app.screen()));
	}

	private void backTo(Class<? extends Screen> expected) {
		// The back key goes straight to the activity's onKeyDown, as a hardware key press would.
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), expected.isInstance(app.screen()));
	}

	/** On the navigation screen: taps the n-th item (0 = the star) and travels there. */
	private void travelTo(int item, long millis) {
		((ViewGroup) app.view(R.id.container)).getChildAt(item).findViewById(R.id.image).performClick();
		Device.settle();
		startTravel(R.id.travel);
		// The 500 ms beyond the flight time leave room for the return to the cockpit.
		app.pass(millis + 500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof CockpitScreen);
	}

	/** Taps a travel button: the travel dialog shows. */
	private void startTravel(int button) {
		app.click(button);
		// The starfield view marks the travel dialog.
		assertNotNull("no travel dialog", Device.topDialog().findViewById(R.id.starfield));
	}

	/** Waits out the hyperspace countdown (it runs on the wall clock) until the cockpit shows the star. */
	private void arriveAt(int starId, String name) throws Exception {
		// The loop runs for up to 30 s of wall-clock time: each round advances 1000 ms of virtual
		// time and sleeps 500 ms of real time, so both clocks move; it ends early once the cockpit
		// shows.
		for (long end = System.currentTimeMillis() + 30000; !(app.screen() instanceof CockpitScreen) && System.currentTimeMillis() < end;) {
			app.pass(1000);
			Thread.sleep(500);
		}
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof CockpitScreen);
		app.pass(1000);
		// The star id is read from the server, so it checks where the pilot really is, not only
		// what the screen shows.
		assertEquals(starId, pilot().getPosition().getStarSystemId());
		app.click(R.id.image);
		assertEquals(name, app.text(R.id.object_name));
		// The root tap closes the body dialog again for the caller.
		app.click(R.id.root);
	}

	private void toSectorMap(int sector) throws InterruptedException {
		tapTo(R.id.navi, NavigationScreen.class);
		tapTo(R.id.hyperdrive, GalaxyMap.class);
		// Sector 1 needs no label tap; any other sector is selected by its label, whose id is
		// looked up by name, such as galaxymap_text_sector_6.
		if (sector != 1) {
			app.click(getId("galaxymap_text_sector_" + sector));
		}
		ImageView overlay = (ImageView) app.view(R.id.galaxymap_overlay);
		Bitmap map = app.loadedBitmap(R.id.galaxymap_overlay);
		assertNotNull("no sector overlay", map);
		// a pixel of the highlighted sector, on the middle line of the map
		int y = map.getHeight() / 2, x = 0;
		while (x < map.getWidth() && map.getPixel(x, y) <= 0) {
			x++;
		}
		// Bitmap coordinates are scaled to view coordinates at the pixel's centre: with a
		// 500-pixel-wide bitmap in a 1000-pixel view, pixel x 10 maps to 10.5 × 2 = 21.
		touch(overlay, (x + 0.5f) * overlay.getWidth() / map.getWidth(), (y + 0.5f) * overlay.getHeight() / map.getHeight());
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof SectorMapNavigationScreen);
	}

	/**
	 * From the cockpit to the hyperdrive dialog of a star of the own sector, tapped on the sector
	 * map at the edge of the star's touch circle that lies away from the current star (the map
	 * takes the first star of its list within the circle, so a star near the current one is tapped
	 * from its far side).
	 */
	private void toTargetDialog(String star) throws InterruptedException {
		toSectorMap(1);
		SectormapView map = (SectormapView) app.view(R.id.sectormap);
		// fx and fy scale star coordinates on a 1000 × 600 grid to the view less a 40-pixel
		// margin; a 1040-pixel-wide view gives fx = 1.0.
		float fx = (map.getWidth() - 40) / 1000f, fy = (map.getHeight() - 40) / 600f;
		// The touch radius is 40 dp in pixels less 2, so the tap lands just inside the circle; at
		// density 2 that is 78 px.
		float radius = 40 * map.getResources().getDisplayMetrics().density - 2;
		// cx and cy place the current star, taken from NavigationSystem.getStar, on the same
		// scale.
		float cx = fx * NavigationSystem.getStar().getxCoordinate2D(), cy = fy * NavigationSystem.getStar().getyCoordinate2D();
		for (StarmapEntry s : GalaxyNavigationSystem.getStars(1)) {
			if (s.getName().equals(star)) {
				// where SectormapView draws a star away from the edges
				float x = fx * s.getxCoordinate2D(), y = fy * s.getyCoordinate2D();
				float d = (float) Math.hypot(x - cx, y - cy);
				// The tap lies one radius from the target along the line away from the current
				// star, or on the target itself when d is 0; target (300, 0), current (0, 0) and
				// radius 78 give a tap at (378, 0).
				touch(map, d == 0 ? x : x + (x - cx) / d * radius, d == 0 ? y : y + (y - cy) / d * radius);
			}
		}
		app.pass(500);
		// Finding the turbo button shows that the hyperdrive dialog opened.
		assertNotNull("no hyperdrive dialog", Device.topDialog().findViewById(R.id.turboButton));
		assertEquals(star, app.text(R.id.object_name));
	}

	private static void touch(View v, float x, float y) {
		// A DOWN at time 0 and an UP at 10 ms on the same point form a tap, with meta state 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** At the start station: disembark, open its shop (the merchant app notes its prices), back to the cockpit. */
	private void visitHangarShop() {
		tapTo(R.id.disembark, HangarScreen.class);
		app.click(R.id.shop);
		app.pass(2000);
		assertNotNull(Device.topDialog().findViewById(R.id.shopItemList));
		// The shop dialog is closed with back before the back key returns to the cockpit.
		Device.topDialog().onBackPressed();
		backTo(CockpitScreen.class);
	}

	private int getId(String name) {
		// Resources.getIdentifier returns 0 when no id has this name.
		return app.activity.getResources().getIdentifier(name, "id", app.activity.getPackageName());
	}

	private static String starName(ListView list, int row) {
		// Each row is freshly bound by the adapter instead of read from the list's children, so
		// rows off screen can be read too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.starName)).getText().toString();
	}

	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (starName(list, i).equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	// ------------------------------------------------------------------ the pilot as the stand-in holds it

	private static UserCharacter pilot() throws Exception {
		// Reads the pilot as the server holds it, independent of what the app shows.
		return new UserCharacterCsvWebservice().getUser(TestApp.token());
	}

	private static List<Item> items() throws Exception {
		return new UserCharacterCsvWebservice().findItemsOfUser(TestApp.token());
	}

	private static int count(String type) throws Exception {
		int n = 0;
		for (Item i : items()) {
			// Amounts of all entries of the type are summed, so several stacks count together.
			n += type.equals(i.getType()) ? i.getAmount() : 0;
		}
		return n;
	}

	private static int fullXlCells() throws Exception {
		int n = 0;
		for (Item i : items()) {
			// Counts entries of XL cells with charge left, one per entry whatever its amount.
			n += "XL-ENERGYCELL".equals(i.getType()) && i.getCharge() > 0 ? 1 : 0;
		}
		return n;
	}

	/** What a pilot bought earlier: from a dealer's shop type, or from a station's shop. */
	private static void buy(String shopType, int body, String type) throws Exception {
		ShopCsvWebservice ws = new ShopCsvWebservice();
		// With a shop type the dealer's offers are listed; otherwise those of the station shop at
		// the given body.
		List<Item> offers = shopType != null ? ws.findItemsForAnonymousShopAndUser(TestApp.token(), shopType)
				: ws.findItemsForAnonymousShopAndUser(TestApp.token(), body);
		for (Item o : offers) {
			if (type.equals(o.getType()) && o.isShopToUser()) {
				// Buys one of the first offer of the type that the shop sells to users, at its buy
				// price; buyItem must return a positive value.
				assertTrue(ws.buyItem(TestApp.token(), 0, body, type, 1, o.getBuyPrice()) > 0);
				return;
			}
		}
		throw new AssertionError("no offer " + type);
	}

	/** Talents a pilot learned earlier (the merchant app needs haggling). */
	private static void learn(String... talents) throws Exception {
		for (String t : talents) {
			// Each talent must be bought; its key is the failure message.
			assertTrue(t, new TalentCsvWebservice().buyTalent(TestApp.token(), t));
		}
	}

	/** What a pilot dropped earlier. */
	private static void drop(String type) throws Exception {
		for (Item i : items()) {
			if (type.equals(i.getType())) {
				// Each entry of the type is dropped at its full amount, so none remain on the
				// server.
				assertTrue(new UserCharacterCsvWebservice().dropItem(TestApp.token(), i, i.getAmount()));
			}
		}
	}
}
