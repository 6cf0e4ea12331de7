/*
 * Holds a talent definition in a string map, with no typed getters. The static
 * findSerializationKeys lets callers get the field names without an instance, and
 * getSerializationKeys returns the same list as a new array.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

public class Talent extends MapStoredEntity implements CsvDeserializable {

	public Talent(final Map<String, String> parameters) {
		super(parameters);
	}

	public static String[] findSerializationKeys() {

		final String[] keys = { "id", "key", "name", "description", "maxLevel",
				"minPointDependency" };
		return keys;
	}
	
	@Override
	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

}
