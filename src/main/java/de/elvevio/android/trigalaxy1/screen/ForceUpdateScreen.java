package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;

/**
 * Shown when the server requires a newer client than this one.
 */
public class ForceUpdateScreen extends Screen {

	public ForceUpdateScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.force_update);
	}

}
