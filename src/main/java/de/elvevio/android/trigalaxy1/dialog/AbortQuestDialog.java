/*
 * Shows a fold-down confirmation dialog for abandoning a quest, styled with panel and frame
 * graphics chosen from the ship's faction. The caller supplies the quest id and a refresh handler.
 * Setting the id rebuilds the UI, and the abort button gets a listener only when the id is
 * positive. Pressing abort runs the web call in a background task behind a wait dialog, then posts
 * message 0 to the refresh handler and refreshes the inventory in a further background task. The
 * dialog closes whether the call succeeds or fails with a connectivity error, and cancel simply
 * closes it.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbortQuestDialog extends Screen {
	/**
	 * Dialog returned by showDialogWithAnimation; every view lookup and both dismiss paths go
	 * through it.
	 */
	private Dialog d;
	/**
	 * Receives empty message 0 after the abort web call returns without a connectivity error.
	 */
	private Handler refreshHandler;
	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Starts as the global tint; updateUI replaces it with the faction colour whenever that lookup
	 * is non-zero, so it keeps the last non-zero colour.
	 */
	private int tintColor = UIManager.getTintColor();

	public AbortQuestDialog(MultiScreenActivity activity) {
		super(activity);
		this.d = showDialogWithAnimation(R.layout.dlg_abortquest_confirm,
				R.anim.fold_down);
		setDialogAppearance();
	}

	/**
	 * Builds three drawable names from the lower-cased faction with the suffixes _lr, _ll and the
	 * bg_frame_ prefix; a view whose drawable lookup returns null keeps its current background.
	 */
	private void setDialogAppearance() {
		String gfxSet = gameEngine.getShipFaction();
		Drawable drawable = getDrawable("bg_panel_" + gfxSet.toLowerCase()+"_lr");
		if (drawable != null) {
			this.d.findViewById(R.id.footer_l).setBackgroundDrawable(
					drawable);
		}
		drawable = getDrawable("bg_panel_" + gfxSet.toLowerCase()+"_ll");
		if (drawable != null) {
			this.d.findViewById(R.id.footer_r).setBackgroundDrawable(
					drawable);
		}
		drawable = getDrawable("bg_frame_" + gfxSet.toLowerCase());
		if (drawable != null) {
			this.d.findViewById(R.id.bg).setBackgroundDrawable(
					drawable);
		}
	}

	/**
	 * Zero until setQuestId is called; updateUI treats zero or negative ids as no quest.
	 */
	private int questId;

	/**
	 * Rebuilding the UI here binds a new abort listener that carries this id.
	 */
	public void setQuestId(int id) {
		this.questId = id;
		updateUI();
	}

	public void setRefreshHandler(Handler handler) {
		this.refreshHandler = handler;
		
	}
	/**
	 * Runs again on every setQuestId; setOnClickListener replaces the previous listeners rather
	 * than adding more.
	 */
	@Override
	protected void updateUI() {
		super.updateUI();
		setDialogAppearance();
		
		int color = UIManager.getColorForFaction(StringUtils.lowerCase(gameEngine.getShipFaction()));
		if(color != 0) {
			tintColor = color;
		}
		TextView itemName = (TextView) this.d.findViewById(R.id.itemNameText);
		itemName.setTextColor(tintColor);
		
		Button cancelButton = (Button) this.d.findViewById(R.id.cancelButton);
		Button abortButton = (Button) this.d.findViewById(R.id.abortButton);

		cancelButton.setOnClickListener(new CancelButtonListener());
		// Only positive ids make the abort button clickable and give it a listener.
		if (questId > 0) {
			abortButton.setClickable(true);
			abortButton.setOnClickListener(new AbortButtonListener(questId));
		}
		setTextColorRecursive(this.d.findViewById(R.id.root), tintColor);
	}

	private class AbortButtonListener implements View.OnClickListener {
		private QuestCsvWebservice questWebservice = new QuestCsvWebservice();
		/**
		 * Captured when the listener is created, so a changed id needs a new listener, which
		 * updateUI supplies.
		 */
		private int questId;

		public AbortButtonListener(int questId) {
			super();
			this.questId = questId;
		}

		@Override
		public void onClick(View v) {

			// Network and inventory work stay off the UI thread, so the whole sequence runs in a
			// background task while a wait dialog shows.
			executeInBackgroundShowingWaitDialog(new Runnable() {

				@Override
				public void run() {
					try {
						Button btn = ((Button)AbortQuestDialog.this.d.findViewById(R.id.abortButton));
						// Cleared before the web call to block repeated presses while it runs.
						btn.setClickable(false);
						String token = LoginTokenProvider
								.get(TrigalaxyApplication.getInstance()
										.getApplicationContext());
						questWebservice.abortQuest(token, questId);
						// Reached only if abortQuest returned without throwing
						// ConnectivityException.
						refreshHandler.sendEmptyMessage(0);
						
						// The inventory refresh runs in its own task, so the dialog closes without
						// waiting for it.
						executeInBackground(new Runnable() {
							
							@Override
							public void run() {
								InventoryHolder.update();
								
							}
						});
						
					} catch (ConnectivityException e) {
						// A connectivity failure is only logged; no message goes to the refresh
						// handler.
						log.error("Abort Quest failed: ", e);
					}
					finally {
						// Closes the dialog on success and on a logged connectivity failure alike.
						AbortQuestDialog.this.d.dismiss();
					}

				}

			});
		}

	}

	private class CancelButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			AbortQuestDialog.this.d.dismiss();
		}

	}
}
