/*
 * Base class for the game's screens, which all share one MultiScreenActivity. A subclass calls
 * setup with a layout, which makes it the activity's current screen, and then binds views to
 * target screen or dialog classes. On a click, those bindings are looked up and the target is
 * built by reflection, choosing a constructor by its parameter count. The target is stored in
 * activity.screen, and lastScreen remembers where to go back to. Toast messages, server events,
 * quest and item web calls, the wormhole trip and a delayed "waiting for server" dialog all post
 * their UI work through Handlers that belong to the thread that built the screen.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.AchievementHolder;
import de.elvevio.android.trigalaxy1.BaseTrigalaxyActivity;
import de.elvevio.android.trigalaxy1.EventHandler;
import de.elvevio.android.trigalaxy1.HideAfterEndAnimationListener;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.RunAfterAnimationListener;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.TrigalaxyGameEngine;
import de.elvevio.android.trigalaxy1.model.Achievement;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.model.QuestOffer;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.tools.TutorialManager;
import de.elvevio.android.trigalaxy1.ui.AchievementVisualizer;
import de.elvevio.android.trigalaxy1.ui.QuestVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.view.FillingProgressBar;
import de.elvevio.android.trigalaxy1.webservice.ItemCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Screen implements OnClickListener {

	/**
	 * Spacing between toasts that are queued behind one another: each delayed toast pushes the
	 * next free slot this many milliseconds further.
	 */
	public final static long TOAST_LENGTH_MS = 2000;

	/**
	 * Named after the runtime subclass, so log lines show the concrete screen.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Time a countdown waits before the wait dialog appears; it is polled in 100 ms steps.
	 */
	protected static final long WAITDIALOG_COUNTDOWN_MS = 4000;
	/**
	 * Delay, in seconds, between the end of the wormhole travel call and the switch to the cockpit
	 * screen.
	 */
	protected static final int WORMHOLE_TRAVEL_TIME_SEC = 5;

	protected MultiScreenActivity activity;
	protected int layoutResourceId;
	/**
	 * Keyed by the View instance, so a binding only holds for the view object that existed when it
	 * was made; onClick looks the target up here.
	 */
	protected Map<View, Class<? extends Screen>> screenBindings = new HashMap<View, Class<? extends Screen>>();
	/**
	 * Same as screenBindings, but the target is built through instantiateDialog, which does not
	 * replace activity.screen.
	 */
	protected Map<View, Class<? extends Screen>> dialogBindings = new HashMap<View, Class<? extends Screen>>();
	/**
	 * Class to return to in back(); it is null when there is nothing to go back to.
	 */
	protected Class<? extends Screen> lastScreen;
	protected TrigalaxyGameEngine gameEngine;
	/**
	 * Bound to the Looper of the thread that constructs the screen, so posts from worker threads
	 * run on that thread.
	 */
	protected Handler handler = new Handler();
	/**
	 * Toast views that were built while the activity was not resumed; ShowStoredToasts replays
	 * them.
	 */
	private List<ViewGroup> toastHolder = new ArrayList<ViewGroup>();
	protected Dialog currentInfoDialog;

	/**
	 * Drops every inventory item whose base type is WASTE, case-insensitively, in its full amount,
	 * and adds up the amounts the server accepted. A ConnectivityException ends the loop, but the
	 * amounts dropped before it still count. For example, stacks of 3 and 5 that are both dropped
	 * give c = 8, shown as $1 in the info toast. The web calls block, and its UI output goes
	 * through handlers.
	 */
	protected Runnable dumpWasteRunnable = new Runnable() {
		public void run() {
			UserCharacterCsvWebservice ws = new UserCharacterCsvWebservice();
			int c = 0;
			try {
				List<Item> items = InventoryHolder.get();
				for (Item i : items) {
					String baseType = gameEngine
							.getItemTypeConfig()
							.findBaseTypeForItemTypeKey(i.getType());
					if ("WASTE".equalsIgnoreCase(baseType)) {
						if (ws.dropItem(
								LoginTokenProvider.get(TrigalaxyApplication
										.getInstance().getApplicationContext()),
								i, i.getAmount())) {
							c += i.getAmount();
						}
					}
				}
			} catch (ConnectivityException e) {
				Log.w("TriGalaxy",
						"could not deposit garbage due to exception ", e);
			}

			// Only when something was dropped are server events pulled and the toast shown; a run
			// with no waste stays silent.
			if (c > 0) {
				Log.d("TriGalaxy", "dumped " + c + " items");
				// collect any new messages from server and show them
				EventHandler.pullAndHandleEvents(messageVisualizingHandler);
				showInfoUsingHandler(R.string.info_dumped_waste, R.drawable.icon, c, 0, "");
			}
		}
	};

	// message visualizing starts here

	public Handler messageVisualizingHandler = new Handler() {
		// Turns EventHandler event codes into toasts. msg.arg1 carries the level, XP gain, item
		// id, motivation gain or achievement id, depending on the code. Codes not listed are
		// ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventHandler.QUEST_ENDED:
				showInfoUsingHandler(R.string.info_quest_completed, R.drawable.yes, 0, 0,"");
				break;
			case EventHandler.LEVEL_UP:
				int level = msg.arg1;
				showInfoUsingHandler(R.layout.toast_levelup, R.string.info_new_level, 0, level, 0,"") ;
				break;
			case EventHandler.ADDED_XP:
				int xpDiff = msg.arg1;
				showInfoUsingHandler(R.string.info_increased_xp, 0, xpDiff, 0,"");
				break;
			case EventHandler.NEW_ITEMS:
				int itemId = msg.arg1;
				// The item is looked up in the local inventory. If it is not found, the generic
				// text is shown with an empty name.
				Item item = InventoryHolder.findItemById(itemId);
				if (item == null) {
					showInfoUsingHandler(R.string.info_new_item, 0, 0, 0,"");
				} else {
					// An amount of exactly 1 picks the singular string; any other amount picks the
					// plural string.
					if (item.getAmount() == 1) {
						showInfoUsingHandler(R.string.info_new_item, 0, 0, 0,
								ItemVisualizer.getName(item.getType(),
										item.getName()));
					} else {
						showInfoUsingHandler(R.string.info_new_items, 0, 0, 0,
								ItemVisualizer.getName(item.getType(),
										item.getName()));
					}
				}
				break;
			case EventHandler.INSPIRED:
				int motDiff = msg.arg1;
				showInfoUsingHandler(R.string.info_inspired, 0, motDiff, 0, "");
				break;
			case EventHandler.QUEST_FAILED:
				showInfoUsingHandler(R.string.info_quest_failed, R.drawable.cancel, 0, 0,"");
				break;
			case EventHandler.REVEAL_SYSTEM:
				showInfoUsingHandler(R.string.info_revealed_system, R.drawable.item_wreck_map, 0, 0,"");
				break;
			case EventHandler.ACHIEVEMENT_EARNED:
				int acId = msg.arg1;
				showAchievementToast(acId);
				break;
			}
		}
	};

	/**
	 * Earliest time for the next queued toast. It starts at 0, so the first toast is always due at
	 * once.
	 */
	private long nextToastTimestamp;

	/**
	 * Returns the first declared constructor with 1 parameter when lastScreen is null, or with 2
	 * parameters otherwise. Parameter types are not checked, only their count. If none matches,
	 * the passed-in constructor is returned unchanged; callers pass null, so null means "none
	 * found".
	 */
	private static Constructor<? extends Screen> findConstructor(
			Class<? extends Screen> c, Class<? extends Screen> lastScreen,
			Constructor<? extends Screen> constructor) {
		for (Constructor<?> ctor : c.getDeclaredConstructors()) {
			if (ctor.getGenericParameterTypes().length == 1 && lastScreen==null) {
				constructor = (Constructor<? extends Screen>) ctor;
				break;
			}
			if (ctor.getGenericParameterTypes().length == 2 && lastScreen!=null) {
				constructor =  (Constructor<? extends Screen>) ctor;
				break;
			}
		}
		return constructor;
	}

	/**
	 * Reuses the activity's game engine when it has one; otherwise this screen gets its own new
	 * engine, which is not stored back on the activity. A TutorialManager is put on the activity
	 * if it is missing, which handleTutorial depends on.
	 */
	public Screen(MultiScreenActivity _activity) {
		this.activity = _activity;
		System.gc();
	
		if(((BaseTrigalaxyActivity) this.activity).getGameEngine() != null) {
			gameEngine = ((BaseTrigalaxyActivity) this.activity).getGameEngine(); 
		}
		else {
			gameEngine = new TrigalaxyGameEngine(activity);
		}
		if(((BaseTrigalaxyActivity) this.activity).getTutorialManager() == null) {
			((BaseTrigalaxyActivity) this.activity).setTutorialManager(new TutorialManager(activity));
		}

	}

	/**
	 * Builds a screen from a class name through its one-parameter constructor. Unlike the instance
	 * overload, it neither calls onVanish nor sets activity.screen itself. Any reflection failure,
	 * including an unknown class name, is printed and gives null.
	 */
	public static Screen instantiateScreen(MultiScreenActivity activity,
			String screenImplClassName) {
		try {
			Class<?> screenImplClass = Class.forName(screenImplClassName);
			Constructor<? extends Screen> constructor = null;
			constructor = findConstructor(
					(Class<? extends Screen>) screenImplClass, null, constructor);
			if (constructor == null) {
				return null;
			} else {
				System.gc();
				Log.d("Screen",
						"instantiating " + screenImplClass.getName());
				return constructor.newInstance(activity);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setLastScreen(Class<? extends Screen> lastScreen) {
		this.lastScreen = lastScreen;
	}

	/**
	 * Subclasses call this before any bind or fill method, because those look views up in the
	 * activity's current content view. It also marks this screen as the active one.
	 */
	protected void setup(int _layoutResourceId) {
		this.layoutResourceId = _layoutResourceId;
		Log.d(getClass().getName(), "screen setup: " + this.layoutResourceId);
		this.activity.setContentView(this.layoutResourceId);
		this.activity.screen = this;
	}

	/** called when another screen is shown */
	protected void onVanish() {
	}

	protected String getString(int resid) {
		return this.activity.getString(resid);
	}

	protected int getColor(int resid) {
		return activity.getResources().getColor(resid);
	}

	/**
	 * True only while no later screen has replaced this one in the activity.
	 */
	protected boolean isScreenActive() {
		return this.activity.screen == this;
	}

	/**
	 * Hyphens in the name become underscores before the resource lookup, so "quest-name" finds the
	 * string quest_name. If nothing is found, the name itself is returned, not null.
	 */
	public String getString(String name) {
		int resId = activity.getResources().getIdentifier(name.replace('-', '_'), "string",
				activity.getPackageName());
		if (resId == 0) {
			Log.w("TriGalaxy", "no string found for ID " + name);
		} else {
			name = this.activity.getResources().getString(resId);
		}
		return name;
	}

	/**
	 * Unlike getString(String), the name is used as given. It returns null when no drawable is
	 * found. The bounds are set to the intrinsic size so that code which draws the drawable
	 * directly gets its natural size.
	 */
	protected Drawable getDrawable(String name) {
		Drawable drawable = null;
		int identifier = activity.getResources().getIdentifier(name, "drawable",
				activity.getPackageName());
		if (identifier == 0) {
			Log.w("TriGalaxy", "no drawable found for ID "
					+ name);
		} else {
			drawable = this.activity.getResources().getDrawable(identifier);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
		}
		return drawable;
	}

	protected Dialog showDialog(int _layoutResourceId) {
		return showDialogWithAnimation(_layoutResourceId, 0);
	}

	/**
	 * Opens a full-screen translucent dialog. A tap on its root view dismisses it. An animId of 0
	 * means no animation. The typeface tags are applied after show, on the dialog's root.
	 */
	protected Dialog showDialogWithAnimation(int _layoutResourceId, int animId) {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(_layoutResourceId);
		View bg = dialog.findViewById(R.id.root);
		if (bg != null) {
			bg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}

		dialog.show();

		if (animId != 0) {
			Animation anim = AnimationUtils.loadAnimation(this.activity, animId);
			View root = dialog.findViewById(R.id.root);
			root.startAnimation(anim);
		}
		this.activity.setTypefaceByTag(dialog.findViewById(R.id.root));
		return dialog;
	}

	/**
	 * The length must be one of the Toast.LENGTH_* values; the toast is always centred.
	 */
	protected Toast showToast(View v, int length) {
		Toast toast = new Toast(activity);
		toast.setView(v);
		this.activity.setTypefaceByTag(v);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(length);
		toast.show();

		return toast;
	}

	protected Toast showToast(View v) {
		return showToast(v, Toast.LENGTH_SHORT);
	}

	/**
	 * Subclasses that override this should keep the super call so that tutorial hints for the
	 * screen still appear.
	 */
	protected void updateUI() {
		
		handleTutorial(getClass().getSimpleName());
	}

	public void pause() {
	}

	/**
	 * A view that is present in both maps opens both a screen and a dialog.
	 */
	public void onClick(View v) {
		Class<? extends Screen> c = screenBindings.get(v);
		if (c != null) {
			instantiateScreen(c);
		}
		Class<? extends Screen> d = dialogBindings.get(v);
		if (d != null) {
			instantiateDialog(d);
		}
	}

	/**
	 * Calls onVanish on the current screen, then builds the target with (activity) when lastScreen
	 * is null, or (activity, lastScreen) otherwise. This screen's own lastScreen is set to its
	 * class first. If the constructor throws, activity.screen keeps its old value and that old
	 * screen is returned. It returns null only when no constructor matched.
	 */
	protected Screen instantiateScreen(Class<? extends Screen> c,
			Class<? extends Screen> lastScreen) {
		Screen screen = null;
		Constructor<? extends Screen> constructor = null;
		
		constructor = findConstructor(c, lastScreen, constructor);
		if (constructor == null) {
			Log.w("Screen", "no constructor found for class " + c.getName());
		} else {
			
			if (activity.screen != null) {
				activity.screen.onVanish();
			}
			try {
				Log.d("Screen", "instantiating " + c.getName());
				this.lastScreen = this.getClass();
				if(lastScreen == null) {
					activity.screen = constructor.newInstance(activity);
				} else {
					activity.screen= constructor.newInstance(activity, lastScreen);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			screen = activity.screen;
		}
	
		
	
		
		return screen;
	}

	protected Screen instantiateScreen(Class<? extends Screen> c) {
		return instantiateScreen(c, null);
	}

	/**
	 * A dialog screen is created but does not replace activity.screen and does not trigger
	 * onVanish. It returns null when no one-parameter constructor exists or construction fails.
	 */
	public Screen instantiateDialog(Class<? extends Screen> c) {
		Screen screen = null;
		// The declared constructor that takes the activity alone is invoked.
		for (Constructor<?> ctor : c.getDeclaredConstructors()) {
			if (ctor.getGenericParameterTypes().length == 1) {
				try {
					Log.d("Screen", "instantiating dialog " + c.getName());
					screen = (Screen) ctor.newInstance(this.activity);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return screen;
	}

	/**
	 * Routes clicks to this screen's onClick, where a subclass override or the binding maps handle
	 * them.
	 */
	protected void bindOnClickListener(int resId) {
		View v = this.activity.findViewById(resId);
		if (v != null) {
			v.setOnClickListener(this);
		} else {
			Log.w(getClass().getName(), "view not found: " + resId);
		}
	}

	protected void bindClickToDialog(int resId,
			Class<? extends Screen> screenClass) {
		View v = this.activity.findViewById(resId);
		if (v != null) {
			this.dialogBindings.put(v, screenClass);
			v.setOnClickListener(this);
		} else {
			Log.e("Screen", "cannot bind not existing view to screen: " + resId);
		}
	}

	protected void bindClickToScreen(int resId,
			final Class<? extends Screen> screenClass) {
		View v = this.activity.findViewById(resId);
		if (v != null) {
			this.screenBindings.put(v, screenClass);
			v.setOnClickListener(this);
		} else {
			Log.e("Screen", "cannot bind not existing view to screen: " + resId);
		}
	}

	/**
	 * Plays the button press, then fades the activity root out, then hides v. Only then is the
	 * target looked up in screenBindings, so rebinding the view before the fade ends changes the
	 * destination. A null view is only logged.
	 */
	protected void bindClickToScreenWithFade(final View v,
			final Class<? extends Screen> screenClass) {
		if (v != null) {
			this.screenBindings.put(v, screenClass);
			v.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(
							Screen.this.activity, R.anim.buttonpress);
					anim.setAnimationListener(new RunAfterAnimationListener(
							new Runnable() {
								public void run() {
									Screen.this.activity
											.startRootAnimation(R.anim.fade_out)
											.setAnimationListener(
													new HideAfterEndAnimationListener(
															v) {
														@Override
														public void onAnimationEnd(
																Animation animation) {
															super.onAnimationEnd(animation);
															Class<? extends Screen> c = Screen.this.screenBindings
																	.get(v);
															if (c != null) {
																Log.v("Screen", "starting "
																		+ c.getName()
																		+ " with fade in");
																Screen.this
																		.instantiateScreen(c);
															}
														}
													});
								}
							}));
					v.startAnimation(anim);
				}
			});
		} else {
			Log.e("Screen", "cannot bind not existing view to screen with fade: "
					+ v);
		}
	}

	protected void bindClickToScreenWithFade(int resId,
			final Class<? extends Screen> screenClass) {
		View v = this.activity.findViewById(resId);
		if (v == null) {
			Log.e("Screen",
					"cannot bind not existing view to screen with fade: "
							+ resId);
		} else {
			bindClickToScreenWithFade(v, screenClass);
		}
	}

	/**
	 * Shows the view with id progress and runs the action on a new thread. Hiding the progress
	 * view again is left to the action.
	 */
	protected void bindClickToBackgroundRunnable(int resId,
			final Runnable action) {
		View v = this.activity.findViewById(resId);
		if (v != null) {
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(
							Screen.this.activity, R.anim.buttonpress);
					v.startAnimation(anim);
					Screen.this.showProgress();
					Screen.this.executeInBackground(action);
				}
			});
		} else {
			Log.e("Screen", "cannot bind not existing view to runnable: "
					+ resId);
		}
	}

	/**
	 * Like the fade binding, but it ends in back() instead of opening a bound screen. A missing
	 * view is ignored without a log.
	 */
	protected void bindClickToBackWithFade(int resId) {
		final View view = this.activity.findViewById(resId);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					Animation anim = AnimationUtils.loadAnimation(
							Screen.this.activity, R.anim.buttonpress);
					anim.setAnimationListener(new RunAfterAnimationListener(
							new Runnable() {
								public void run() {
									Log.d("TriGalaxy", "finished animation of view " + v
											+ " to back function");
									Screen.this.activity
											.startRootAnimation(R.anim.fade_out)
											.setAnimationListener(
													new HideAfterEndAnimationListener(
															v) {
														@Override
														public void onAnimationEnd(
																Animation animation) {
															super.onAnimationEnd(animation);
															Log.d("TriGalaxy", "executing back function of view "
																	+ v);
															Screen.this.back();
														}
													});
								}
							}));
					v.startAnimation(anim);
				}
			});
		}
	}

	/**
	 * Looks the view up in the activity content, not in dlg, and dismisses dlg only after the
	 * fade-out ends.
	 */
	protected void bindClickToDismissDialog(int resId, final Dialog dlg) {
		View view = this.activity.findViewById(resId);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					Animation anim = AnimationUtils.loadAnimation(
							Screen.this.activity, R.anim.buttonpress);
					anim.setAnimationListener(new RunAfterAnimationListener(
							new Runnable() {
								public void run() {
									Screen.this.activity
											.startRootAnimation(R.anim.fade_out)
											.setAnimationListener(
													new HideAfterEndAnimationListener(
															v) {
														@Override
														public void onAnimationEnd(
																Animation animation) {
															super.onAnimationEnd(animation);
															dlg.dismiss();
														}
													});
								}
							}));
					v.startAnimation(anim);
				}
			});
		}
	}

	protected void playButtonAnimThenRun(View v, final Runnable action) {
		Animation anim = AnimationUtils.loadAnimation(this.activity,
				R.anim.buttonpress);
		anim.setAnimationListener(new RunAfterAnimationListener(action));
		v.startAnimation(anim);
	}

	protected void playAnimThenRun(View v, int animResid, final Runnable action) {
		Animation anim = AnimationUtils.loadAnimation(this.activity, animResid);
		anim.setAnimationListener(new RunAfterAnimationListener(action));
		v.startAnimation(anim);
	}

	/**
	 * Does nothing if the animation cannot be loaded or the view is missing.
	 */
	protected void startAnimation(int viewId, int animId) {
		Animation anim = AnimationUtils.loadAnimation(this.activity, animId);
		if (anim != null) {
			View v = this.activity.findViewById(viewId);
			if (v != null) {
				v.startAnimation(anim);
			}
		}
	}

	protected void stopAnimation(int viewId) {
		View v = this.activity.findViewById(viewId);
		if (v != null) {
			Animation anim = v.getAnimation();
			if (anim != null) {
				anim.cancel();
			}
		}
	}

	/**
	 * The action starts on a new thread only after the press animation ends, so the UI feedback
	 * comes first.
	 */
	protected void playButtonAnimThenRunInBackground(View v,
			final Runnable action) {
		Animation anim = AnimationUtils.loadAnimation(this.activity,
				R.anim.buttonpress);
		anim.setAnimationListener(new RunAfterAnimationListener(new Runnable() {
			public void run() {
				Screen.this.executeInBackground(action);
			}
		}));
		v.startAnimation(anim);
	}

	/**
	 * Each call starts a new, unpooled thread.
	 */
	protected void executeInBackground(Runnable action) {
		Thread thread = new Thread(action);
		thread.start();
	}

	/**
	 * Must be called on a thread with a Looper, since resultHandler binds to it, and the dismissal
	 * is posted back there. The dialog shows at once. Any exception from the runnable is logged,
	 * and the dialog is still dismissed. The dismissal runs only while the dialog still has a
	 * window and window manager.
	 */
	protected void executeInBackgroundShowingWaitDialog(final Runnable runnable) {
		final Handler resultHandler = new Handler();
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dlg_waitforserver);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		this.activity.setTypefaceByTag(text);
		View v = dialog.findViewById(R.id.root);
		Animation anim = AnimationUtils.loadAnimation(this.activity,
				android.R.anim.fade_in);
		v.startAnimation(anim);

		dialog.show();

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					Log.d("TriGalaxy",
							"exception during execution of background task: "
									+ e.getLocalizedMessage());
				}
				resultHandler.post(new Runnable() {
					public void run() {
						if (dialog.getWindow() != null
								&& dialog.getWindow().getWindowManager() != null) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								Log.w("DialogTools",
										"Exception during progress dialog: " + e.getLocalizedMessage());
							}
						}
					}
				});
			}
		});
		thread.start();
	}

	protected void showProgress() {
		showView(R.id.progress);
	}

	protected void showProgress(View v) {
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	protected void hideProgress() {
		hideView(R.id.progress);
	}

	protected void hideProgress(View v) {
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	protected void fadeIn() {
		this.activity.startRootAnimationThenShow(R.anim.fade_in);
	}

	/**
	 * Opens lastScreen through the one-parameter constructor and clears it, so a second call
	 * returns false until something sets it again. A false return tells the caller that back was
	 * not handled here.
	 */
	public boolean back() {
		boolean handled = false;
		if (lastScreen != null) {
			instantiateScreen(lastScreen);
			lastScreen = null;
			handled = true;
		}
		return handled;
	}

	protected void fillTextView(int tvId, String string) {
		View v = this.activity.findViewById(tvId);
		if (v != null) {
			((TextView) v).setText(string);
		}
	}

	protected void setTextColor(int tvId, int colorResId) {
		View v = this.activity.findViewById(tvId);
		if (v != null) {
			((TextView) v).setTextColor(getColor(colorResId));
		}
	}

	protected void fillImageView(int ivId, String identifier) {
		Drawable drawable = getDrawable(identifier);
		if (drawable != null) {
			ImageView iv = (ImageView) this.activity.findViewById(ivId);
			if (iv != null) {
				iv.setImageDrawable(drawable);
			}
		}
	}

	protected void setImageViewAlpha(int ivId, int alpha) {
		ImageView iv = (ImageView) this.activity.findViewById(ivId);
		if (iv != null) {
			iv.setAlpha(alpha);
		}
	}

	protected void enableButton(int resid, boolean enabled) {
		((Button) this.activity.findViewById(resid)).setEnabled(enabled);
	}

	protected void hideView(int resid) {
		this.activity.hideView(resid);
	}

	protected void showView(int resid) {
		this.activity.showView(resid);
	}

	/**
	 * Scales a size by the activity scale and by the ratio of display height to the maxsize
	 * dimension. For example, size 100, scale 1, height 800 and maxsize 1600 give 100 * 800 / 1600
	 * = 50.
	 */
	protected int adjustSize(int size) {
		return Math.round(size * this.activity.getScale()
				* this.activity.getDisplayHeight()
				/ this.activity.getResources().getDimension(R.dimen.maxsize));
	}

	/**
	 * Colours only the TextViews inside v, recursing into nested groups. If v is itself a TextView
	 * and not a group, it is left unchanged.
	 */
	protected void setTextColorRecursive(View v, int color) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View iv = ((ViewGroup) v).getChildAt(i);
				if (iv instanceof TextView) {
					((TextView) iv).setTextColor(color);
				} else if (iv instanceof ViewGroup) {
					setTextColorRecursive(iv, color);
				}
			}
		}
		return;
	}

	/**
	 * Shortcut that uses the toast_info layout.
	 */
	protected void showInfoUsingHandler(final int stringResId,
			final int drawableResId, final int value1, final int value2,
			final String strValue) {
		showInfoUsingHandler(R.layout.toast_info, stringResId, drawableResId,
				value1, value2, strValue);
	}

	/**
	 * Safe to call from worker threads, since everything runs on the handler's thread. When
	 * stringResId is above 0, $1, $2 and $3 in the string become value1, value2 and strValue; for
	 * example, "Gained $1 XP" with value1 = 50 gives "Gained 50 XP". Otherwise strValue is the
	 * whole text. The layout needs the ids text and image.
	 */
	protected void showInfoUsingHandler(final int layoutRedId,
			final int stringResId, final int drawableResId, final int value1,
			final int value2, final String strValue) {
		handler.post(new Runnable() {
			public void run() {
				String s = strValue;
				if (stringResId > 0) {
					s = getString(stringResId)
							.replace("$1", Integer.toString(value1))
							.replace("$2", Integer.toString(value2))
							.replace("$3", strValue);
				}
				ViewGroup v = (ViewGroup) activity.getLayoutInflater().inflate(
						layoutRedId, null);
				TextView tv = (TextView) v.findViewById(R.id.text);
				tv.setText(s);
				ImageView iv = (ImageView) v.findViewById(R.id.image);
				if (drawableResId > 0) {
					iv.setImageResource(drawableResId);
				}

				Log.d("TriGalaxy", "created toast: " + s);
				showOrEnqueueToast(v);

			}
		});
	}

	/**
	 * The achievement lookups and the icon bitmap are made on the calling thread. The view is
	 * built on the handler's thread, using the level-up layout with its title replaced, and it is
	 * shown long.
	 */
	protected void showAchievementToast(final int achievementId) {
		Achievement acm = AchievementHolder.findAchievementById(achievementId);
		final String title = AchievementVisualizer.findTitle(acm);
		final String descr = AchievementVisualizer.findDescription(acm);
		final Bitmap acmIcon = AchievementVisualizer.createAchievementBitmap(true, acm);
		handler.post(new Runnable() {
			public void run() {

				ViewGroup v = (ViewGroup) activity.getLayoutInflater().inflate(
						R.layout.toast_levelup, null);
				TextView tv = (TextView) v.findViewById(R.id.text);
				tv.setText(title + " - " + descr);
				((TextView) v.findViewById(R.id.title)).setText(R.string.achievement_earned);

				ImageView iv = (ImageView) v.findViewById(R.id.image);
				if (iv != null && acmIcon!=null) {
					iv.setImageBitmap(acmIcon);
				}
				Log.d("TriGalaxy", "created toast: " + title);
				showOrEnqueueToast(v, Toast.LENGTH_LONG);
			}
		});
	}

	protected void showSimpleLongInfoUsingHandler(final int resourceStringId,
			final int drawableResId) {
		handler.post(new Runnable() {
			public void run() {
				String s = getString(resourceStringId);

				ViewGroup v = (ViewGroup) activity.getLayoutInflater().inflate(
						R.layout.toast_info, null);
				TextView tv = (TextView) v.findViewById(R.id.text);
				tv.setText(s);
				ImageView iv = (ImageView) v.findViewById(R.id.image);
				if (drawableResId > 0) {
					iv.setImageResource(drawableResId);
				}
				Log.d("TriGalaxy", "created toast: " + s);
				showOrEnqueueToast(v, Toast.LENGTH_LONG);
			}
		});
	}

	protected void showOrEnqueueToast(final ViewGroup v) {
		showOrEnqueueToast(v,Toast.LENGTH_SHORT);
	}

	/**
	 * When the stored slot time has passed, the toast is shown now, or saved in toastHolder if the
	 * activity status is not "onResume". Otherwise it is posted for that slot and the slot moves
	 * 2000 ms on. For example, a slot at now + 500 shows the toast in 500 ms and moves the slot to
	 * now + 2500.
	 */
	protected void showOrEnqueueToast(final ViewGroup v, final int length) {

		
		
		if (nextToastTimestamp < System.currentTimeMillis()) {

			if (!activity.GetActivityStatus().equals("onResume")) {

				toastHolder.add(v);
				Log.d("TriGalaxy", "saved toast");

			} else {

				showToast(v, length);
				Log.d("TriGalaxy", "showed toast");

			}

		} else {

			
			handler.postDelayed(new Runnable() {
				public void run() {
					showToast(v, length);
					
				}
			}, nextToastTimestamp - System.currentTimeMillis());

		nextToastTimestamp += TOAST_LENGTH_MS;

		}

	}

	/**
	 * Replays every saved toast through showOrEnqueueToast with the short length, whatever length
	 * it was first built with, and then empties the list.
	 */
	public void ShowStoredToasts() {

		Log.d("TriGalaxy", "stored toastcount : " + toastHolder.size());

		for (ViewGroup toastView : toastHolder) {

			showOrEnqueueToast(toastView);

			Log.d("TriGalaxy", "show stored toast : " + toastView);
		}

		toastHolder.clear();

	}

	/**
	 * Blocking web call; a ConnectivityException reaches the caller. On success it shows the
	 * accepted quest's name, refreshes the quest and inventory holders, and then pulls server
	 * events so that their toasts follow. A null quest shows the offer warning and returns false.
	 */
	protected boolean acceptQuestOffer(int offerId, QuestCsvWebservice ws)
			throws ConnectivityException {
		boolean accepted = false;
		Quest q = ws
				.acceptQuest(LoginTokenProvider.get(activity), offerId);
		if (q != null) {
			showInfoUsingHandler(
					R.string.quest_accepted,
					0,
					0,
					0,
					QuestVisualizer.getQuestName(q.getType()));
			QuestsHolder.update();
			InventoryHolder.update();
			// collect any new messages from server and show them
			EventHandler.pullAndHandleEvents(messageVisualizingHandler);
			accepted = true;
		} else {
			showInfoUsingHandler(R.string.warning_questoffer, 0, 0, 0, "");
		}
		return accepted;
	}

	/**
	 * Same flow as the id overload, but the quest name comes from the offer's type instead of the
	 * returned quest's type.
	 */
	protected boolean acceptQuestOffer(QuestOffer o, QuestCsvWebservice ws)
			throws ConnectivityException {
		boolean accepted = false;
		Quest q = ws.acceptQuest(LoginTokenProvider.get(activity), o.getId());
		if (q != null) {
			showInfoUsingHandler(
					R.string.quest_accepted,
					0,
					0,
					0,
					QuestVisualizer.getQuestName(o.getType()));
			QuestsHolder.update();
			InventoryHolder.update();
			// collect any new messages from server and show them
			EventHandler.pullAndHandleEvents(messageVisualizingHandler);
			accepted = true;
		} else {
			showInfoUsingHandler(R.string.warning_questoffer, 0, 0, 0, "");
		}
		return accepted;
	}

	/**
	 * Shows the travel dialog, where $n in the wormhole text becomes the body's name, and plays
	 * the sound if it is on. On a new thread it then calls travelThroughWormhole. Only after that
	 * call returns does the 5 s delay start, after which the dialog is dismissed and the cockpit
	 * screen opens with no back target.
	 */
	protected void enterWormhole(CelestialBody cb) {
		Handler h = new Handler();
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dlg_travel_wormhole);
		this.activity.setTypefaceByTag(dialog.findViewById(R.id.root));
		TextView text = (TextView) dialog.findViewById(R.id.travelhint);
		text.setText(getString(R.string.enter)
				+ " "
				+ getString(R.string.wormhole).replace("$n", cb.getName()));
		setTextColorRecursive(dialog.findViewById(R.id.root), UIManager.getTintColor());

		View v = dialog.findViewById(R.id.root);
		Animation anim = AnimationUtils.loadAnimation(this.activity,
				android.R.anim.fade_in);
		v.startAnimation(anim);

		v = dialog.findViewById(R.id.image);
		anim = AnimationUtils.loadAnimation(this.activity,
				R.anim.rotate_and_grow);
		v.startAnimation(anim);

		dialog.show();
		if (isSoundOn()) {
			this.activity.startSound(R.raw.trigalaxy_wormhole);
		}

		executeInBackground(new Runnable() {
			public void run() {
				NavigationSystem.travelThroughWormhole();
				handler.postDelayed(new Runnable() {
					public void run() {
						dialog.dismiss();
						instantiateScreen(CockpitScreen.class, null);
					}
				}, WORMHOLE_TRAVEL_TIME_SEC * 1000);
			}
		});
	}

	/**
	 * Prefers an XL-ENERGYCELL over an ENERGYCELL. It returns the result of activating that cell,
	 * or true when the inventory holds neither.
	 */
	protected boolean consumeEnergycell() {
		boolean activateItem;
		Item item = InventoryHolder.getFirstItemOfType("XL-ENERGYCELL");
		if (item != null) {
			activateItem = activateItem(item);
		} else {
			item = InventoryHolder
					.getFirstItemOfType("ENERGYCELL");
			if (item != null) {
				activateItem = activateItem(item);
			} else {
				activateItem = true; // no energycells anymore, but no 'fail'
										// either
			}
		}
		return activateItem;
	}

	/**
	 * Returns false both when the server refuses and when the connection fails; callers cannot
	 * tell the two apart.
	 */
	protected boolean activateItem(Item item) {
		boolean activated=false;

		ItemCsvWebservice ws = new ItemCsvWebservice();
		try {
			if (!ws.activateItem(LoginTokenProvider.get(activity),
					item.getId())) {
				Log.w("TriGalaxy", "could not activate item "
						+ item.getType());
			} else {
				activated=true;
			}
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy",
					"could not activate an item due to exception", e);
		}
		
		return activated;
	}


	/**
	 * Same contract as activateItem, but for recharging.
	 */
	protected boolean rechargeItem(Item item) {
		boolean recharged = false;

		ItemCsvWebservice ws = new ItemCsvWebservice();
		try {
			if (!ws.rechargeItem(LoginTokenProvider.get(activity),
					item.getId())) {
				Log.w("TriGalaxy", "could not recharge item "
						+ item.getType());
			} else {
				recharged = true;
			}
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy",
					"could not recharge an item due to exception", e);
		}
		
		return recharged;
	}

	/**
	 * Only the countdown sets this; a dialog from a direct showWaitDialog call is not tracked
	 * here.
	 */
	private Dialog waitDialog;
	private volatile boolean countdownCancelled;
	/** The thread of the latest countdown; an older one stops at its next poll. */
	private volatile Thread countdownThread;

	/**
	 * Shows the dialog at once and leaves dismissal to the caller.
	 */
	public Dialog showWaitDialog() {
		Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dlg_waitforserver);
		View v = dialog.findViewById(R.id.root);
		Animation anim = AnimationUtils.loadAnimation(this.activity,
				android.R.anim.fade_in);
		v.startAnimation(anim);
		dialog.show();
		return dialog;
	}

	/**
	 * Synchronized so that a removal from another thread and one from the UI thread do not dismiss
	 * the same dialog twice.
	 */
	public synchronized void removeWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		waitDialog = null;
	}

	/**
	 * Polls every 100 ms, so the dialog appears after 4000 ms (40 polls) unless cancelled, and a
	 * cancel takes effect within 100 ms. The dialog itself is created on the handler's thread.
	 * Each countdown counts on its own thread; a countdown started again replaces the one before.
	 */
	private Runnable delayedWaitDialogRunnable = new Runnable() {

		public void run() {
			long elapsedMs = 0;
			final Thread countdown = Thread.currentThread();
			while (elapsedMs < WAITDIALOG_COUNTDOWN_MS) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				// A newer countdown replaces countdownThread, so this older one quits within one
				// poll.
				if (countdownCancelled || countdownThread != countdown) {
					return;
				}
				elapsedMs += 100;
			}

			handler.post(new Runnable() {
				public void run() {
					// Checked again on the handler's thread, because a cancel can arrive while the
					// post waits in the queue.
					if (countdownCancelled || countdownThread != countdown) {
						return;
					}
					Log.d("TriGalaxy",
							"showing 'waiting for server'...");
					waitDialog = showWaitDialog();
				}
			});
		}
	};

	/**
	 * An already visible wait dialog is removed before the new countdown begins.
	 */
	public void startWaitDialogCountdown() {
		if (waitDialog != null) {
			removeWaitDialog();
		}
		Thread thread = new Thread(delayedWaitDialogRunnable);
		countdownThread = thread;
		thread.start();
		countdownCancelled = false;
	}

	/**
	 * Stops a pending countdown and also removes a dialog that is already showing.
	 */
	public void cancelWaitDialogCountdown() {
		countdownCancelled = true;
		removeWaitDialog();
	}

	/**
	 * The tag is the screen's simple class name, passed from updateUI. A resource id of 0 means
	 * there is no hint; otherwise the hint is shown in the hint layout and the tutorial advances
	 * one step.
	 */
	protected void handleTutorial(String tag) {
		int resId = ((BaseTrigalaxyActivity) activity).getTutorialManager().getNextTutorialResourceIdFor(tag);
		if(resId!=0) {
			showInfoUsingHandler(R.layout.toast_hint,resId, 0, 0, 0,"");
			((BaseTrigalaxyActivity) activity).getTutorialManager().doTutorialProgress();
		}

	}

	public void update() {
		
	
	}

	/**
	 * Sound counts as on until the setting is stored.
	 */
	protected boolean isSoundOn() {
		return activity.getBooleanSettingDefault("sound", true);
	}
	
	/**
	 * The key is "chapter" plus the number, so chapter 3 reads "chapter3"; it defaults to false.
	 */
	protected boolean didEnterChapter(int c) {
		return activity.getBooleanSettingDefault("chapter"+c, false);
	}
	
	protected void notifyEnteredChapter(int c) {
		activity.setBooleanSetting("chapter"+c, true);
	}

	protected void setSoundOn(boolean b) {
		activity.setBooleanSetting("sound", b);
	}

	/**
	 * The fill percentage uses integer division and picks the bar colour. For example, charge 3 of
	 * max 20 gives 3 * 100 / 20 = 15, which is below 20 and so red-grey. Charge 10 of 20 gives 50,
	 * which is green-grey.
	 */
	public void fillChargeBar(int charge, int max, FillingProgressBar bar) {
		bar.setMax(max);
		bar.setValue(charge);
		bar.setBarText(getString(R.string.charge));
		if (charge * 100 / max < 20) {
			bar.setColor(getColor(R.color.redgray));
		} else 	if (charge * 100 / max < 10) {
			bar.setColor(getColor(R.color.orangegray));
		} else {
			bar.setColor(getColor(R.color.greengray));
		}
		bar.invalidate();
		bar.setVisibility(View.VISIBLE);
	}

}
