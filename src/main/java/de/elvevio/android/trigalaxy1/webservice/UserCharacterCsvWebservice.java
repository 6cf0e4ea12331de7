/*
 * Sends character-level requests for a logged-in user: fetching the character, its events, talents
 * and items, starting the story quest, dropping items and reducing cash, mostly through the
 * "ucr.sc" service. Each call starts from the login-token parameters, adds its own values and
 * parses the reply with this class's own deserializer, into one model object or one per reply
 * line. Write operations count a reply starting with "ok", in any case, as success. Both
 * registration methods need no token, send the device model and UI language, and wait up to one
 * minute.
 */
package de.elvevio.android.trigalaxy1.webservice;

import android.os.Build;
import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.model.Event;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.TalentUserStatus;
import de.elvevio.android.trigalaxy1.model.UserCharacter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Webservice-interaction for everything concerning {@link UserCharacter} and
 * {@link User}
 * 
 * 
 */
public class UserCharacterCsvWebservice extends BaseCsvWebservice {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Declaring this field hides the inherited deserializer, so every deserialize call in this
	 * class uses this '|'-configured instance.
	 */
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
	@Deprecated
	public String register(String nickname, String avatar, String gender, String race, String faction, String bonusCode) throws ConnectivityException {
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
		String res = client.callSingleResultWithTimeout("ucr.sc", "register", parameterMap, 60000 /* = 1min */);
		// Strips every "|" so only the token text is returned, e.g. "abc|" becomes "abc"; a null
		// reply throws NullPointerException here.
		return res.replace("|", "");
	}


	/**
	 * Same request as register except for the "registerUser" action name.
	 */
	@Deprecated
	public String registerUser(String nickname, String avatar, String gender, String race, String faction, String bonusCode) throws ConnectivityException {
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

	/**
	 * The reply is ignored, so only a ConnectivityException tells the caller that something went
	 * wrong.
	 */
	public void startStoryQuest(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		client.callSingleResult("ucr.sc", "startStoryQuest", parameterMap);
	}

	public UserCharacter getUser(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);

		// Besides the token, this request also carries the device model.
		parameterMap.put("device", Build.MODEL);
		String res = client.callSingleResult("csv", "user", parameterMap);
		// The deserializer is given an empty UserCharacter as a template instead of a key list,
		// and the result is wrapped in a second UserCharacter.
		return new UserCharacter(deserializer.deserialize(res, new UserCharacter(null)));
	}

	/**
	 * pull all new events of the user
	 * 
	 * @throws ConnectivityException
	 */
	public List<Event> pullEvents(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);

		// Each reply line becomes one Event in reply order; an empty reply yields an empty list.
		List<String> res = client.callMultiResult("ucr.sc", "events", parameterMap);
		List<Event> list = new ArrayList<Event>();
		for (String s : res) {
			list.add(new Event(deserializer.deserialize(s, new Event(null))));
		}
		return list;
	}

	/**
	 * Requests the same "talent.sc" csv data as TalentCsvWebservice.findTalentUserStatusForUser,
	 * but parses it with this class's deserializer and an empty TalentUserStatus as the template.
	 */
	public List<TalentUserStatus> getUserTalents(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);

		List<String> res = client.callMultiResult("talent.sc", "csv", parameterMap);
		List<TalentUserStatus> list = new ArrayList<TalentUserStatus>();
		for (String s : res) {
			list.add(new TalentUserStatus(deserializer.deserialize(s, new TalentUserStatus(null))));
		}
		return list;
	}

	public List<Item> findItemsOfUser(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		List<Item> items = new ArrayList<Item>();

		List<String> res = client.callMultiResult("ucr.sc", "items", parameterMap);
		for (String line : res) {
			// Each line is parsed against Item's static key list, unlike the shop path, which
			// builds items from offers.
			Item item = new Item(deserializer.deserialize(line, Item.findSerializationKeys()));
			items.add(item);
		}
		return items;
	}

	/**
	 * drops one piece of an item
	 * 
	 * @param item
	 * @return true if dropped successfully
	 */
	public boolean dropItem(String loginToken, Item item) throws ConnectivityException {
		return dropItem(loginToken, item, 1);
	}

	/**
	 * drops an item
	 * 
	 * @param item
	 * @param amount
	 * @return true if dropped successfully
	 */
	public boolean dropItem(String loginToken, Item item, int amount) throws ConnectivityException {
		boolean dropped = false;
		// An item without an id, or with id 0, is never sent and the method returns false.
		if (item.getIntDefault("id", 0) != 0) {
			Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
			parameterMap.put("amount", String.valueOf(amount));

			parameterMap.put("item", item.get("id"));
			String res = client.callSingleResult("ucr.sc", "dropItem", parameterMap);
			log.debug("ws result: {}", res);

			// Only a reply starting with "ok", in any case, counts; a null reply or any other text
			// is logged and returns false.
			if (StringUtils.startsWithIgnoreCase(res, "ok")) {
				dropped = true;
			} else {
				Log.d("TriGalaxy", "could not drop item " + item);
			}
		}
		return dropped;
	}

	/**
	 * reduces the cash of the user
	 * 
	 * @param amount
	 * @return true if cash was reduced successfully, false otherwise
	 */
	public boolean reduceCash(String loginToken, int amount) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("amount", String.valueOf(amount));
		// The amount is sent unchecked; success again requires a reply starting with "ok",
		// ignoring case, so a null reply counts as failure.
		String res = client.callSingleResult("ucr.sc", "reduceCash", parameterMap);
		log.debug("ws result for reduceCash: {}", res);
		boolean success;
		if (StringUtils.startsWithIgnoreCase(res, "ok"))
			success = true;
		else {
			log.debug("Unable to reduce cash. Check server-logs for details!");
			success = false;
		}
		return success;
	}
}
