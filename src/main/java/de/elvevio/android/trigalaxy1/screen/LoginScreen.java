/*
 * Logs a user in. The login button reads and trims the name and password, checks the name with
 * RegisterScreen's nickname rule, and hands the web-service call to a background runner behind a
 * wait dialog. A successful result is stored as the login token, and the start menu opens on the
 * UI thread. The register button opens RegisterScreen with a fade.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.UserProfileWebService;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginScreen extends Screen {
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	private UserProfileWebService userProfileWebService = new UserProfileWebService();
	
	public LoginScreen(MultiScreenActivity a) {
		super(a);
		setup(R.layout.login);
		setLastScreen(null);
		setUp();
		bindOnClickListener(R.id.loginButton);
		
	}
	
	private void setUp() {
		Button registerButton = (Button) activity.findViewById(R.id.registerScreenButton);
		bindClickToScreenWithFade(registerButton, RegisterScreen.class);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loginButton) {
			EditText userNameField = (EditText) activity.findViewById(R.id.usernameField);
			String username = StringUtils.strip(userNameField.getText().toString());
			// An invalid name shows the nickname hint and sends no request. The password is not
			// checked before sending.
			if (!RegisterScreen.nicknameValid(username)) {
				showInfoUsingHandler(R.string.nickname_hint, 0, 0, 0, "");
			} else {
				EditText passwordField = (EditText) activity.findViewById(R.id.passwordField);
				String password = StringUtils.strip(passwordField.getText().toString());
				executeInBackgroundShowingWaitDialog(new LoginRunner(username, password));
			}
		}
	}
	
	private class LoginRunner implements Runnable {
		
		private String userName;
		private String userPassword;

		public LoginRunner(String user, String passwd) {
			this.userName = user;
			this.userPassword = passwd;
		}
		
		@Override
		public void run() {
			try {
				String loginResult = userProfileWebService.login(this.userName, this.userPassword);
				// Any reply not starting with "error" (case-insensitive) counts as the token. On
				// failure, the text after the first space is shown; for example, "error wrong
				// password" gives "wrong password".
				if (!StringUtils.startsWithIgnoreCase(loginResult, "error")) {
					log.debug("Login successfull");

					LoginTokenProvider.saveLoginToken(activity, loginResult);
					// This runner is executed in the background, so the screen change is posted to
					// the UI thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							instantiateScreen(StartMenuScreen.class);
						}
					});
				} else {
					log.warn("Failed to login: {}", loginResult);
					String errorinfo = StringUtils.substringAfter(loginResult, " ");
					showInfoUsingHandler(R.string.error_login_wrong_credentials, 0, 0, 0, errorinfo);
				}
			} catch (ConnectivityException e) {
				log.error("Login failed", e);
				showInfoUsingHandler(R.string.error_login, 0, 0, 0, "");
			} finally {
				// The progress dialog is hidden on the UI thread whether the login succeeded,
				// failed or threw.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						hideProgress();
					}
				});
			}
			
		}
		
	}
}
