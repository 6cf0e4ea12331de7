package de.elvevio.android.trigalaxy1.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.screen.HangarScreen;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

	@Before
	public void freshProcess() {
		NavigationSystem.setStar(null);
	}

	private TestApp toHangar() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		app.pass(4000);
		app.menuKey();
		app.click(R.id.enterShipButton);
		app.pass(1500);
		app.click(R.id.disembark);
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof HangarScreen);
		return app;
	}

	@Test
	public void probe() throws Exception {
		TestApp app = toHangar();
		System.out.println("location " + app.text(R.id.location) + " toast " + TestApp.toast());
		Device.savePicture(app.activity, "station-hangar");
		app.click(R.id.exit);
		System.out.println("dialog " + Device.topDialog());
		app.click(R.id.bar);
		app.pass(1500);
		System.out.println("screen " + app.screen());
	}
}
