/*
 * Shows the achievement list. The constructor loads the layout, picks ShipScreen as the screen to
 * return to, looks up the list view and hands updateUI to executeInBackground. updateUI then posts
 * to the handler a task that builds a fresh adapter from AchievementHolder's achievement and
 * user-achievement lists, attaches it to the list and hides the loading spinner.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.widget.ListView;
import android.widget.ProgressBar;

import de.elvevio.android.trigalaxy1.AchievementHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.adapter.AchievementEntryAdapter;
import de.elvevio.android.trigalaxy1.model.Achievement;
import de.elvevio.android.trigalaxy1.model.UserAchievement;

import java.util.List;

public class AchievementScreen extends HeaderFooterScreen {

	/**
	 * Replaced on every updateUI call rather than refreshed in place.
	 */
	private AchievementEntryAdapter adapter;
	private ListView listView;

	public AchievementScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.achievements);
		setLastScreen(ShipScreen.class);
		
		listView = (ListView)activity.findViewById(R.id.achievementList);

		executeInBackground(new Runnable() {
			
			@Override
			public void run() {
				updateUI();
			}
		});
	};
	
    /**
     * Disables and hides the progress bar once the adapter is in place, so the spinner only shows
     * until the first list is set.
     */
    protected void loadingDone() {
        ProgressBar pb = (ProgressBar)activity.findViewById(R.id.loadingProgress);
        pb.setEnabled(false);
        pb.setVisibility(ProgressBar.INVISIBLE);
    }

	@Override
	public void updateUI() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Both lists are read inside the posted task, so each run shows whatever
				// AchievementHolder holds at that moment.
				List<Achievement> achievements= AchievementHolder.getAchievements();
				List<UserAchievement> userAchievements = AchievementHolder.getUserAchievements();
				
				adapter = new AchievementEntryAdapter(activity, 0) ;
				adapter.setData(achievements);
				adapter.setUserAchievements(userAchievements);
				listView.setAdapter(adapter);
		        loadingDone();
			}
		});
	}
}
