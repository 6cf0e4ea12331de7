package de.elvevio.android.trigalaxy1.ui;

/**
 * One drawable of a composed picture; only active layers are drawn.
 */
public class Layer {

	private int resId;

	private boolean active;

	public Layer(int resId, boolean active) {
		this.resId = resId;
		this.active = active;
	}

	public int getResId() {
		return resId;
	}

	public boolean isActive() {
		return active;
	}
}
