/*
 * Sets the view passed to the constructor to VISIBLE each time the animation it listens to ends.
 */
package de.elvevio.android.trigalaxy1;

import android.view.View;
import android.view.animation.Animation;

public class ShowAfterEndAnimationListener extends SimpleAnimationListener {

	private View view;

	public ShowAfterEndAnimationListener(View view) {
		this.view=view;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.VISIBLE);
	}

}
