/*
 * Runs the account flows end to end under Robolectric: each test launches the app through TestApp,
 * clicks and types by view id, lets simulated time pass, and then checks the screen, toast or
 * dialog that results. Many tests also ask the local game server directly through the webservice
 * classes, either to prepare a pilot or to confirm what the app sent. The @Before method clears
 * the static login token and resets the holder caches, because these live on in the JVM from one
 * test to the next. assertShows and find are package-visible so that other tests, such as the
 * offline start test, can search a window's view tree for shown text.
 */
package de.elvevio.android.trigalaxy1.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.tools.PromoKeyManager;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NewsHolder;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.RegistrationDataProvider;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.screen.AchievementScreen;
import de.elvevio.android.trigalaxy1.screen.CockpitScreen;
import de.elvevio.android.trigalaxy1.screen.IntroScreen;
import de.elvevio.android.trigalaxy1.screen.LoginScreen;
import de.elvevio.android.trigalaxy1.screen.NewsScreen;
import de.elvevio.android.trigalaxy1.screen.ProfileScreen;
import de.elvevio.android.trigalaxy1.screen.RegisterScreen;
import de.elvevio.android.trigalaxy1.screen.StartMenuScreen;
import de.elvevio.android.trigalaxy1.screen.StorageScreen;
import de.elvevio.android.trigalaxy1.screen.TalentsScreen;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserProfileWebService;

import device.Device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register, log in, intro, start menu, password reset, settings and promo code, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Appended to the nanoTime remainder in newName, so two names made within one JVM run differ
	 * even when the remainders collide.
	 */
	private static int names;

	/** A fresh install: no login token and no pilot data cached in this JVM by an earlier test. */
	@Before
	public void freshInstall() throws Exception {
		// The field is static, so it is set on a null instance; once it is cleared,
		// TestApp.token() reports no token, which registerDoesNothingWithoutAcceptedTerms checks
		// as the empty string.
		Field f = LoginTokenProvider.class.getDeclaredField("loginToken");
		f.setAccessible(true);
		f.set(null, null);
		UserCharacterHolder.reset();
		InventoryHolder.reset();
		QuestsHolder.reset();
		TalentsHolder.reset();
		NewsHolder.reset();
	}

	// ------------------------------------------------------------------ register

	@Test
	public void registerPagesAvatarsAndSavesTheNewPilot() throws Exception {
		TestApp app = toRegisterScreen();
		// The avatar shown when the screen opens, compared later to prove that paging wraps
		// around.
		String first = avatarShown(app);
		Set<String> seen = new HashSet<String>();
		String last = null;
		// Each pass records the shown avatar and then pages forward, so after ten passes the
		// screen has shown ten avatars and advanced ten times.
		for (int i = 0; i < 10; i++) {
			last = avatarShown(app);
			seen.add(last);
			app.click(R.id.avatar_next);
		}
		// Ten distinct avatars, together with the return to the first one at the next line, means
		// the list has exactly ten entries and next wraps from the end to the start.
		assertEquals(10, seen.size());
		assertEquals(first, avatarShown(app));
		// From the first avatar, previous must wrap back to the last one, which then stays chosen
		// for the registration below.
		app.click(R.id.avatar_previous);
		assertEquals(last, avatarShown(app));

		// textView4 must start a view intent on a web address, checked through the activity's next
		// started intent.
		app.click(R.id.textView4);
		Intent terms = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertTrue(terms.getDataString().startsWith("http"));

		String name = newName();
		app.type(R.id.pilot_name, name);
		// Without this click, register does nothing (see the next test).
		app.click(R.id.accept_terms);
		app.click(R.id.register);
		// Registration switches straight to the start menu, with no simulated time passing first.
		assertTrue(app.screen() instanceof StartMenuScreen);
		assertEquals(name, app.text(R.id.nickname));
		assertEquals(app.string(R.string.level) + ": 1", app.text(R.id.userLevel));
		// The start menu's avatar must be decoded from the drawable avatar_<key> of the avatar
		// chosen last, found by name through getIdentifier.
		assertEquals(app.activity.getResources().getIdentifier("avatar_" + last, "drawable", app.activity.getPackageName()),
				pictureShown(app, R.id.avatar));

		String token = TestApp.token();
		assertTrue(token.length() > 20);
		// The token is kept, but no file with this name may appear on external storage.
		assertFalse("the token stays out of shared storage", new File(Environment.getExternalStorageDirectory(), "TriGalaxy-login.dat").exists());
		// Reading the pilot back from the server shows that the name and the avatar key were sent.
		UserCharacter held = new UserCharacterCsvWebservice().getUser(token);
		assertEquals(name, held.getName());
		assertEquals(last, held.get("avatar"));
	}

	@Test
	public void registerDoesNothingWithoutAcceptedTerms() throws Exception {
		TestApp app = toRegisterScreen();
		String name = newName();
		app.type(R.id.pilot_name, name);
		app.click(R.id.register);
		assertTrue(app.screen() instanceof RegisterScreen);
		// A refused register leaves no toast, no dialog and no stored token.
		assertNull(TestApp.toast());
		assertNull(Device.topDialog());
		assertEquals("", TestApp.token());
	}

	@Test
	public void registerRefusesAnInvalidName() throws Exception {
		TestApp app = toRegisterScreen();
		// "x_" is refused; the nickname hint string itself is the toast the test expects.
		app.type(R.id.pilot_name, "x_");
		app.click(R.id.accept_terms);
		app.click(R.id.register);
		assertTrue(app.screen() instanceof RegisterScreen);
		assertEquals(app.string(R.string.nickname_hint), TestApp.toast());
	}

	@Test
	public void registerRefusesATakenName() throws Exception {
		TestApp app = toRegisterScreen();
		String name = newName();
		// Registering the name first, directly at the server, makes the screen's own attempt
		// collide with it.
		new UserCharacterCsvWebservice().registerUser(name, "mutor_1", "m", "MUTOR", "MUTOR", "");
		app.type(R.id.pilot_name, name);
		app.click(R.id.accept_terms);
		app.click(R.id.register);
		assertTrue(app.screen() instanceof RegisterScreen);
		assertEquals(app.string(R.string.error_registration_username_occupied), TestApp.toast());
	}

	// ------------------------------------------------------------------ log in

	@Test
	public void loginWithNameAndPasswordOpensStartMenu() throws Exception {
		TestApp app = toRegisterScreen();
		String name = newName();
		// passwordOf has a new password mailed and reads it from the server's printed output.
		String password = passwordOf(new UserCharacterCsvWebservice().registerUser(name, "human_f_01", "f", "HUMAN", "CELINEA", ""));
		app.click(R.id.loginButton);
		app.pass(1000);
		assertTrue(app.screen() instanceof LoginScreen);
		app.type(R.id.usernameField, name);
		app.type(R.id.passwordField, password);
		app.click(R.id.loginButton);
		assertTrue(app.screen() instanceof StartMenuScreen);
		assertEquals(name, app.text(R.id.nickname));
	}

	@Test
	public void loginRefusesWrongCredentialsAndLeadsBackToRegister() throws Exception {
		TestApp app = toRegisterScreen();
		String name = newName();
		passwordOf(new UserCharacterCsvWebservice().registerUser(name, "human_f_01", "f", "HUMAN", "CELINEA", ""));
		app.click(R.id.loginButton);
		app.pass(1000);
		app.type(R.id.usernameField, name);
		app.type(R.id.passwordField, "wrong");
		app.click(R.id.loginButton);
		assertTrue(app.screen() instanceof LoginScreen);
		// The expected toast is the string resource with its $3 placeholder replaced by
		// WRONG_PASSWORD, the reason the server gave.
		assertEquals(app.string(R.string.error_login_wrong_credentials).replace("$3", "WRONG_PASSWORD"), TestApp.toast());
		app.click(R.id.registerScreenButton);
		app.pass(1000);
		assertTrue(app.screen() instanceof RegisterScreen);
	}

	// ------------------------------------------------------------------ intro

	@Test
	public void introPagesThroughTenTextsToRegister() throws Exception {
		// a stored token that the server no longer knows: the character cannot be loaded
		LoginTokenProvider.saveLoginToken(RuntimeEnvironment.getApplication(), "unknown-token-0123456789abcdef");
		TestApp app = TestApp.launch();
		app.pass(6000);
		// With a stored but unknown token, the game icon leads to the intro, where in
		// toRegisterScreen, with no token, it leads straight to registration.
		app.click(R.id.gameicon);
		app.pass(1000);
		assertTrue(app.screen() instanceof IntroScreen);
		app.pass(1000);
		assertEquals(app.string(R.string.intro_1), app.text(R.id.text));
		// These nine texts follow intro_1, ten in all; each click on root advances by one text
		// within the 1.2 s waited, and the click after the tenth text leaves for RegisterScreen.
		int[] texts = { R.string.intro_2, R.string.intro_3, R.string.intro_4, R.string.intro_5, R.string.intro_6,
				R.string.intro_7, R.string.intro_8, R.string.intro_9, R.string.intro_10 };
		for (int t : texts) {
			app.click(R.id.root);
			app.pass(1200);
			assertEquals(app.string(t), app.text(R.id.text));
		}
		app.click(R.id.root);
		app.pass(1000);
		assertTrue(app.screen() instanceof RegisterScreen);
	}

	// ------------------------------------------------------------------ start menu

	@Test
	public void startMenuShowsPilotAndLeadsToEachPlace() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		menuAfterStart(app);
		assertTrue(app.screen() instanceof StartMenuScreen);
		UserCharacter held = new UserCharacterCsvWebservice().getUser(TestApp.token());
		assertEquals(held.getName(), app.text(R.id.nickname));
		assertEquals(app.string(R.string.level) + ": 1", app.text(R.id.userLevel));
		// A new pilot's ship is the run-down barge, shown both as a name and as a picture.
		assertEquals(app.string(R.string.item_run_down_barge), app.text(R.id.ship));
		assertEquals(R.drawable.item_run_down_barge, pictureShown(app, R.id.enterShipButtonImage));

		// The two arrays are parallel: buttons[i] must open screens[i], and the menu key then
		// returns to the start menu so that the next button can be clicked.
		int[] buttons = { R.id.enterShipButton, R.id.talentsButton, R.id.profileButton, R.id.storageButton, R.id.newsButton,
				R.id.achievementsButton };
		Class<?>[] screens = { CockpitScreen.class, TalentsScreen.class, ProfileScreen.class, StorageScreen.class, NewsScreen.class,
				AchievementScreen.class };
		for (int i = 0; i < buttons.length; i++) {
			app.click(buttons[i]);
			app.pass(1000);
			assertEquals(screens[i], app.screen().getClass());
			app.menuKey();
			assertTrue(app.screen() instanceof StartMenuScreen);
		}
		// Each of these buttons opens a dialog, recognized by a view it contains (dialogViews[i]).
		int[] dialogButtons = { R.id.promoCodeButton, R.id.resetPasswordButton, R.id.settingsButton };
		int[] dialogViews = { R.id.promoCodeHint, R.id.emailField, R.id.sound };
		for (int i = 0; i < dialogButtons.length; i++) {
			app.click(dialogButtons[i]);
			assertNotNull(Device.topDialog().findViewById(dialogViews[i]));
			// app.view searches the top dialog first, so this clicks the dialog's root view, which
			// must close the dialog.
			app.click(R.id.root);
			assertNull(Device.topDialog());
		}
	}

	// ------------------------------------------------------------------ password reset

	@Test
	public void passwordResetPrefillsAndSendsTheAddress() throws Exception {
		// The call with true leaves an address stored for the pilot, and the reset dialog must
		// then show it prefilled.
		String token = registerAtServer("");
		new UserProfileWebService().sendPasswordMail(token, "old.pilot@example.com", true);
		TestApp app = launchAs(token);
		menuAfterStart(app);
		app.click(R.id.resetPasswordButton);
		assertEquals("old.pilot@example.com", app.text(R.id.emailField));
		app.type(R.id.emailField, "new.pilot@example.com");
		app.click(R.id.storeAddressCheckbox);
		app.click(R.id.sendResetPasswordButton);
		assertNull(Device.topDialog());
		assertNull(TestApp.toast());
		assertEquals("new.pilot@example.com", new UserCharacterCsvWebservice().getUser(token).get("email"));
	}

	@Test
	public void passwordResetRefusesAnInvalidAddress() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		menuAfterStart(app);
		app.click(R.id.resetPasswordButton);
		app.type(R.id.emailField, "not-an-address");
		app.click(R.id.storeAddressCheckbox);
		app.click(R.id.sendResetPasswordButton);
		assertEquals(app.string(R.string.reset_password_invalid_address), TestApp.toast());
		// The refused address is never sent, so the server's email field stays the empty string.
		assertEquals("", new UserCharacterCsvWebservice().getUser(TestApp.token()).get("email"));
	}

	@Test
	public void passwordResetShowsTheServersRefusal() throws Exception {
		// the stand-in refuses to store an address that another pilot has stored already
		new UserProfileWebService().sendPasswordMail(registerAtServer(""), "taken.address@example.com", true);
		// This pilot is different from the one that stored the address above, so the server
		// refuses the same address, and the app toasts its generic error.
		TestApp app = TestApp.launchAsNewPilot();
		menuAfterStart(app);
		app.click(R.id.resetPasswordButton);
		app.type(R.id.emailField, "taken.address@example.com");
		app.click(R.id.storeAddressCheckbox);
		app.click(R.id.sendResetPasswordButton);
		assertEquals(app.string(R.string.error_reset_password), TestApp.toast());
	}

	// ------------------------------------------------------------------ settings

	@Test
	public void settingsStoreSoundAndOpenWebAndMail() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		// Sound defaults to on, so music is already playing at launch.
		assertTrue(playing(app.activity));
		menuAfterStart(app);
		app.click(R.id.settingsButton);
		assertTrue(((CheckBox) app.view(R.id.sound)).isChecked());
		app.click(R.id.sound);
		// The toggle is stored at once under the setting "sound".
		assertFalse(app.activity.getBooleanSettingDefault("sound", true));

		app.click(R.id.enter);
		Intent web = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("http"));
		app.click(R.id.write);
		Intent chooser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The write button opens a chooser that wraps a send intent; its text must name the pilot
		// with the server's id, for example "Pilot 471123 (ID 42)".
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		UserCharacter held = new UserCharacterCsvWebservice().getUser(TestApp.token());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(held.getName() + " (ID " + held.getId() + ")"));

		// app.view finds the settings dialog's root first, so this closes the dialog; reopening it
		// shows the stored setting.
		app.click(R.id.root);
		app.click(R.id.settingsButton);
		assertFalse(((CheckBox) app.view(R.id.sound)).isChecked());
		// A second launch reads the stored setting and starts no music.
		TestApp again = TestApp.launch();
		assertFalse(playing(again.activity));
	}

	// ------------------------------------------------------------------ promo code

	@Test
	public void promoCodeBelowLevel5ShowsOnlyTheHint() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		menuAfterStart(app);
		app.click(R.id.promoCodeButton);
		assertEquals(app.string(R.string.promocodeHint), app.text(R.id.promoCodeHint));
		// Below level 5, both the promo key and the button that starts the other app are hidden
		// (GONE).
		assertEquals(View.GONE, app.view(R.id.startKioButton).getVisibility());
		assertEquals(View.GONE, app.view(R.id.promoCode).getVisibility());
	}

	@Test
	public void promoCodeFromLevel5ShowsKeyAndStartsTheOtherApp() throws Exception {
		// A fixed ANDROID_ID is set before launch; the test then computes the expected key itself
		// with PromoKeyManager on the same activity and compares it with the shown one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// the stand-in's veteran bonus code starts a pilot at level 5
		TestApp app = launchAs(registerAtServer("VETERAN"));
		menuAfterStart(app);
		app.click(R.id.promoCodeButton);
		String key = new PromoKeyManager(app.activity, "tg4kio1").getEncodedPromoKey();
		assertNotNull(key);
		assertEquals(key, app.text(R.id.promoCode));
		app.click(R.id.startKioButton);
		// The start button must launch the other app's package and pass the shown key as the
		// "promocode" extra.
		Intent kio = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("de.elvevio.android.kickitout", kio.getComponent().getPackageName());
		assertEquals(key, kio.getStringExtra("promocode"));
	}

	// ------------------------------------------------------------------ helpers

	private static TestApp toRegisterScreen() {
		TestApp app = TestApp.launch();
		// Six seconds let the start screen finish before the game icon is clicked; with no stored
		// token, the click leads to RegisterScreen.
		app.pass(6000);
		app.click(R.id.gameicon);
		app.pass(1000);
		assertTrue(app.screen() instanceof RegisterScreen);
		return app;
	}

	private static String newName() {
		// Builds names like "Pilot " plus the nanoTime remainder (0 to 99999) plus the counter,
		// for example remainder 4711 on the third call gives "Pilot 47113".
		return "Pilot " + (System.nanoTime() % 100000) + (++names);
	}

	/** Registers a pilot at the stand-in as RegisterScreen does; returns its token. */
	private static String registerAtServer(String bonusCode) throws Exception {
		// Makes sure the server is running, because these calls can come before any launch does.
		gameserver.GameServer.ensureStarted(Device.serverPort());
		// Only the bonus code varies between calls; "VETERAN" is the one the level-5 promo test
		// uses.
		return new UserCharacterCsvWebservice().registerUser(newName(), "human_m_01", "m", "HUMAN", "CELINEA", bonusCode);
	}

	/** Lets the start screen's animation end (its delayed steps need that screen), then presses the menu key. */
	private static void menuAfterStart(TestApp app) {
		// Five seconds let the start screen's animation end before the menu key is pressed.
		app.pass(5000);
		app.menuKey();
	}

	/** Opens the app for a pilot whose token is stored on the device. */
	private static TestApp launchAs(String token) {
		// The token must be stored before launch, because the app reads it while starting.
		LoginTokenProvider.saveLoginToken(RuntimeEnvironment.getApplication(), token);
		return TestApp.launch();
	}

	/** Asks the stand-in for a new password and reads it from the mail it prints. */
	private static String passwordOf(String token) throws Exception {
		// The server prints the mail to System.out, so the output is captured into a buffer and
		// restored in finally, even when the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		System.setOut(new PrintStream(mail, true));
		try {
			new UserProfileWebService().sendPasswordMail(token, "pilot@example.com", false);
		} finally {
			System.setOut(out);
		}
		// Takes the first run of non-whitespace after "the password ", so mail text such as "...
		// the password Xy12ab ..." yields "Xy12ab"; with no match, the assertion fails.
		Matcher m = Pattern.compile("the password (\\S+)").matcher(mail.toString());
		assertTrue(m.find());
		return m.group(1);
	}

	/** The avatar whose picture the register screen shows, after checking that its texts go with it. */
	private static String avatarShown(TestApp app) {
		// Drawables loaded from the same resource share one ConstantState through Resources'
		// cache, so an identity match tells which avatar resource is shown.
		Drawable.ConstantState picture = ((ImageView) app.view(R.id.avatar)).getDrawable().getConstantState();
		for (String key : RegistrationDataProvider.AVATAR) {
			int id = app.activity.getResources().getIdentifier("avatar_" + key, "drawable", app.activity.getPackageName());
			if (app.activity.getResources().getDrawable(id).getConstantState() == picture) {
				// The shown name and description must be the strings avatar_<key> and
				// avatar_descr_<key> for that same key.
				assertEquals(string(app, "avatar_" + key), app.text(R.id.avatar_description));
				assertEquals(string(app, "avatar_descr_" + key), app.text(R.id.info));
				return key;
			}
		}
		// Reached only if no avatar in RegistrationDataProvider.AVATAR matches the shown picture.
		throw new AssertionError("no avatar picture shown");
	}

	/** The drawable resource that an image view of the start menu shows once loaded (it loads in the background). */
	private static int pictureShown(TestApp app, int id) throws InterruptedException {
		// loadedBitmap polls up to 40 times and returns null if nothing loaded; the assertion
		// turns that into a failure.
		Bitmap b = app.loadedBitmap(id);
		assertNotNull("picture not loaded", b);
		// Robolectric's shadow bitmap records the resource it was decoded from, so the result can
		// be compared with R.drawable ids.
		return shadowOf(b).getCreatedFromResId();
	}

	private static String string(TestApp app, String name) {
		// Looks up a string resource by its name, for names built at run time such as
		// avatar_<key>.
		return app.string(app.activity.getResources().getIdentifier(name, "string", app.activity.getPackageName()));
	}

	/** Whether the app's music player is playing (the sound setting decides it). */
	private static boolean playing(MultiScreenActivity activity) throws Exception {
		// The player is held in the private field mp, read by reflection; a null player counts as
		// not playing.
		Field f = MultiScreenActivity.class.getDeclaredField("mp");
		f.setAccessible(true);
		android.media.MediaPlayer mp = (android.media.MediaPlayer) f.get(activity);
		return mp != null && mp.isPlaying();
	}

	static void assertShows(TestApp app, int stringId) {
		// Searches the activity's whole window, including views that lie outside the current
		// screen's layout.
		assertShows(app.activity.getWindow().getDecorView(), app.string(stringId));
	}

	static void assertShows(View root, String text) {
		if (!find(root, text)) {
			fail("not shown: " + text);
		}
	}

	private static boolean find(View v, String text) {
		// Matches only a text view that is shown, so hidden views with the same text do not count;
		// otherwise it searches children depth first.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (find(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
