/*
 * Base activity that creates a game engine bound to itself and fetches the TutorialManager
 * instance when created. It routes the menu key to the start menu.
 */
package de.elvevio.android.trigalaxy1;

import android.os.Bundle;
import android.view.KeyEvent;

import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.screen.StartMenuScreen;
import de.elvevio.android.trigalaxy1.tools.TutorialManager;

public class BaseTrigalaxyActivity extends MultiScreenActivity {

	private TrigalaxyGameEngine gameEngine;
	private TutorialManager tutorialManager;

	public TrigalaxyGameEngine getGameEngine() {
		return gameEngine;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameEngine = new TrigalaxyGameEngine(this);

		tutorialManager = TutorialManager.getInstance(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {
			// The menu key replaces the current screen with a new start menu screen and consumes
			// the event. Every other key is passed on to MultiScreenActivity.
			screen = Screen.instantiateScreen(this, StartMenuScreen.class.getName());
			return true;
		}
		default: {
			return super.onKeyDown(keyCode, event);
		}
		}

	}

	public TutorialManager getTutorialManager() {
		return tutorialManager;
	}

	public void setTutorialManager(TutorialManager pTutorialManager) {
		tutorialManager = pTutorialManager;
	}

}
