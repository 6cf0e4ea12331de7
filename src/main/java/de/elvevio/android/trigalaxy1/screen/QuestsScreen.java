/*
 * Shows the player's quests from QuestsHolder in a list once the navigation environment has been
 * loaded asynchronously. Tapping a quest whose target star is not the current star requests that
 * star's sector and opens the sector map. Each entry's abort button opens AbortQuestDialog with
 * refreshHandler, whose message refetches QuestsHolder and rebuilds the list. updateUI builds a
 * new adapter on every call, so the first load and each refresh both replace the whole list.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.elvevio.android.trigalaxy1.GalaxyNavigationSystem;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.adapter.QuestEntryAdapter;
import de.elvevio.android.trigalaxy1.dialog.AbortQuestDialog;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.model.Star;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestsScreen extends HeaderFooterScreen implements AdapterView.OnItemClickListener {
	protected final Logger log = LoggerFactory.getLogger(getClass());
	private ListView listView;
	private QuestEntryAdapter adapter;


	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that builds the
	 * screen; the abort dialog sends to it, and reloadQuestList then runs there.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			reloadQuestList();
		}
	};

	public QuestsScreen(MultiScreenActivity activity) {
		super(activity);

		setup(R.layout.quests);

		setLastScreen(CockpitScreen.class);

		listView = (ListView) activity.findViewById(R.id.questList);

		// The wait countdown starts before the async request, and the callback cancels it.
		startWaitDialogCountdown();
		NavigationSystem.obtainEnvironmentAsync(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Skips all UI work if the user has left the screen before the environment
				// arrived.
				if(isScreenActive())
				{
					updateUI();
					cancelWaitDialogCountdown();
					loadingDone();
				}
			}
		});
		
	}

	protected void showLoadingAnimation() {
		ProgressBar pb = (ProgressBar) activity.findViewById(R.id.loadingProgress);
		if (pb != null) {
			pb.setEnabled(true);
			pb.setVisibility(View.VISIBLE);
		}
	}

	protected void loadingDone() {
		ProgressBar pb = (ProgressBar) activity.findViewById(R.id.loadingProgress);
		pb.setEnabled(false);
		pb.setVisibility(View.INVISIBLE);
	}

	protected void reloadQuestList() {
		showLoadingAnimation();
		QuestsHolder.update();
		updateUI();
		loadingDone();
	}

	@Override
	protected void updateUI() {
		adapter = new QuestEntryAdapter(activity, 0, QuestsHolder.get());
		adapter.setAbortQuestListener(new AbortQuestClickListener());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// An empty list still gets its empty adapter before the hint is shown.
		if (QuestsHolder.get().size() == 0) {
			showInfoUsingHandler(R.string.warning_no_quests, R.drawable.questmarker, 0, 0, "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		Quest q = adapter.getItem(pos);
		// Quests that target the star the player is already at are ignored, and no navigation
		// happens.
		if (q != null && q.getTargetStarId() != NavigationSystem.getStar().getId()) {
			Star targetSystem = NavigationSystem.getStarById(q.getTargetStarId());

			GalaxyNavigationSystem.setRequestedSector(targetSystem.getSector());
			instantiateScreen(SectorMapNavigationScreen.class);
		}
	}

	private class AbortQuestClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AbortQuestDialog dlg = (AbortQuestDialog) instantiateDialog(AbortQuestDialog.class);
			dlg.setRefreshHandler(refreshHandler);

			// the quest id is attached to the clicked view as a tag
			Integer questId = (Integer) v.getTag(R.id.TAGKEY_QUEST_ID);
			// Without the tag the dialog is still opened, but no quest id is set on it.
			if (questId != null) {
				dlg.setQuestId(questId);
			}
		}
	}

}
