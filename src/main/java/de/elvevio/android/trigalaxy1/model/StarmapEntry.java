/*
 * Extends Star with phi, theta and distance read from the same map, and adds those three to the
 * serialization keys. With a non-null map all three must be present and numeric, or Float.valueOf
 * throws.
 */
package de.elvevio.android.trigalaxy1.model;

import java.util.Map;

public class StarmapEntry extends Star {

	private float phi;
	private float theta;
	private float distance;

	public StarmapEntry(Map<String, String> parameters) {
		super(parameters);
		if (parameters != null) {
			phi = Float.valueOf(parameters.get("phi"));
			theta = Float.valueOf(parameters.get("theta"));
			distance = Float.valueOf(parameters.get("distance"));
		}
	}

	@Override
	public String[] getSerializationKeys() {
		final String[] keys = { "id", "name", "classification", "coord", "phi",
				"theta", "distance", "rating", "sector", "interestRating",
				"showInNavi", "mainSystem", "xCoordinate2D", "yCoordinate2D" };
		return keys;
	}

	public float getPhi() {
		return phi;
	}

	public float getTheta() {
		return theta;
	}

	public float getDistance() {
		return distance;
	}

}
