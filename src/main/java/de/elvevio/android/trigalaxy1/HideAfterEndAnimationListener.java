/*
 * Sets the given view INVISIBLE, which keeps its layout space, when the animation ends;
 * MultiScreenActivity.startAnimationThenHide uses it.
 */
package de.elvevio.android.trigalaxy1;

import android.view.View;
import android.view.animation.Animation;

public class HideAfterEndAnimationListener extends SimpleAnimationListener {

	private View view;

	public HideAfterEndAnimationListener(View view) {
		this.view = view;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.INVISIBLE);
	}
}
