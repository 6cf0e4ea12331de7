/*
 * Runnable that writes one fixed countdown number into a text view, ignoring any exception the
 * view throws.
 */
package de.elvevio.android.trigalaxy1;

import android.widget.TextView;

public class DisplayCountdownRunnable implements Runnable {
	private int i;
	private TextView tv;

	public DisplayCountdownRunnable(int i, TextView tv) {
		this.i = i;
		this.tv = tv;
	}
	
	@Override
	public void run() {
		try {
			tv.setText(Integer.toString(i));
		} catch (Exception e) {
			// ignored to avoid crashes in the UI
		}
	}
};
