package de.elvevio.android.trigalaxy1;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import device.Device;
import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user would: launched like on a device, against the stand-in game server.
 */
public class TestApp {

	private static final AtomicInteger counter = new AtomicInteger();

	public final BaseTrigalaxyActivity activity;

	private TestApp(BaseTrigalaxyActivity activity) {
		this.activity = activity;
	}

	/** A new, unknown user opens the app. */
	public static TestApp launch() {
		return new TestApp(Device.launch());
	}

	/** Registers a new pilot at the stand-in (as RegisterScreen does), keeps its token, then opens the app. */
	public static TestApp launchAsNewPilot() throws Exception {
		registerNewPilot();
		return launch();
	}

	/** Registers a new pilot at the stand-in (as RegisterScreen does) and keeps its token; returns it. */
	public static String registerNewPilot() throws Exception {
		GameServer.ensureStarted(Device.serverPort());
		UserCharacterHolder.reset();
		InventoryHolder.reset();
		QuestsHolder.reset();
		TalentsHolder.reset();
		NewsHolder.reset();
		String name = "pilot" + System.nanoTime() % 100000 + counter.incrementAndGet();
		String token = new UserCharacterCsvWebservice().registerUser(name, "1", "m", "HUMAN", "CELINEA", "");
		LoginTokenProvider.saveLoginToken(RuntimeEnvironment.getApplication(), token);
		return token;
	}

	public static String token() {
		return LoginTokenProvider.get(RuntimeEnvironment.getApplication());
	}

	public Screen screen() {
		return activity.screen;
	}

	/** Opens the start menu with the menu key, as from any screen. */
	public void menuKey() {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Device.settle();
	}

	/** The view with this id in the dialog on top, else on the screen. */
	public View view(int id) {
		Dialog d = Device.topDialog();
		View v = d != null ? d.findViewById(id) : null;
		if (v == null) {
			v = activity.findViewById(id);
		}
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		return v;
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	public void click(int id) {
		view(id).performClick();
		Device.settle();
	}

	public void pass(long millis) {
		Device.pass(millis);
	}

	/** The picture that the image view with this id shows once it has loaded in the background, or null. */
	public Bitmap loadedBitmap(int id) throws InterruptedException {
		Bitmap b = null;
		for (int i = 0; i < 40 && b == null; i++) {
			pass(250);
			Drawable d = ((ImageView) view(id)).getDrawable();
			b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			if (b == null) {
				// the picture loads on a background thread, which takes real time on a busy machine
				Thread.sleep(100);
			}
		}
		return b;
	}

	/** The text of the latest toast (the app's toasts carry their text in R.id.text). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null && t.getView().findViewById(R.id.text) != null) {
			return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of all toasts shown so far, in order. */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast t : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View text = t.getView() != null ? t.getView().findViewById(R.id.text) : null;
			texts.add(text != null ? ((TextView) text).getText().toString() : null);
		}
		return texts;
	}

	public String string(int resId, Object... args) {
		return activity.getString(resId, args);
	}
}
