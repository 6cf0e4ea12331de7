/*
 * Holds a star system's id, name, class, 3D coordinates, 2D map position and flags. It is filled
 * either from a local database cursor or from a deserialized string map. getAsContentValues writes
 * the same columns the cursor constructor reads, except lastvisit. It stores rating under "fame"
 * and mainSystem as 1 or 0, and the cursor constructor reads any value above zero as true. Only
 * the 2D coordinates can be changed after construction.
 */
package de.elvevio.android.trigalaxy1.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class Star implements CsvDeserializable {

	private int id;
	private String name;
	private String classification;
	/**
	 * Holds x, y and z once set. It stays null when the map constructor gets null.
	 */
	private double[] coord;
	/**
	 * Milliseconds, compared with System.currentTimeMillis in getLastVisitSeconds. Only the cursor
	 * constructor sets it.
	 */
	private long lastvisit = 0;
	/**
	 * Defaults to 1. Only the cursor constructor overrides it, from the "fame" column.
	 */
	private int rating = 1;
	protected int sector;
	protected int interestRating;
	protected boolean showInNavi;
	protected boolean mainSystem;
	protected int xCoordinate2D;
	protected int yCoordinate2D;

	public Star() {
		super();
	}

	/**
	 * Expects a cursor positioned on a row with every column read here. showInNavi has no column,
	 * so it stays false.
	 */
	public Star(final Cursor cur) {
		super();
		this.id = cur.getInt(cur.getColumnIndex("id"));
		this.name = cur.getString(cur.getColumnIndex("name"));
		this.classification = cur.getString(cur
				.getColumnIndex("classification"));
		final double x = cur.getDouble(cur.getColumnIndex("x"));
		final double y = cur.getDouble(cur.getColumnIndex("y"));
		final double z = cur.getDouble(cur.getColumnIndex("z"));
		this.lastvisit = cur.getLong(cur.getColumnIndex("lastvisit"));
		this.rating = cur.getInt(cur.getColumnIndex("fame"));
		this.coord = new double[] { x, y, z };
		this.sector = cur.getInt(cur.getColumnIndex("sector"));
		this.interestRating = cur.getInt(cur.getColumnIndex("interestRating"));
		this.mainSystem = cur.getInt(cur.getColumnIndex("mainSystem")) > 0;
		this.xCoordinate2D = cur.getInt(cur.getColumnIndex("xCoordinate2D"));
		this.yCoordinate2D = cur.getInt(cur.getColumnIndex("yCoordinate2D"));

	}

	/**
	 * With null parameters every field keeps its default: id 0, rating 1, coord null. Otherwise
	 * "id" and "coord" must be present and numeric, because Integer.valueOf and the coordinate
	 * parsing throw on bad input.
	 */
	public Star(Map<String, String> parameters) {
		super();
		if (parameters != null) {
			this.id = Integer.valueOf(parameters.get("id"));
			this.name = parameters.get("name");
			this.classification = parameters.get("classification");
			// Removing the brackets turns "[1.5;-2;0]" into "1.5;-2;0", which the splitter yields
			// as 1.5, -2.0 and 0.0.
			final String coordString = parameters.get("coord").replace("[", "")
					.replace("]", "");

			// coord is sent as "[x;y;z]"
			final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
			splitter.setString(coordString);

			final double x = Double.valueOf(splitter.next());
			final double y = Double.valueOf(splitter.next());
			final double z = Double.valueOf(splitter.next());

			this.coord = new double[] { x, y, z };
			this.sector = CommonUtil.getAsInt(parameters.get("sector"));

			this.interestRating = CommonUtil.getAsInt(parameters
					.get("interestRating"));
			this.showInNavi = CommonUtil.getAsBoolean(parameters
					.get("showInNavi"));
			this.mainSystem = CommonUtil.getAsBoolean(parameters
					.get("mainSystem"));
			this.xCoordinate2D = CommonUtil.getAsInt(parameters
					.get("xCoordinate2D"));
			this.yCoordinate2D = CommonUtil.getAsInt(parameters
					.get("yCoordinate2D"));
		}
	}

	/**
	 * Builds a placeholder with id 42 at the origin through the map constructor. Keys it leaves
	 * out reach CommonUtil as null.
	 */
	public static Star createDummy() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("name", "current star");
		data.put("classification", "G");
		data.put("id", "42");
		data.put("coord", "[0;0;0]");
		return new Star(data);
	}
	
	@Override
	public String[] getSerializationKeys() {
		final String[] keys = { "id", "name", "classification", "coord",
				"rating", "sector", "interestRating", "showInNavi",
				"mainSystem", "xCoordinate2D", "yCoordinate2D" };
		return keys;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getClassification() {
		return classification;
	}

	@Override
	public String toString() {
		return "" + getId() + "=" + getName() + "@" + coord[0] + "," + coord[1]
				+ "," + coord[2];

	}

	public double[] getCoord() {
		return coord;
	}

	/**
	 * coord must be non-null here. lastvisit and showInNavi are not written.
	 */
	public ContentValues getAsContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("classification", classification);
		values.put("x", coord[0]);
		values.put("y", coord[1]);
		values.put("z", coord[2]);
		values.put("fame", getRating());

		values.put("sector", sector);
		values.put("interestRating", interestRating);
		values.put("mainSystem", mainSystem ? 1 : 0);
		values.put("xCoordinate2D", xCoordinate2D);
		values.put("yCoordinate2D", yCoordinate2D);

		return values;
	}

	public int getRating() {
		return rating;
	}

	public boolean isHidden() {
		// A classification of "?" marks the star hidden; null does not.
		return "?".equals(getClassification());
	}

	public long getLastvisit() {
		return lastvisit;
	}

	public int getLastVisitSeconds() {
		// Adding 500 before the integer division rounds to the nearest second: 2499 ms gives 2,
		// and 2500 gives 3.
		return (int) ((System.currentTimeMillis() - lastvisit + 500) / 1000);
	}

	public int getSector() {
		return sector;
	}

	public int getInterestRating() {
		return interestRating;
	}

	public boolean isShowInNavi() {
		return showInNavi;
	}

	public boolean isMainSystem() {
		return mainSystem;
	}

	public int getxCoordinate2D() {
		return xCoordinate2D;
	}

	public int getyCoordinate2D() {
		return yCoordinate2D;
	}

	public void setxCoordinate2D(final int xCoordinate2D) {
		this.xCoordinate2D = xCoordinate2D;
	}

	public void setyCoordinate2D(final int yCoordinate2D) {
		this.yCoordinate2D = yCoordinate2D;
	}

}
