/*
 * Drives the app from launch through its opening sequence under Robolectric, with TestApp
 * advancing virtual time and clicking views. One test follows a new pilot past the intro and
 * chapter screen into the start menu, then launches again and expects the chapter to be skipped.
 * Another records a shadow for each MediaPlayer created and checks that none is still playing once
 * the start menu shows. The third sets a system property for the minimum client version and
 * expects the forced update screen.
 */
package de.elvevio.android.trigalaxy1.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.screen.ChapterScreen;
import de.elvevio.android.trigalaxy1.screen.ForceUpdateScreen;
import de.elvevio.android.trigalaxy1.screen.StartMenuScreen;
import de.elvevio.android.trigalaxy1.screen.StartScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start job: animation, version check, and where a returning pilot goes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void returningPilotSeesChapterOnceThenStartMenu() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		assertTrue(app.screen() instanceof StartScreen);
		// Right after launch the icon is invisible; 6000 ms of virtual time let the intro run,
		// after which icon, logo and slogan all show.
		assertEquals(View.INVISIBLE, app.view(R.id.gameicon).getVisibility());
		app.pass(6000);
		assertEquals(View.VISIBLE, app.view(R.id.gameicon).getVisibility());
		assertEquals(View.VISIBLE, app.view(R.id.gamelogo).getVisibility());
		assertEquals(app.string(R.string.chapter_title), app.text(R.id.gameslogan));

		// For a new pilot, clicking the icon and waiting 1500 ms leads to the chapter screen, and
		// a click on its image leads on to the start menu.
		app.click(R.id.gameicon);
		app.pass(1500);
		assertTrue(app.screen() instanceof ChapterScreen);
		app.pass(1500);
		app.click(R.id.chapter_image);
		app.pass(1500);
		assertTrue(app.screen() instanceof StartMenuScreen);

		// A second launch uses launch rather than launchAsNewPilot, and a click on the logo after
		// the intro must lead straight to the start menu with no chapter in between.
		TestApp again = TestApp.launch();
		again.pass(6000);
		again.click(R.id.gamelogo);
		again.pass(1500);
		assertTrue(again.screen() instanceof StartMenuScreen);
	}

	@Test
	public void noSoundPlaysOnInTheStartMenu() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener records the shadow of each MediaPlayer the app creates from here on, so
		// their states can be checked at the end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		TestApp app = TestApp.launchAsNewPilot();
		app.pass(6000);
		assertEquals(2, players.size()); // the intro loop, then the sound of the logo
		app.click(R.id.gameicon); // the chapter, with its own loop
		app.pass(1500);
		app.click(R.id.chapter_image);
		app.pass(1500);
		assertTrue(app.screen() instanceof StartMenuScreen);
		// No recorded player may still be in STARTED state; any other state, such as paused or
		// stopped, passes.
		for (ShadowMediaPlayer p : players) {
			assertNotEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		}
	}

	@Test
	public void serverMinimumAboveVersionCodeForcesUpdate() throws Exception {
		// The test expects a minimum of 2 to lie above the app's version code, so that a plain
		// launch lands on the forced update screen.
		System.setProperty("trigalaxy.minClientVersion", "2");
		try {
			TestApp app = TestApp.launch();
			assertTrue(app.screen() instanceof ForceUpdateScreen);
			AccountTest.assertShows(app, R.string.force_update_headline);
			AccountTest.assertShows(app, R.string.force_update_description);
		} finally {
			// The property is cleared in finally, even when an assertion fails, so later tests in
			// the same JVM launch without a forced update.
			System.clearProperty("trigalaxy.minClientVersion");
		}
	}
}
