package de.elvevio.android.trigalaxy1.account;

import static org.junit.Assert.assertTrue;

import de.elvevio.android.trigalaxy1.BaseTrigalaxyActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.screen.NoConnectivityScreen;

import device.Device;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start with the game server out of reach: the app is pointed at a port nobody listens on
 * (set before the app's webservice classes load; this class runs in a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest {

	static {
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("trigalaxy.backend", "http://127.0.0.1:" + s.getLocalPort() + "/trigalaxy-backend/");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void unreachableServerShowsNoConnectivity() {
		// launched as Device.launch does, but without starting the stand-in server
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BaseTrigalaxyActivity activity = Robolectric.buildActivity(BaseTrigalaxyActivity.class).setup().get();
		Device.settle();
		assertTrue(activity.screen instanceof NoConnectivityScreen);
		AccountTest.assertShows(activity.getWindow().getDecorView(), activity.getString(R.string.no_connectivity_header));
	}
}
