/*
 * Shows the no_connectivity layout; it sets no back target and binds no clicks.
 */
package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;

/**
 * When the connection cannot be established...
 * 
 */
public class NoConnectivityScreen extends Screen {

	public NoConnectivityScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.no_connectivity);
	}


}
