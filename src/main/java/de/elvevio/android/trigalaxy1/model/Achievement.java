/*
 * Achievement entity backed by a string map, exposing id and level with defaults and the key list
 * used for CSV deserialization.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

/**
 * Achievement entity class
 */
public class Achievement extends MapStoredEntity implements CsvDeserializable {

	public Achievement(Map<String, String> map) {
		super(map);
	}

	public int getId() {
		return getIntDefault("id",0);
	}
	
	/**
	 * Defaults to 1, unlike the id, which defaults to 0.
	 */
	public int getLevel() {
		return getIntDefault("level",1);
	}

	public static String[] findSerializationKeys() {
		return new String[] { "id", "key", "level", "levelKey", "requiredActionAmount", "description", };
	}

	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}
}
