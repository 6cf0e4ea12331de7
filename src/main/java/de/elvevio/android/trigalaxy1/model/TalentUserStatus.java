/*
 * Holds a talent together with the user's current level in it, backed by a string map. The keys
 * are Talent's plus "userLevel".
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

public class TalentUserStatus extends MapStoredEntity implements
		CsvDeserializable {

	public TalentUserStatus(final Map<String, String> parameters) {
		super(parameters);
	}

	@Override
	public String[] getSerializationKeys() {
		final String[] keys = { "id", "key", "name", "description", "maxLevel",
				"minPointDependency", "userLevel" };
		return keys;
	}

	public String getKey() {
		return get("key");
	}
	/**
	 * parseInt has no default, so a null or non-integer value throws NumberFormatException. The
	 * two getters below behave the same way.
	 */
	public int getMaxLevel(){
		return Integer.parseInt(get("maxLevel"));
	}
	public int getMinPointDependency(){
		return Integer.parseInt(get("minPointDependency"));
	}
	public int getUserLevel(){
		return Integer.parseInt(get("userLevel"));
	}

}
