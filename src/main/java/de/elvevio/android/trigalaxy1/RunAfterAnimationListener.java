/*
 * Runs the Runnable passed to the constructor each time the animation it listens to ends.
 */
package de.elvevio.android.trigalaxy1;

import android.view.animation.Animation;

public class RunAfterAnimationListener extends SimpleAnimationListener{

	private Runnable runnable;

	public RunAfterAnimationListener(Runnable runnable){
		this.runnable=runnable;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		runnable.run();
	}
	
}
