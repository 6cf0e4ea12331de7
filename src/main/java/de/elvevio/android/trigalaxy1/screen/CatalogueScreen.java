/*
 * Shows a catalogue of the stars held in StarCache, with a detail panel and a merchant-item grid
 * for the star that is picked. The constructor loads the stars sorted by name ascending, then
 * waits for NavigationSystem's asynchronous environment reply before it builds the list and shows
 * the first star. Tapping a list entry records that star, refills the detail panel and rebuilds
 * the merchant grid. The hyperdrive button then opens the sector map for that star's sector, or
 * the galaxy map if no entry was tapped. The name and time sort views keep their current order in
 * their view tag, flip it on each click, reload the list and rebuild the adapter through updateUI.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.GalaxyNavigationSystem;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.StarCache;
import de.elvevio.android.trigalaxy1.adapter.CatalogueAppEntryAdapter;
import de.elvevio.android.trigalaxy1.adapter.MerchantAppImageAdapter;
import de.elvevio.android.trigalaxy1.dialog.MerchantAppItemDetailsDialog;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogueScreen extends HeaderFooterScreen implements
		AdapterView.OnItemClickListener {
	protected final Logger log = LoggerFactory.getLogger(getClass());

	private View sortName;
	private View sortTime;
	private View sortDist;
	private ListView starList;
	private GridView merchantGrid;
	/**
	 * The list currently shown; the sort listeners replace it, and fillStarList reads it each time
	 * it builds a new adapter.
	 */
	private List<Star> data;
	private int lastClickedStarId;
	/**
	 * Set only when a list entry is tapped, so it stays null while just the first star is shown
	 * after loading, and hyperdrive then falls back to the galaxy map.
	 */
	private Star lastClickedStar;
	private View hyperdriveButton;

	public CatalogueScreen(MultiScreenActivity pActivity) {
		super(pActivity);
		setup(R.layout.catalogue);
		setLastScreen(NavigationScreen.class);

		this.sortName = activity.findViewById(R.id.sortCatalogueName);
		this.sortTime = activity.findViewById(R.id.sortCatalogueTime);
		this.sortDist = activity.findViewById(R.id.sortCatalogueDist);

		// The drawable name is "bg_frame_" plus the lowercased ship faction, so each faction needs
		// a matching drawable.
		activity.findViewById(R.id.frame_star_detail).setBackgroundDrawable(getDrawable("bg_frame_"+gameEngine.getShipFaction().toLowerCase()));

		sortName.setOnClickListener(sortByNameListener);
		sortTime.setOnClickListener(sortByTimeListener);

		// These tags seed the toggle state that the sort listeners compare with ==, which works
		// because the values are enum constants; NameASC matches the order used to load the first
		// list below.
		this.sortName.setTag(StarCache.StarSortOrder.NameASC);
		this.sortTime.setTag(StarCache.StarSortOrder.TimeASC);

		starList = (ListView) activity.findViewById(R.id.starList);

		merchantGrid = (GridView) activity.findViewById(R.id.merchantGrid);

		bindOnClickListener(R.id.hyperdrive);

		// The countdown is cancelled both inside the async handler and by fillStarList once the
		// list has been posted.
		startWaitDialogCountdown();

		data = StarCache.getInstance().getAllStars(StarCache.StarSortOrder.NameASC, true);

		NavigationSystem.obtainEnvironmentAsync(new Handler(){
			public void handleMessage(Message msg) {
				// The reply can arrive after the user has left this screen, and in that case no
				// views are touched.
				if (isScreenActive()) {
					showLoadingAnimation();
					
					fillStarList();

					// Guards get(0), which would throw when the cache holds no stars.
					if(!getStarList().isEmpty())
					{
						fillStarDetails(getStarList().get(0));
						fillMerchantList(getStarList().get(0));
					}

					cancelWaitDialogCountdown();

					loadingDone();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.hyperdrive) {
			if(lastClickedStar!=null) {
				GalaxyNavigationSystem.setRequestedSector(
						lastClickedStar.getSector());
				instantiateScreen(SectorMapNavigationScreen.class);
			}
			else
				instantiateScreen(GalaxyMap.class);
		}
	}

	protected void showLoadingAnimation() {
		ProgressBar pb = (ProgressBar) activity
				.findViewById(R.id.loadingProgress);
		if (pb != null) {
			pb.setEnabled(true);
			pb.setVisibility(View.VISIBLE);
		}
	}

	protected void loadingDone() {
		ProgressBar pb = (ProgressBar) activity
				.findViewById(R.id.loadingProgress);
		pb.setEnabled(false);
		pb.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void updateUI() {
		fillStarList();
	}

	/**
	 * Collects the items of every celestial body of the star at the current merchant app level,
	 * then keeps only the first item of each name; for example, A, B, A from two bodies gives A,
	 * B. At level 0 the grid is left unchanged.
	 */
	private void fillMerchantList(Star pStar) {
		List<Integer> CelBodyIds = StarCache.getInstance().GetCelestialBodyIdList(pStar.getId());
		List<Item> unsortedItemList = new ArrayList<Item>();
		List<Item> itemList = new  ArrayList<Item>();
		for(Integer CelBodyId : CelBodyIds) {
			 unsortedItemList.addAll(StarCache.getInstance().GetMerchantItems(CelBodyId,
					 InventoryHolder.GetMerchantAppLevel()));
		}
		// keep only the first item of each name
		for(Item unsortedItem : unsortedItemList){
			Boolean alreadyInto =  false;
			for(Item sortedItem : itemList) {
				if(unsortedItem.getName().equals(sortedItem.getName())) {
					alreadyInto = true;
					break;
				}
			}
			if(!alreadyInto) itemList.add(unsortedItem);
		}
		unsortedItemList.clear();

		if(InventoryHolder.GetMerchantAppLevel() > 0) {
			merchantGrid.setAdapter(new MerchantAppImageAdapter(activity, itemList));
			merchantGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (v.getTag() != null) {
						Item item = (Item) v.getTag();

						MerchantAppItemDetailsDialog dlg = (MerchantAppItemDetailsDialog) instantiateDialog(MerchantAppItemDetailsDialog.class);
						// Items that go from shop to user open the dialog in BUY mode; all others
						// open it in SELL mode.
						dlg.setObject(item, item.isShopToUser() ? MerchantAppItemDetailsDialog.MerchantType.BUY : MerchantAppItemDetailsDialog.MerchantType.SELL);

					}
				}

			});
		}
	}

	/**
	 * The background task does nothing but post to the UI handler, so the adapter is built and set
	 * on the UI thread from whatever list is current when the post runs.
	 */
	public void fillStarList() {
		executeInBackground(new Runnable(){

			@Override
			public void run() {
				try {
					handler.post(new Runnable() {
						@Override
						public void run() {
							CatalogueAppEntryAdapter starItemListAdapter;
							starItemListAdapter = new CatalogueAppEntryAdapter(
									activity, 0, getStarList());
							starList.setAdapter(starItemListAdapter);
							starItemListAdapter.setTintColor(tintColor);
							starList.setOnItemClickListener(starEntryClickListener);
						}});
				} catch (Exception e) {
					log.error("Unable to load starList: {}", new Object[]{e});
				}

				cancelWaitDialogCountdown();
			}
		});

	}

	private AdapterView.OnItemClickListener starEntryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Entries with no tag are ignored, because the tag is the only source of the Star.
			if(v.getTag() != null) {
				Star star = (Star) v.getTag();
				// Stores the pick so the hyperdrive button can read its sector.
				setLastClickedStarId(star.getId());
				fillStarDetails(star);
				fillMerchantList(star);
			}
		}
	};

	/**
	 * Needs the star_name, star_sector, star_distance and star_travel_time views in the current
	 * layout; distance is labelled in au and travel time in seconds.
	 */
	public void fillStarDetails(Star star) {
		((TextView) activity.findViewById(R.id.star_name)).setText(star
				.getName());
		((TextView) activity.findViewById(R.id.star_sector))
				.setText(getString(R.string.sector) + ": "
						+ StarVisualizer.getSectorName(star));
		((TextView) activity.findViewById(R.id.star_distance))
				.setText(getString(R.string.distance)
						+ ": "
						+ NavigationSystem.calcDistanceTo(
								star) + " " + getString(R.string.au));
		((TextView) activity.findViewById(R.id.star_travel_time))
				.setText(getString(R.string.travel_time)
						+ ": "
						+ NavigationSystem.calcHyperspaceTravelTime(
								star) + " " + getString(R.string.seconds));
	}

	private View.OnClickListener sortByNameListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Assumes the sortName view is a Button, or the cast throws.
			Button btn = (Button) view;
			// If the tag holds neither name order, the list is not reloaded, but updateUI still
			// rebuilds the adapter.
			if (btn.getTag() == StarCache.StarSortOrder.NameASC) {
				btn.setTag(StarCache.StarSortOrder.NameDESC);
				setStarList(StarCache.getInstance().getAllStars(StarCache.StarSortOrder.NameDESC,
						true));
			} else if (btn.getTag() == StarCache.StarSortOrder.NameDESC) {
				btn.setTag(StarCache.StarSortOrder.NameASC);
				setStarList(StarCache.getInstance().getAllStars(StarCache.StarSortOrder.NameASC,
						true));
			}
			updateUI();
		}
	};

	private View.OnClickListener sortByTimeListener = new View.OnClickListener() {

		@Override
		public void onClick(View btn) {
			// Same toggle as the name sort, between TimeASC and TimeDESC.
			if (btn.getTag() == StarCache.StarSortOrder.TimeASC) {
				btn.setTag(StarCache.StarSortOrder.TimeDESC);
				setStarList(StarCache.getInstance().getAllStars(StarCache.StarSortOrder.TimeDESC,
						true));
			} else if (btn.getTag() == StarCache.StarSortOrder.TimeDESC) {
				btn.setTag(StarCache.StarSortOrder.TimeASC);
				setStarList(StarCache.getInstance().getAllStars(StarCache.StarSortOrder.TimeASC,
						true));
			}
			updateUI();
		}
	};

	private View.OnClickListener sortByFameListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
		
	};
	
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	/**
	 * The star is looked up again by id in StarCache rather than kept from the tapped view's tag.
	 */
	private void setLastClickedStarId(int pId) {
		lastClickedStarId = pId;
		setLastClickedStar(pId);
	}

	private void setLastClickedStar(int pId) {
		lastClickedStar = StarCache.getInstance().findStarById(pId);
	}

	private List<Star> getStarList() {
		return data;
	}

	private void setStarList(List<Star> pData) {
		data = pData;
	}
	
	/**
	 * The travel call runs off the UI thread, and the screen change is then posted back to the
	 * handler with a 1 ms delay.
	 */
	protected void startHyperspaceFlight(final int id) {
		executeInBackground(new Runnable(){
			public void run() {
				NavigationSystem.travelThroughHyperspace(id, -1);
				handler.postDelayed(new Runnable(){
					public void run() {
						showHyperspace();
					}
				}, 1);
			}
			
		});
	}

	private void showHyperspace() {
		instantiateScreen(HyperspaceScreen.class).fadeIn();
	}
}
