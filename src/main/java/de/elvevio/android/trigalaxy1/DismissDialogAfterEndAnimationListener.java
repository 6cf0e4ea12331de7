/*
 * Animation listener that dismisses its dialog only once the animation ends, so the dialog stays
 * visible while animating.
 */
package de.elvevio.android.trigalaxy1;

import android.app.Dialog;
import android.view.animation.Animation;

public class DismissDialogAfterEndAnimationListener extends
		SimpleAnimationListener {
	private Dialog dialog;
	
	public DismissDialogAfterEndAnimationListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		dialog.dismiss();
	}
}
