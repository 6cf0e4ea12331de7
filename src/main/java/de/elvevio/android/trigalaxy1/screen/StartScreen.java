/*
 * Shows the splash screen: on construction it asks the server in the background for the minimum
 * client version, then on the handler's thread either switches to an error or update screen or
 * binds taps on the icon and logo to the next screen and plays the intro animation. The target
 * depends on whether a valid login token is stored, on the hyperspace target and on whether
 * chapter 1 was entered. With a token it also refreshes character and inventory in the background,
 * which may rebind both views later. The intro sound loops from construction until the screen
 * vanishes, and any click stops the enter sound.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.view.View;
import android.view.animation.Animation;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.SimpleAnimationListener;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.UserProfileWebService;

public class StartScreen extends Screen implements View.OnClickListener {

	/** Asked in the background; null when the server could not be reached. */
	private Integer minRequiredVersion;

	public StartScreen(MultiScreenActivity activity) {
		super(activity);

		setup(R.layout.start);

		// The background task asks the server, then posts back to the handler, so updateUI always
		// runs on the handler's thread, as its contract requires.
		executeInBackground(new Runnable() {
			public void run() {
				updateAsync();
			}
		});

		// The looping intro keeps playing until onVanish stops it.
		if (isSoundOn())
			activity.loopSound(R.raw.trigalaxy_intro_1);
	}

	protected void updateAsync() {
		UserProfileWebService upws = new UserProfileWebService();
		try {
			// A ConnectivityException leaves the field null, which updateUI treats as no
			// connection; the field is written on the background thread and read by updateUI after
			// the post below.
			minRequiredVersion = upws.minClientVersion();
		} catch (ConnectivityException ce) {
			minRequiredVersion = null;
		}
		handler.post(new Runnable() {
			public void run() {
				updateUI();
			}

		});
	}

	@Override
	/**
	 * MUST be run on UI thread!
	 */
	protected void updateUI() {
		super.updateUI();

		// The null check must come before the version compare, because comparing a null Integer
		// with an int unboxes it and throws a NullPointerException.
		if (minRequiredVersion == null) {
			instantiateScreen(NoConnectivityScreen.class);
			return;
		}

		// For example, a required version of 12 against an installed code of 11 leads to the
		// update screen, while 11 against 11 goes on.
		if (minRequiredVersion > TrigalaxyApplication.getInstance()
				.getClientVersionCode()) {
			instantiateScreen(ForceUpdateScreen.class);
			return;
		}

		if (LoginTokenProvider.isValid(activity)) {
			startWaitDialogCountdown();
			// If the character refresh fails, the stored login token is cleared and both views are
			// rebound to IntroScreen on the handler's thread, after the bindings made below.
			executeInBackground(new Runnable() {
				public void run() {
					UserCharacterHolder.startStoryQuestIfNotYetStarted(activity);
					if (!UserCharacterHolder.update()) {
						LoginTokenProvider.saveLoginToken(activity, "");
						handler.post(new Runnable() {
							public void run() {
								bindClickToScreenWithFade(R.id.gameicon,
										IntroScreen.class);
								bindClickToScreenWithFade(R.id.gamelogo,
										IntroScreen.class);
							}
						});
					} else {
						InventoryHolder.update();
					}
					cancelWaitDialogCountdown();
				}
			});

			// A positive hyperspace target takes precedence over chapter progress.
			if (NavigationSystem.getHyperspaceTarget() > 0) {
				bindClickToScreenWithFade(R.id.gameicon,
						HyperspaceScreen.class);
				bindClickToScreenWithFade(R.id.gamelogo,
						HyperspaceScreen.class);
			} else {
				if (didEnterChapter(1)) {
					bindClickToScreenWithFade(R.id.gameicon,
							StartMenuScreen.class);
					bindClickToScreenWithFade(R.id.gamelogo,
							StartMenuScreen.class);
				} else {
					bindClickToScreenWithFade(R.id.gameicon,
							ChapterScreen.class);
					bindClickToScreenWithFade(R.id.gamelogo,
							ChapterScreen.class);
					// Chapter 1 is recorded as entered as soon as the tap is bound, before the
					// user has tapped anything.
					notifyEnteredChapter(1);
				}
			}
		} else {
			// Without a valid token both views lead to registration and no background refresh
			// starts.
			bindClickToScreenWithFade(R.id.gameicon, RegisterScreen.class);
			bindClickToScreenWithFade(R.id.gamelogo, RegisterScreen.class);
		}

		// Both early returns above skip the animation, so it only runs once taps have been bound.
		startAnimation();
	}

	/**
	 * Hides the three title views, then starts four avatar animations at 600, 1600, 2300 and 2800
	 * ms; at 3200 ms, after the last avatar has started, it spins the icon in, and when that ends
	 * it shows the icon and fades in the logo and slogan.
	 */
	private void startAnimation() {

		hideView(R.id.gameicon);
		hideView(R.id.gamelogo);
		hideView(R.id.gameslogan);
		fillTextView(R.id.gameslogan, getString(R.string.chapter_title));
		activity.findViewById(R.id.gamelogo).setVisibility(View.INVISIBLE);
		startUpscaleAnimation(R.id.avatar1, 600);
		startUpscaleAnimation(R.id.avatar2, 1600);
		startUpscaleAnimation(R.id.avatar3, 2300);
		startUpscaleAnimation(R.id.avatar4, 2800);

		handler.postDelayed(new Runnable() {
			public void run() {
				Animation a = activity.startAnimation(R.id.gameicon,
						R.anim.rotate_and_fade_in);
				a.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						activity.showView(R.id.gameicon);
						activity.startAnimationThenShow(R.id.gamelogo,
								R.anim.fade_in_slow);
						activity.startAnimationThenShow(R.id.gameslogan,
								R.anim.fade_in_slow);
					}

					@Override
					public void onAnimationStart(Animation animation) {
						super.onAnimationStart(animation);
						if (isSoundOn())
							activity.startSound(R.raw.trigalaxy_enter_1);
					}

				});

			}

		}, 3200);
	}

	/**
	 * Runs the upscale fade-out on the view after delay milliseconds and hides the view when it
	 * ends, so the avatar stays hidden once the fade-out is over.
	 */
	private void startUpscaleAnimation(final int id, int delay) {
		handler.postDelayed(new Runnable() {
			public void run() {

				Animation a = activity.startAnimation(id,
						R.anim.upscale_fade_out);
				a.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						hideView(id);
					}
				});

			}

		}, delay);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any tap stops the enter sound that the icon animation started.
		activity.stopSound(R.raw.trigalaxy_enter_1);
	}

	@Override
	protected void onVanish() {
		super.onVanish();
		activity.stopSound(R.raw.trigalaxy_intro_1);
	}
}
