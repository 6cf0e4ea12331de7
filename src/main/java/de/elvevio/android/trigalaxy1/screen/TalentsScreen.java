/*
 * Shows the player's talents, lets them look at one and buy its next level. At construction a wait
 * countdown starts and updateRunnable loads the talent list in the background, then posts to the
 * UI thread to refresh the point count, redraw the icons and end the countdown. Tapping an icon
 * fills and slides in an info panel, and stores the talent key on the buy button. Tapping buy
 * sends the purchase in the background, reruns updateRunnable and reports the result. The talents
 * field is shared state, replaced by updateRunnable and read by updateUI and onClick.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.TalentUserStatus;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.TalentCsvWebservice;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TalentsScreen extends HeaderFooterScreen {

	/**
	 * Created on the constructing thread, so the posts from background work reach that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	private List<TalentUserStatus> talents = Collections.emptyList();
	/**
	 * TalentsHolder.get runs on the calling thread. All view work is posted through handler, so
	 * this can run from executeInBackground and from the buy job alike.
	 */
	private Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			talents = TalentsHolder.get();
			handler.post(new Runnable() {

				@Override
				public void run() {
					updateAvailablePoints();
					updateUI();
					cancelWaitDialogCountdown();
				}
			});

		}
	};

	public TalentsScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.talents);
		setLastScreen(CockpitScreen.class);

		hideView(R.id.info_container);

		bindClickToScreen(R.id.profile, ProfileScreen.class);

		bindOnClickListener(R.id.info_container);
		startWaitDialogCountdown();
		executeInBackground(updateRunnable);

		// Drawn at once from the character holder, before the background load finishes and draws
		// it again.
		updateAvailablePoints();
	}
	
	@Override
	protected void setup(int layoutResourceId) {
		super.setup(layoutResourceId);
		
		View container = activity.findViewById(R.id.container);
		// MULTIPLY tints the panel backgrounds with tintColor while keeping their shading.
		container.getBackground().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
				
		activity.findViewById(R.id.info_container).getBackground().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);		
	}

	private void updateAvailablePoints() {
		fillTextView(R.id.availableTalentsText, activity.getString(R.string.skillpoints) + ": "
				+ UserCharacterHolder.get().getTalentPoints());
	}

	/**
	 * Each talent key maps to the view id "talent_" plus the lowercase key. A talent without such
	 * an id is logged and skipped. The icon drawable also carries the level: key HISTORY at level
	 * 2 gives "talent_history_2".
	 */
	protected void updateUI() {
		super.updateUI();
		for (TalentUserStatus tus : talents) {
			String talentKey = tus.getKey();
			int id = activity.getResources().getIdentifier("talent_" + talentKey.toLowerCase(Locale.ENGLISH), "id",
					activity.getPackageName());
			if (id == 0) {
				Log.d("TriGalaxy", "not found: talent_" + talentKey.toLowerCase());
				continue;
			}
			ImageView iv = (ImageView) activity.findViewById(id);
			if (iv != null) {
				fillImageView(id, "talent_" + talentKey.toLowerCase(Locale.ENGLISH) + "_"
						+ Integer.toString(tus.getUserLevel()));
				setImageViewAlpha(id, 255);

				// The pump animation marks an icon only when its next level can be bought and at
				// least one point is left.
				if (canBuyNextLevel(tus) && UserCharacterHolder.get().getTalentPoints() > 0) {
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pump_size);
					iv.startAnimation(animation);
				}

				// The key stored in the tag is what onClick uses to tell talent icons from other
				// views.
				iv.setTag(R.id.TAGKEY_TALENT_KEY, talentKey);
				iv.setOnClickListener(this);
			}
		}
		// Hidden after each redraw, so an info panel from before a purchase does not stay open.
		hideView(R.id.info_container);
	}
	
	/**
	 * True when the level is below the maximum and the engine's hasDependentTalents check passes
	 * for the next level. For example, level 3 of max 3 is never buyable.
	 */
	private boolean canBuyNextLevel(TalentUserStatus tus) {
		return tus.getUserLevel() < tus.getMaxLevel() && gameEngine.hasDependentTalents(tus.getKey(), tus.getUserLevel()+1);
	}

	/**
	 * Blocking network call, so it is only run from executeInBackground. Returns false on a
	 * connectivity error or when the server refuses.
	 */
	private boolean buyTalent(String talentKey) {
		Log.i("TriGalaxy", "Buying talent " + talentKey + "...");
		boolean result;
		try {
			TalentCsvWebservice ws = new TalentCsvWebservice();
			result = ws.buyTalent(LoginTokenProvider.get(activity), talentKey);
			if (result) {
				// The holders are refreshed only after a successful purchase, before onClick
				// reruns updateRunnable.
				TalentsHolder.reset();
				UserCharacterHolder.update();
			}
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "Buy talent failed ", e);
			return false;
		}
		if (result == false) {
			Log.w("TriGalaxy", "Buy talent was not successfull ");
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.info_container) {
			hideView(R.id.info_container);
		}
		if (v.getId() == R.id.buy) {
			v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.buttonpress));
			final String talentKey = (String) v.getTag(R.id.TAGKEY_TALENT_KEY);
			if (talentKey != null) {
				showProgress();
				// The key is cleared before the job starts, so a second tap during the purchase
				// finds no tag and starts nothing.
				v.setTag(R.id.TAGKEY_TALENT_KEY, null);
				executeInBackground(new Runnable() {

					@Override
					public void run() {
						if (buyTalent(talentKey)) {
							// Called straight on the background thread; its own post does the UI
							// work.
							updateRunnable.run();
							showInfoUsingHandler(R.string.new_talent, 0, 0, 0,
									getString("talent_" + talentKey.toLowerCase()));
						} else {
							showInfoUsingHandler(R.string.warning_could_not_buy, 0, 0, 0,
									getString("talent_" + talentKey.toLowerCase()));
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								hideProgress();
							}
						});
					}
				});
			}
		} else if (v.getTag(R.id.TAGKEY_TALENT_KEY) != null) {
			v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.buttonpress));
			String talentKey = (String) v.getTag(R.id.TAGKEY_TALENT_KEY);
			TalentUserStatus tus = TalentsHolder.getTalent(talentKey);

			FrameLayout infoContainer = (FrameLayout) activity.findViewById(R.id.info_container);

			fillTextView(R.id.talent_name, getString("talent_" + talentKey.toLowerCase()));
			String descr = getString("talent_descr_" + talentKey.toLowerCase());
			
			fillImageView(R.id.talent_icon1, "talent_" + talentKey.toLowerCase() + "_1");
			// Icons for levels not yet reached are faded to alpha 80. With max level 2 and user
			// level 1, icon 1 is full, icon 2 is faded and icon 3 is hidden.
			if(tus.getUserLevel()<1) {
				setImageViewAlpha(R.id.talent_icon1, 80);
			} else {
				setImageViewAlpha(R.id.talent_icon1, 255);
			}
			
			if (tus.getMaxLevel() > 1) {
				fillImageView(R.id.talent_icon2, "talent_" + talentKey.toLowerCase() + "_2");
				showView(R.id.talent_icon2);
				
				if(tus.getUserLevel()<2) {
					setImageViewAlpha(R.id.talent_icon2, 80);
				} else {
					setImageViewAlpha(R.id.talent_icon2, 255);
				}

				if (tus.getMaxLevel() > 2) {
					fillImageView(R.id.talent_icon3, "talent_" + talentKey.toLowerCase() + "_3");
					showView(R.id.talent_icon3);
					
					if(tus.getUserLevel()<3) {
						setImageViewAlpha(R.id.talent_icon3, 80);
					} else {
						setImageViewAlpha(R.id.talent_icon3, 255);
					}

				} else {
					hideView(R.id.talent_icon3);
				}
			} else {
				hideView(R.id.talent_icon2);
				hideView(R.id.talent_icon3);
			}

			// The description lists required talents and the current level, and the buy button is
			// hidden.
			if (!canBuyNextLevel(tus) || UserCharacterHolder.get().getTalentPoints() <= 0) {
				hideView(R.id.buy);
				String s = descr;

				String deps = "";
				for (String dep : gameEngine.getTalentDependencies(tus.getKey())) {
					deps += getString("talent_" + dep.toLowerCase()) + " ";
				}
				if (!TextUtils.isEmpty(deps)) {
					s += " " + getString(R.string.needs) + ": " + deps + ".";
				}
				
				if (tus.getUserLevel() > 0) {
					s += " " + getString(R.string.youhave) + ": " + getLevelAsString(tus.getUserLevel());
				}

				fillTextView(R.id.talent_descr, s);
			} else {
				if (tus.getUserLevel() > 0) {
					fillTextView(R.id.buy, getString(R.string.upgrade));
					descr += " " + getString(R.string.youhave) + ": " + getLevelAsString(tus.getUserLevel()) + ".";
				} else {
					fillTextView(R.id.buy, getString(R.string.buy));
				}

				// The buy button gets the key here, and the purchase path in onClick reads it
				// back.
				activity.findViewById(R.id.buy).setTag(R.id.TAGKEY_TALENT_KEY, talentKey);
				activity.findViewById(R.id.buy).setOnClickListener(this);
				showView(R.id.buy);

				fillTextView(R.id.talent_descr, descr);

				// Delayed 300 ms so the pump starts after the buttonpress animation set just
				// above.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pump_size);
						v.startAnimation(animation);
					}
				}, 300);
			}

			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.moveinleft);

			showView(R.id.info_container);
			infoContainer.startAnimation(animation);

		}
		// Runs for every click, including the ones handled above.
		super.onClick(v);
	}

	/**
	 * Levels 1, 2 and 3 map to bronze, silver and gold. Any other value gives an empty string.
	 */
	private String getLevelAsString(int userLevel) {
		return userLevel == 1 ? getString(R.string.bronze) : userLevel==2 ? getString(R.string.silver) : userLevel==3 ? getString(R.string.gold) : "";
	}

}
