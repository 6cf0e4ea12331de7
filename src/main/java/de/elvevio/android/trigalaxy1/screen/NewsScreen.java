/*
 * Loads the news list from NewsHolder in the background, then rebuilds the screen on the handler's
 * thread. updateUI creates one inflated item per news entry and marks each entry as read. It gives
 * a delete button only to entries whose pmTarget equals the user's id. A delete click calls the
 * web service in the background; on success the entry is dropped from NewsHolder, the field news
 * is replaced by the result, and the list is rebuilt.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.GUITools;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NewsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.News;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.NewsCsvWebService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This screen displays news. It can be used to show personal messages as well.
 * 
 */
public class NewsScreen extends HeaderFooterScreen {
	private final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Written by updateData in the background and replaced on the handler's thread after a delete;
	 * updateUI reads it.
	 */
	private List<News> news;
	private NewsCsvWebService newsCsvWebService=new NewsCsvWebService();
	private ViewGroup container;

	public NewsScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.news);

		container = (ViewGroup) activity.findViewById(R.id.container);

		setLastScreen(CockpitScreen.class);

		// The wait dialog is cancelled only after the first rebuild finishes.
		startWaitDialogCountdown();
		executeInBackground(new Runnable() {
			public void run() {
				updateData();
			}
		});
	}

	protected void updateData() {
		this.news = NewsHolder.get();
		// The views are touched only inside this post, since updateData runs off the UI thread.
		handler.post(new Runnable() {
			public void run() {
				updateUI();
				cancelWaitDialogCountdown();
			}
		});
	}

	@Override
	protected void updateUI() {
		// Clearing first lets updateUI be called again after a delete without duplicating items.
		container.removeAllViews();
		// Each entry missing pmTarget counts as 0, so its delete button is hidden unless the user
		// id is 0. Every displayed entry is reported as read on each rebuild.
		for (News n : this.news) {
			// populate template
			View v = activity.getLayoutInflater().inflate(R.layout.item_news,
					null);
			((TextView) v.findViewById(R.id.subject)).setText(n.getSubject());
			((TextView) v.findViewById(R.id.text)).setText(n.getMessage());
			((TextView) v.findViewById(R.id.date))
					.setText(GUITools.formatDatetimeShort(n.getTimestamp()));
			
			// get delete button
			ImageView deleteButton = ((ImageView)v.findViewById(R.id.deleteNewsButton));
			
			// in case of PM: display delete button
			// clicking on delete will remove the PM from screen
			if(n.getIntDefault("pmTarget", 0) != UserCharacterHolder.get().getId()) {
				// otherwise hide delete button
				deleteButton.setVisibility(View.INVISIBLE);
			} else {
				// The news id travels in the button's tag, so one listener serves all buttons.
				deleteButton.setTag(R.id.TAGKEY_NEWS_ID, n.getId());
				deleteButton.setOnClickListener(this);
			}
			
			// set read-status = true
			NewsHolder.notifyNewsRead(n.getId());

			container.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		// Views without an Integer tag are ignored and not passed to the base click handling.
		Object oni = v.getTag(R.id.TAGKEY_NEWS_ID);
		if (oni!=null && oni instanceof Integer) {
			final int newsId = ((Integer)oni).intValue();
			
			// The web service is called off the UI thread; the screen is updated through the
			// handler.
			executeInBackground(new Runnable() {
				public void run() {
					String loginToken = LoginTokenProvider.get(TrigalaxyApplication
							.getInstance().getApplicationContext());
					
					// A ConnectivityException is only logged and leaves result false, so the
					// screen stays unchanged.
					boolean result = false;
					try {
						result = newsCsvWebService.deleteNonGlobalNews(loginToken, newsId);
					} catch (ConnectivityException e) {
						log.error("Unable to delete news",e);
					}
					if(result) {
						// Dropping and redrawing happen on the handler's thread, only after the
						// server reports success.
						handler.post(new Runnable() {
							public void run() {
								// update screen in case of success
								news = NewsHolder.dropNews(newsId);
								updateUI();
							}
						});
					}
				}
			});
		}
	}
}
