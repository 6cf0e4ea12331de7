/*
 * Plays the intro as a tap-driven slideshow. The intro sound loops while each tap on the root view
 * fades the text out, swaps in the next string and sometimes a portrait, and fades it back in.
 * _actualTextNumber tracks which text is shown, and _animationIsRunning keeps taps from
 * overlapping a fade. Once the last text is reached, the root view is bound to open RegisterScreen
 * with a fade, and onVanish stops the sound.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.SimpleAnimationListener;

public class IntroScreen extends Screen {

	/**
	 * Starts at 1 for the text the layout shows first. ChooseText raises it before picking, so
	 * successive taps take it from 2 up to 10.
	 */
	private int _actualTextNumber = 1;
	private Boolean _allTextsShown = false;
	private Boolean _animationIsRunning = false;
	
	public IntroScreen(MultiScreenActivity a) {
		super(a);
		
		setup(R.layout.intro);
		bindOnClickListener(R.id.root);
		if (isSoundOn()) {
			activity.loopSound(R.raw.trigalaxy_intro_1);
		}
		activity.startAnimationThenShow(R.id.text, R.anim.fade_in);
		
	}
	
	@Override
	public void onClick(View v) {
		// A tap while a fade runs does nothing. Before the last text a tap advances the slideshow;
		// after it, the tap falls through to the base click handling.
		if(_allTextsShown == false && _animationIsRunning == false) {
			ChangeText();
		} else {
			
			if(_animationIsRunning == false) {
				
				super.onClick(v);
			}
		}
	}
	
	/**
	 * Chains a fade-out and a fade-in. The running flag is set when the fade-out starts and
	 * cleared only after the fade-in ends. The text swap happens between the two fades, so the
	 * change itself is never seen.
	 */
	private void Animate() {
		
		hideView(R.id.text);
		
		Animation ani = activity.startAnimation(R.id.text, R.anim.fade_out);
		ani.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				ChooseText();
				Animation ani = activity.startAnimation(R.id.text, R.anim.fade_in);
				ani.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						_animationIsRunning = false;
						showView(R.id.text);
					}
					@Override
					public void onAnimationStart(Animation animation) {
						super.onAnimationStart(animation);
						hideView(R.id.text);
					}
				});
			}
			@Override
			public void onAnimationStart(Animation animation) {
				super.onAnimationStart(animation);
				_animationIsRunning = true;
			}
        });
	}
	
	
	private void ChooseText() {
		_actualTextNumber++;
		TextView _tv = (TextView)activity.findViewById(R.id.text);
		ImageView _ivl = (ImageView)activity.findViewById(R.id.intro_image_left);
		ImageView _ivr = (ImageView)activity.findViewById(R.id.intro_image_right);
		// Portraits follow the text: 3 fades in the left image, 5 swaps to a new right portrait, 7
		// goes back to a new left one, and 9 fades the left out. Numbers outside 2 to 10 leave the
		// text unchanged.
		switch (_actualTextNumber) 
		{
			case 2:
			  _tv.setText(R.string.intro_2);
			  break;
			case 3:
				_tv.setText(R.string.intro_3);
				activity.startAnimationThenShow(R.id.intro_image_left, R.anim.fade_in);
				break;
			case 4:
				_tv.setText(R.string.intro_4);
				break;
			case 5:
				_tv.setText(R.string.intro_5);
				_ivr.setImageResource(R.drawable.avatar_mutor_1);
				activity.startAnimationThenHide(R.id.intro_image_left, R.anim.fade_out);
				activity.startAnimationThenShow(R.id.intro_image_right, R.anim.fade_in);
				break;
			case 6:
				_tv.setText(R.string.intro_6);
				break;
			case 7:
				_tv.setText(R.string.intro_7);
				_ivl.setImageResource(R.drawable.avatar_tshakona_1);
				activity.startAnimationThenHide(R.id.intro_image_right, R.anim.fade_out);
				activity.startAnimationThenShow(R.id.intro_image_left, R.anim.fade_in);
				break;
			case 8:
				_tv.setText(R.string.intro_8);
				break;
			case 9:
				activity.startAnimationThenHide(R.id.intro_image_left, R.anim.fade_out);
				_tv.setText(R.string.intro_9);
				break;
			case 10:
				_tv.setText(R.string.intro_10);
				break;
		
		}
		
		hideView(R.id.text);
	}
	private Boolean ChangeText() {
				
		// At 9, this tap shows the tenth and last text, because ChooseText raises the number to
		// 10. So the flag and the RegisterScreen binding are set now, before the fade starts.
		if(_actualTextNumber == 9) {
			// Starte Registrier-Screen
			_allTextsShown = true;
			
			bindClickToScreenWithFade(R.id.root, RegisterScreen.class);
			Animate();
		} else {
			Animate();
		}
		return true;
	}
	
	@Override
	protected void onVanish() {
		super.onVanish();
		activity.stopSound(R.raw.trigalaxy_intro_1);
	}
}
