/*
 * Records one user's progress on one achievement, backed by a string map. The record's own id and
 * the achievement id are read as ints with 0 as the default. The field names come from the static
 * findSerializationKeys.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

public class UserAchievement extends MapStoredEntity implements
		CsvDeserializable {

	public UserAchievement(Map<String, String> parameters) {
		super(parameters);
	}

	public static String[] findSerializationKeys() {
		final String[] keys = { "id", "userId", "achievementId",
				"currentActionCount", "complete" };
		return keys;
	}

	@Override
	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

	public int getId() {
		return getIntDefault("id", 0);
	}

	public int getAchievementId() {
		return getIntDefault("achievementId", 0);
	}

}
