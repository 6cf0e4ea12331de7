/*
 * Entity for a celestial body, built either from a string map or from a database cursor row. It
 * offers typed accessors and type checks, converts back to ContentValues for storage, and orders
 * bodies by orbital ID. The cursor constructor copies a fixed set of columns into the map and also
 * reads lastupdate, which stays 0 for instances built from a map.
 */
package de.elvevio.android.trigalaxy1.model;

import android.content.ContentValues;
import android.database.Cursor;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class CelestialBody extends MapStoredEntity implements CsvDeserializable, Comparable<CelestialBody> {

	/**
	 * Set only by the cursor constructor; it is in neither the serialization keys nor the
	 * ContentValues.
	 */
	private long lastUpdate = 0;

	public CelestialBody(Cursor cur) {
		super(cursorToMap(cur));
		lastUpdate = CommonUtil.getAsLong(getLenientStringFromCursor(cur, "lastupdate"));

	}

	public CelestialBody(Map<String, String> map) {
		super(map);
	}

	/**
	 * Columns missing from the cursor are stored in the map as null values.
	 */
	private static Map<String, String> cursorToMap(Cursor cur) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", getLenientStringFromCursor(cur, "id"));
		map.put("starId", getLenientStringFromCursor(cur, "starId"));
		map.put("orbitalId", getLenientStringFromCursor(cur, "orbitalId"));
		map.put("type", getLenientStringFromCursor(cur, "type"));
		map.put("subtype", getLenientStringFromCursor(cur, "subtype"));
		map.put("name", getLenientStringFromCursor(cur, "name"));
		map.put("look", getLenientStringFromCursor(cur, "look"));

		map.put("influence", getLenientStringFromCursor(cur, "influence"));
		map.put("opt", getLenientStringFromCursor(cur, "opt"));
		map.put("quarantine", getLenientStringFromCursor(cur, "quarantine"));
		return map;
	}

	// returns null if the cursor has no such column
	private static String getLenientStringFromCursor(Cursor cur, String fieldName) {
		// getColumnIndex returns -1 for an unknown column, and this guard keeps that index from
		// being passed to getString.
		return (cur.getColumnIndex(fieldName) == -1 ? null : cur.getString(cur.getColumnIndex(fieldName)));
	}

	public String[] getSerializationKeys() {
		return new String[] { "id", "starId", "orbitalId", "type", "subtype", "name", "look", "influence", "opt", "quarantine", };
	}

	public String getName() {
		return get("name");
	}

	public String getType() {
		return get("type");
	}

	public int getStarId() {
		return getIntDefault("starId", 0);
	}

	public int getId() {
		return getIntDefault("id", 0);
	}

	public int getOrbitalId() {
		return getIntDefault("orbitalId", 0);
	}

	public int getLook() {
		return getIntDefault("look", 0);
	}

	public String getSubtype() {
		return get("subtype");
	}

	@Override
	public String toString() {
		// For example, id 12 with type STATION gives "12(STATION)".
		return "" + getId() + "(" + getType() + ")";
	}

	public boolean isWreck() {
		return "WRECK".equalsIgnoreCase(getType());
	}

	public boolean isStation() {
		return "STATION".equalsIgnoreCase(getType());
	}

	public int getOpt() {
		return getIntDefault("opt", 0);
	}

	public boolean isWormHole() {
		return "WORMHOLE".equalsIgnoreCase(getType());
	}

	public boolean isQuarantine() {
		return CommonUtil.getAsBoolean(get("quarantine"));
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * Numeric and quarantine fields go through the getters, so their defaults apply and quarantine
	 * is stored as a boolean; influence is copied as its raw string and lastupdate is not written.
	 */
	public ContentValues getAsContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", getId());
		cv.put("name", getName());
		cv.put("type", getType());
		cv.put("subtype", getSubtype());
		cv.put("starId", getStarId());
		cv.put("orbitalId", getOrbitalId());
		cv.put("look", getLook());

		cv.put("influence", get("influence"));
		cv.put("opt", getOpt());
		cv.put("quarantine", isQuarantine());
		return cv;
	}

	public boolean isAsteroid() {
		return "ASTEROID".equalsIgnoreCase(getType());
	}

	@Override
	public int compareTo(CelestialBody other) {
		// Gives ascending orbital ID order; for example, orbital IDs 3 and 5 give -2, so the first
		// body sorts before the second.
		return getOrbitalId() - other.getOrbitalId();
	}
}
