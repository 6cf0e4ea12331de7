package de.elvevio.android.trigalaxy1.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.screen.CockpitScreen;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class NavigationTest {

	@Before
	public void freshProcess() {
		NavigationSystem.setStar(null);
	}

	private TestApp toCockpit() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		app.pass(6000);
		app.menuKey();
		long t = System.currentTimeMillis();
		app.click(R.id.enterShipButton);
		app.pass(1500);
		System.out.println("to cockpit took " + (System.currentTimeMillis() - t));
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof CockpitScreen);
		return app;
	}

	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " anim=" + v.getAnimation() + " alpha=" + v.getAlpha());
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
			}
		}
	}

	/** Lets time pass on the looper without waiting for the app's worker threads (the travel dialog's starfield runs one for as long as it shows). */
	static void travel(long millis) {
		for (long t = 0; t < millis; t += 100) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Test
	public void localTravel() throws Exception {
		TestApp app = toCockpit();
		app.click(R.id.navi);
		app.pass(1500);
		System.out.println("screen " + app.screen());
		android.view.ViewGroup c = (android.view.ViewGroup) app.view(R.id.container);
		System.out.println("items " + c.getChildCount());
		Device.savePicture(app.activity, "nav-navigation");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(640, 400, android.graphics.Bitmap.Config.ARGB_8888);
		app.activity.findViewById(android.R.id.content).draw(new android.graphics.Canvas(b));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/nav-navigation2.png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
		View body = c.getChildAt(4);
		System.out.println("body " + ((android.widget.TextView) body.findViewById(R.id.name)).getText());
		body.findViewById(R.id.image).performClick();
		Device.settle();
		System.out.println("dlg " + app.text(R.id.object_name) + " / " + app.text(R.id.object_distance) + " / " + app.text(R.id.object_travel_time) + " travel=" + app.view(R.id.travel).getVisibility());
		Device.savePicture(app.activity, "nav-objectdetail");
		long t = System.currentTimeMillis();
		app.view(R.id.travel).performClick();
		travel(500);
		System.out.println("hint " + app.text(R.id.travelhint) + " countdown " + app.text(R.id.countdown));
		travel(2000);
		System.out.println("countdown " + app.text(R.id.countdown) + " " + app.text(R.id.hint));
		travel(4000);
		System.out.println("took " + (System.currentTimeMillis() - t) + " screen " + app.screen());
		app.pass(500);
		System.out.println("took " + (System.currentTimeMillis() - t) + " screen " + app.screen());
	}

	@Test
	public void cockpit() throws Exception {
		TestApp app = toCockpit();
		Device.savePicture(app.activity, "nav-cockpit0");
		dump(app.activity.getWindow().getDecorView(), "");
		app.click(R.id.image);
		System.out.println("name " + app.text(R.id.object_name) + " / " + app.text(R.id.object_type) + " / " + app.text(R.id.object_details));
		System.out.println("enter " + app.view(R.id.enter).getVisibility());
		Device.savePicture(app.activity, "nav-cockpit");
	}
}
