package de.elvevio.android.trigalaxy1.model;

import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * An entity whose fields are kept as strings in a map, keyed like the columns of its server line.
 * A null map gives an empty entity (used where only the serialization keys are wanted).
 */
public abstract class MapStoredEntity {

	private Map<String, String> map;

	public MapStoredEntity(Map<String, String> map) {
		this.map = map != null ? map : new HashMap<String, String>();
	}

	public String get(String key) {
		return map.get(key);
	}

	public void put(String key, String value) {
		map.put(key, value);
	}

	public int getIntDefault(String key, int defaultValue) {
		return CommonUtil.getAsInt(get(key), defaultValue);
	}

	public long getLongDefault(String key, long defaultValue) {
		return CommonUtil.getAsLong(get(key), defaultValue);
	}
}
