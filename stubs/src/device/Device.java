// Stand-in for the device: the host's part of running the app under Robolectric (media playback,
// the main looper, the app's worker threads, the screen's picture). Not part of the app.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.trigalaxy1.BaseTrigalaxyActivity;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Device {

	/** The stand-in game server's port, from the backend address the app is given. */
	public static int serverPort() {
		String url = System.getProperty("trigalaxy.backend", "http://127.0.0.1:18457/");
		return Integer.parseInt(url.replaceAll("^http://[^:/]+:(\\d+)/.*$", "$1"));
	}

	/** Starts the game server (once per JVM) and the app's launcher activity, as a tap on its icon does. */
	public static BaseTrigalaxyActivity launch() {
		GameServer.ensureStarted(serverPort());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		BaseTrigalaxyActivity activity = Robolectric.buildActivity(BaseTrigalaxyActivity.class).setup().get();
		settle();
		return activity;
	}

	private static boolean workersRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// the app's views animate on endless threads of the lowest priority; those are not waited for
			if (t.isAlive() && !t.isDaemon() && t.getName().startsWith("Thread-") && t.getPriority() != Thread.MIN_PRIORITY) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the app's worker threads have finished and nothing is left to do now. */
	public static void settle() {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!workersRunning()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (!workersRunning()) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Lets the given time pass on the main looper's clock, settling in steps. */
	public static void pass(long millis) {
		for (long t = 0; t < millis; t += 250) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(250, millis - t)));
			settle();
		}
	}

	/** The dialog on top, or null. */
	public static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static void draw(View v, Canvas canvas, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		v.draw(canvas);
	}

	/** Saves a picture of what the screen shows (and the dialog on top of it) as PNG. */
	public static File savePicture(BaseTrigalaxyActivity activity, String name) throws IOException {
		// the screen's own view: the window's views keep drawing the first screen they were laid out with
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		draw(root, canvas, w, h);
		Dialog d = topDialog();
		if (d != null && d.getWindow() != null) {
			draw(d.getWindow().getDecorView(), canvas, w, h);
		}
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
