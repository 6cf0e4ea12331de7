/*
 * Handles account requests made before a character exists: registering, logging in, mailing a
 * password and asking for the minimum client version. Each call waits up to one minute and strips
 * every "|" from the reply before using it. Registration goes to "ucr.sc", the rest to "up.sc".
 */
package de.elvevio.android.trigalaxy1.webservice;

import android.os.Build;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registration before a user can even create a character (once this is done,
 * usage of {@link UserCharacterCsvWebservice} can start)
 * 
 * 
 */
public class UserProfileWebService extends BaseCsvWebservice {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	private CsvDeserializer deserializer = new CsvDeserializer('|');

	/**
	 * Register a new user.
	 * 
	 * @param nickname
	 * @param avatar
	 * @param gender
	 * @param race
	 * @param faction
	 * @param bonusCode
	 *            may be null
	 * @return loginToken of the newly registered user
	 * @throws ConnectivityException
	 */
	public String registerUser(String nickname, String avatar, String gender, String race, String faction, String bonusCode) throws ConnectivityException {
		// A plain map is used because no login token exists yet; bonusCode is put even when null.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("name", nickname);
		parameterMap.put("avatarType", avatar);
		parameterMap.put("gender", gender);
		parameterMap.put("race", race);
		parameterMap.put("faction", faction);
		parameterMap.put("device", Build.MODEL);
		parameterMap.put("lang", TrigalaxyApplication.getInstance().getContext().getResources().getConfiguration().locale.getLanguage());
		parameterMap.put("bonuscode", bonusCode);
		parameterMap.put("live", "1");
		String res = client.callSingleResultWithTimeout("ucr.sc", "registerUser", parameterMap, 60000 /* = 1min */);
		return res.replace("|", "");
	}


	public String login(String nickname, String password) throws ConnectivityException {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("username", nickname);
		parameterMap.put("password", password);
		// Returns the server's reply with every "|" removed; no error prefix is checked here, so
		// the caller must read it.
		String res = client.callSingleResultWithTimeout("up.sc", "login", parameterMap, 60000 /* = 1min */);
		return res.replace("|", "");
	}

	public boolean sendPasswordMail(String loginToken, String email, boolean storeMail) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("email", email);
		// storeMail is sent as the text "true" or "false".
		parameterMap.put("storeMail", String.valueOf(storeMail));
		String res = client.callSingleResultWithTimeout("up.sc", "sendPasswordMail", parameterMap, 60000 /* = 1min */);
		res = res.replace("|", "");
		
		// Success is the default; only a reply that starts with "error", in any case, after
		// stripping makes it false.
		boolean success = true;
		if (StringUtils.startsWithIgnoreCase(res, "error")) {
			log.error("Send PasswordMail failed! Server responded with {}", res);
			success = false;
		}
		return success;
	}
	
	public int minClientVersion() throws ConnectivityException {
		// No login token or other parameter is sent, so this can run before login; a reply like
		// "12|" becomes "12" and is converted by CommonUtil.getAsInt.
		Map<String, String> parameterMap = new HashMap<String, String>();
		String res = client.callSingleResultWithTimeout("up.sc", "minClientVersion", parameterMap, 60000 /* = 1min */);
		res = res.replace("|", "");

		return CommonUtil.getAsInt(res);
	}
	
}
