// Stand-in for tapping the app's icon on a device: starts the stand-in game server and launches the
// app under Robolectric, lets the start screen run and saves a picture of it to target/start.png.
// Run it with the README's start command.
package device;

import de.elvevio.android.trigalaxy1.BaseTrigalaxyActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		BaseTrigalaxyActivity activity = Device.launch();
		Device.pass(3000);
		File picture = Device.savePicture(activity, "start");
		System.out.println("The app shows " + activity.screen.getClass().getSimpleName() + "; picture: " + picture.getAbsolutePath());
	}
}
