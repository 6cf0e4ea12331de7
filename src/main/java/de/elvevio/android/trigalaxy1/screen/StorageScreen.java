/*
 * Lists the player's stored items grouped by where they are held: first a section for the ship's
 * own storage, then one section for each item whose type has capacity, then placeholder rows for
 * unused bays. Inventory and ship are loaded in the background behind a wait dialog, and updateUI
 * rebuilds the whole list on the handler's thread from those two fields. Tapping an item or a
 * container header opens a details dialog showing a sell price from the item type config. That
 * dialog is given refreshHandler so it can trigger a fresh load.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.ShopItemDetailsDialog;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.ui.BaseVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageScreen extends HeaderFooterScreen {
	protected Item ship;
	private Handler handler = new Handler();
	/**
	 * Stays empty until the first background load replaces it, so an earlier updateUI would build
	 * only the ship section.
	 */
	private List<Item> items = Collections.emptyList();
	
	/**
	 * Any message reloads inventory and ship, whatever its content; onClick hands this handler to
	 * the details dialog.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshContent();
		}
	};
	
	
	public StorageScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.storage);
		setLastScreen(CockpitScreen.class);
		refreshContent();
	}
	
	/**
	 * Each call shows the wait dialog, and the UI update posted after loading cancels it once the
	 * rows are rebuilt.
	 */
	private void refreshContent() {
		startWaitDialogCountdown();
		executeInBackground(loadDataRunnable());
	}

	private Runnable loadDataRunnable() {
		return new Runnable() {
			public void run() {
				// Both fields are written here on the background thread and read by updateUI after
				// the post below.
				items = InventoryHolder.get();
				ship = gameEngine.getShipItem();
				handler.post(new Runnable() {
					public void run() {
						updateUI();
						cancelWaitDialogCountdown();
					}
					
				});
			}
			
		};
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		
		fillTextView(R.id.cash, UserCharacterHolder.getCashFormatted());
		
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		// Each call rebuilds every row from scratch, so repeated refreshes do not duplicate views.
		container.removeAllViews();
		
		List<Item> containerItems = new ArrayList<Item>();
		// The leading null stands for the ship's own storage, so that section is always first; an
		// item becomes a section when its type has capacity above zero, and the ship is skipped by
		// reference comparison.
		containerItems.add(null);
		for (Item i : items) {
			if (gameEngine.getCapacity(i.getType())>0 && i != ship) {
				containerItems.add(i);
			}
		}
		
		int containerCount = 0;
		// For example, ship S with id 5, container C with id 7, ore O inside 7 and fuel F inside 5
		// give sections [null, C]: F is listed under the ship, O under C, and containerCount ends
		// at 1.
		for (Item containerItem : containerItems) {
			ViewGroup containerViewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_container_item, null);
			container.addView(containerViewGroup);
			ViewGroup containerRoot = (ViewGroup) containerViewGroup.findViewById(R.id.root);
			
			List<Item> sublist = new ArrayList<Item>();

			if (containerItem==null) {
				// the shipstorage
				ViewGroup containerHeadViewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_container_head, null);
				setTextColorRecursive(containerHeadViewGroup, UIManager.getTintColor());
				
				if (ship!=null) {
					((TextView) containerHeadViewGroup.findViewById(R.id.descr)).setText(ItemVisualizer.getName(ship.getType(), ship.getName()));
						
					int shipIconId = ItemVisualizer.getDrawableIdForType(ship.getType());
					ImageView shipImageView = (ImageView) containerHeadViewGroup.findViewById(R.id.image);
					BaseVisualizer.fillImageViewDynamic(shipImageView, shipIconId);
				}
				
				containerRoot.addView(containerHeadViewGroup);

				for (Item i : items) {
					// The condition is read as (ship present and item in the ship) or item in
					// container 0, and container types are then excluded, so items in container 0
					// appear here even without a ship.
					if (i!=ship && (ship!=null && i.isInContainer(ship.getId()) || i.isInContainer(0)) && !gameEngine.isContainer(i.getType()))
						sublist.add(i);
				}
			} else if (ship!=containerItem) {
				// a container
				Log.d("TriGalaxy", "container: "+containerItem.getType());
				
				// Only container types use up a bay; other items with capacity still get a section
				// but do not reduce the free-bay count.
				if (gameEngine.isContainer(containerItem.getType())) containerCount++;
				
				ViewGroup containerHeadViewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_container_head, null);
				
				((TextView) containerHeadViewGroup.findViewById(R.id.descr)).setText(ItemVisualizer.getName(containerItem.getType(), containerItem.getName()));
					
				int containerIconId = ItemVisualizer.getDrawableIdForType(containerItem.getType());
				ImageView containerImageView = (ImageView) containerHeadViewGroup.findViewById(R.id.image);
				BaseVisualizer.fillImageViewDynamic(containerImageView, containerIconId);
				
				// The tag lets this header open the details dialog in onClick, while the ship
				// header gets no tag or listener.
				containerHeadViewGroup.setTag(R.id.TAGKEY_ITEM, containerItem);
				containerHeadViewGroup.setOnClickListener(StorageScreen.this);
				
				containerRoot.addView(containerHeadViewGroup);
			
				for (Item i : items) {
					if (i.isInContainer(containerItem.getId()))
						sublist.add(i);
				}
			}
			
			// items inside this container
			for (Item i : sublist) {
				ViewGroup itemViewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_item, null);
				
				((TextView) itemViewGroup.findViewById(R.id.descr)).setText(ItemVisualizer.getName(i.getType(), i.getName()));
				((TextView) itemViewGroup.findViewById(R.id.count)).setText(Integer.toString(i.getAmount())+"x");
				// icon
				int itemIconId = ItemVisualizer.getDrawableIdForType(i.getType());
				ImageView itemImageView = (ImageView) itemViewGroup.findViewById(R.id.image);
				BaseVisualizer.fillImageViewDynamic(itemImageView, itemIconId);

				itemViewGroup.setTag(R.id.TAGKEY_ITEM, i);
				itemViewGroup.setOnClickListener(StorageScreen.this);
				
				containerRoot.addView(itemViewGroup);
			}
			
			// Tinting the whole root also colours the container header and item rows, which are
			// not tinted when they are inflated.
			setTextColorRecursive(containerRoot, UIManager.getTintColor());
			
		}
		
		// Free bays = ship's max containers minus containers counted, for example 4 - 1 = 3
		// placeholders; zero or less, or no ship, adds none.
		int dummyCount = ship == null ? 0 : gameEngine.getItemTypeConfig().findItemType(ship.getType()).getMaxContainerAmount() - containerCount;
		// Placeholder bays get neither a tag nor a listener, so tapping them does nothing.
		for (int dummy=0; dummy<dummyCount; dummy++) {
			ViewGroup containerViewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_container_item, null);
			container.addView(containerViewGroup);
			ViewGroup containerRoot = (ViewGroup) containerViewGroup.findViewById(R.id.root);
			
			ViewGroup containerHeadViewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_container_head, null);
			setTextColorRecursive(containerHeadViewGroup, UIManager.getTintColor());
			((TextView) containerHeadViewGroup.findViewById(R.id.descr)).setText(R.string.free_bay);
			ImageView bayImageView = (ImageView) containerHeadViewGroup.findViewById(R.id.image);
			bayImageView.setImageResource(R.drawable.empty);
			containerRoot.addView(containerHeadViewGroup);
		}
	}

	@Override
	public void onClick(View v) {
		Item i = (Item) v.getTag(R.id.TAGKEY_ITEM);
		// Views without an item tag fall through to the superclass handler.
		if (i!=null) {		
			ShopItemDetailsDialog dlg = (ShopItemDetailsDialog) instantiateDialog(ShopItemDetailsDialog.class);
			// The sell value from the item's type config is written onto the tapped item, which is
			// the same object held in items, before the dialog shows it in view-only mode.
			int p = gameEngine.getItemTypeConfig().findItemType(i.getType()).getSellValue();
			i.setSellPrice(p);
			dlg.setObject(i, ShopItemDetailsDialog.TradeType.VIEW);			
			dlg.setRefreshHandler(refreshHandler);
		} else
			super.onClick(v);
		
	}
	
}
