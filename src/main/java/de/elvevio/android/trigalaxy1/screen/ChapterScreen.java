/*
 * Plays the chapter intro: it loops the intro music when sound is on and fades in the text and
 * image, and tapping either one fades to the start menu.
 */
package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;

public class ChapterScreen extends Screen {

	public ChapterScreen(MultiScreenActivity pActivity) {
		super(pActivity);
		setup(R.layout.chapter);
		bindOnClickListener(R.id.root);
		
		if(isSoundOn()) {
			activity.loopSound(R.raw.trigalaxy_intro_1);
		}
		activity.startAnimationThenShow(R.id.text, R.anim.fade_in_slow);
		activity.startAnimationThenShow(R.id.chapter_image, R.anim.fade_in_slow);
		
		bindClickToScreenWithFade(R.id.text, StartMenuScreen.class);
		bindClickToScreenWithFade(R.id.chapter_image, StartMenuScreen.class);
	}
	
	/**
	 * Stops the looped intro track when the screen goes away, so the music does not carry on into
	 * the next screen.
	 */
	@Override
	protected void onVanish() {
		super.onVanish();
		activity.stopSound(R.raw.trigalaxy_intro_1);
	}

}
