/*
 * Registration form where the player enters a nickname and an optional bonus code, cycles through
 * avatars and must tap accept before the register button does anything. Registering runs in the
 * background behind a wait dialog. The chosen avatar's index selects faction, gender and race from
 * parallel arrays in RegistrationDataProvider. A response that does not start with "error" is
 * stored as the login token and the start menu opens; otherwise the text after the first space
 * picks the error message.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.RegistrationDataProvider;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import java.util.Arrays;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class RegisterScreen extends Screen {

	UserCharacterCsvWebservice ws = new UserCharacterCsvWebservice();
	private String nickname = "";
	/**
	 * Starts on a random avatar; the arrows then step through the array from there.
	 */
	private String avatar = RegistrationDataProvider.AVATAR[new Random().nextInt(RegistrationDataProvider.AVATAR.length)];
	private String gender = "m";
	private String race = "celinea";
	private String faction = "CELINEA";
	private String bonusCode = "";
	/**
	 * Set only by the accept control and never cleared, so one tap unlocks registering for this
	 * screen.
	 */
	private boolean acceptedAgb;
	/**
	 * Letters, digits and space only; nicknameValid checks against it.
	 */
	private static final String VALID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";
	private static final int NICKNAME_MIN_LENGTH = 2;
	private static final String AGB_URL = "http://publisher.example/terms-and-privacy/";

	public RegisterScreen(MultiScreenActivity activity) {
		super(activity);
		
		setup(R.layout.register01);
		setLastScreen(null);
		final EditText et = (EditText) activity.findViewById(R.id.pilot_name);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// keep nickname in sync when the field loses focus
				if(!hasFocus)
				{
					// Only stores the value; the register click reads the field again anyway.
					nickname = et.getText().toString();
				}
			}
		});
		((TextView)activity.findViewById(R.id.textView4)).setText(Html.fromHtml(getString(R.string.accept_terms)));
		updateAvatar();		

		bindOnClickListener(R.id.register);
		bindOnClickListener(R.id.avatar_next);
		bindOnClickListener(R.id.avatar_previous);
		// The terms text is clickable and opens the terms page.
		bindOnClickListener(R.id.textView4);
		bindOnClickListener(R.id.accept_terms);
		View loginButton = activity.findViewById(R.id.loginButton);
		bindClickToScreenWithFade(loginButton, LoginScreen.class);
	}

	private void updateAvatar() {
		fillImageView(R.id.avatar, UserVisualizer.getAvatarDrawableIdentifier(avatar));
		fillTextView(R.id.info, UserVisualizer.getAvatarDescription(avatar));
		fillTextView(R.id.avatar_description, UserVisualizer.getAvatarInfo(avatar));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.accept_terms)
		{
			acceptedAgb = true;
		}
		if(v.getId() == R.id.textView4)
		{
			// show web-content of agbs
			activity.showUrl(AGB_URL);
		}
		if(v.getId() == R.id.avatar_next)
		{
			int i = Arrays.asList(RegistrationDataProvider.AVATAR).indexOf(avatar);
			i++;
			// Wraps from the last avatar back to index 0.
			if(i >= RegistrationDataProvider.AVATAR.length) i = 0;
			avatar = RegistrationDataProvider.AVATAR[i];
			updateAvatar();
		}
		if(v.getId() == R.id.avatar_previous)
		{
			int i = Arrays.asList(RegistrationDataProvider.AVATAR).indexOf(avatar);
			i--;
			// Wraps from index 0 to the last avatar.
			if(i < 0) i = RegistrationDataProvider.AVATAR.length-1;
			avatar = RegistrationDataProvider.AVATAR[i];
			updateAvatar();
		}		
		if(v.getId() == R.id.register)
		{
			// Without acceptance, a register tap does nothing.
			if(acceptedAgb)
			{
				final EditText et = (EditText) activity.findViewById(R.id.pilot_name);
				// Read again here and trimmed, so " x " becomes "x" and fails the two-character
				// minimum.
				nickname = et.getText().toString().trim();
				if(!nicknameValid(nickname))
				{	
					showInfoUsingHandler(R.string.nickname_hint, 0, 0, 0, "");
				}else{
					executeInBackgroundShowingWaitDialog(new Runnable() {
	
						@Override
						public void run() {
							try {
								
								Log.d("TriGalaxy", "trying to register... " + nickname);
								int i = Arrays.asList(RegistrationDataProvider.AVATAR).indexOf(avatar);
								// The avatar index maps into AVATAR_FACTION, AVATAR_GENDER and
								// AVATAR_RACE at the same position.
								faction = RegistrationDataProvider.AVATAR_FACTION[i];
								gender = RegistrationDataProvider.AVATAR_GENDER[i];
								race = RegistrationDataProvider.AVATAR_RACE[i];
								bonusCode = ((EditText)activity.findViewById(R.id.bonuscode)).getText().toString();
								
								String result = ws.registerUser(nickname, avatar, gender, race, faction, bonusCode);
								// E.g. "ERROR USERNAME_ALREADY_IN_USE" counts as a failure with
								// errorinfo "USERNAME_ALREADY_IN_USE"; any other text is taken as
								// the new login token.
								if(!StringUtils.startsWithIgnoreCase(result, "error"))
								{
									Log.d("TriGalaxy", "registration successful");
									
									LoginTokenProvider.saveLoginToken(activity, result);
									// The screen change is moved from the background runnable back
									// to the UI thread.
									activity.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											instantiateScreen(StartMenuScreen.class);
										}});
								}else{
									String errorinfo = StringUtils.substringAfter(result, " ");
									Log.w("TriGalaxy", "failed to register (result: "+errorinfo+")");
									if(StringUtils.equalsIgnoreCase("USERNAME_ALREADY_IN_USE", errorinfo))
									{
										showSimpleLongInfoUsingHandler(R.string.error_registration_username_occupied, 0);
									}else{
										showInfoUsingHandler(R.string.error_registration, 0, 0, 0, errorinfo);
									}
								}
							} catch (ConnectivityException e) {
								Log.w("TriGalaxy", "failed to register due to exception", e);
								showInfoUsingHandler(R.string.error_registration, 0, 0, 0, "");
							}finally{
								// Hides the progress on every outcome, including failed
								// registrations and exceptions.
								activity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										hideProgress();				
									}});
							}
						}
					});
				}
			}
			
		}
	}

	/** checks minimum length and allowed characters of a nickname */
	public static boolean nicknameValid(String n)
	{
		// Null, or fewer than two characters, fails; e.g. "Al 9" passes, while "a_b" fails on the
		// underscore.
		return (null != n && n.length() >= NICKNAME_MIN_LENGTH) ? StringUtils.containsOnly(n, VALID_CHARS) : false;
	}

}
