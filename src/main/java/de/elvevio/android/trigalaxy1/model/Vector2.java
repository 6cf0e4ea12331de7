package de.elvevio.android.trigalaxy1.model;

/**
 * A position in a plane. Two vectors are equal when their coordinates are.
 */
public class Vector2 {

	public float x;

	public float y;

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(double x, double y) {
		this((float) x, (float) y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector2)) {
			return false;
		}
		Vector2 v = (Vector2) o;
		return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
