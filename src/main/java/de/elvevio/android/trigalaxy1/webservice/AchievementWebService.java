/*
 * Loads achievement lists for a logged-in user from the "acm.sc" endpoint. Each returned
 * pipe-separated line is turned into a model object using this class's own CsvDeserializer and the
 * model's serialization keys. Each method builds a token-only parameter map, makes one or two
 * multi-line calls, and maps the lines in the order they arrive.
 */
package de.elvevio.android.trigalaxy1.webservice;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.Achievement;
import de.elvevio.android.trigalaxy1.model.UserAchievement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AchievementWebService extends BaseCsvWebservice {
	
	/**
	 * This field hides the inherited field of the same name, so the methods in this class use this
	 * instance.
	 */
	private CsvDeserializer deserializer = new CsvDeserializer('|');

	/**
	 * Returns the achievements the user has earned, followed by those not yet earned.
	 */
	public List<Achievement> findAchievements(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		List<Achievement> achievements = new ArrayList<Achievement>();
		// Earned achievements are requested first, so they come before the not-yet-earned ones in
		// the returned list.
		List<String> result = client.callMultiResult("acm.sc", "achievementsOfUser", parameterMap);
		for (String line : result) {
			Map<String, String> acmMap = deserializer.deserialize(line, Achievement.findSerializationKeys());
			Achievement acm = new Achievement(acmMap);			
			achievements.add(acm);		
		}	
		
		// Reuses the same parameter map. If this second call throws, the earned achievements
		// already parsed are lost along with it.
		List<String> result2 = client.callMultiResult("acm.sc", "achievementsNotYetEarned", parameterMap);
		for (String line : result2) {
			Map<String, String> acmMap = deserializer.deserialize(line, Achievement.findSerializationKeys());
			Achievement acm = new Achievement(acmMap);			
			achievements.add(acm);		
		}	
		return achievements;
	}

	public List<UserAchievement> findAchievementsOfUser(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		List<UserAchievement> userAchievements = new ArrayList<UserAchievement>();
		// Calls the "csv" function rather than "achievementsOfUser", and keys each line with
		// UserAchievement's keys.
		List<String> result = client.callMultiResult("acm.sc", "csv", parameterMap);
		for (String line : result) {
			Map<String, String> acmMap = deserializer.deserialize(line, UserAchievement.findSerializationKeys());
			UserAchievement uacm = new UserAchievement(acmMap);			
			userAchievements.add(uacm);		
		}	
		return userAchievements;
	}

}
