/*
 * Shows the player's ship with its condition, capacity and container count, followed by the
 * inventory items whose base type is SHIPTECH. The constructor starts a wait countdown and loads
 * the inventory and ship item in the background. The loader then posts updateUI and
 * cancelWaitDialogCountdown to this screen's own Handler. Tapping a listed item opens the item
 * details dialog in view-only mode.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.dialog.ShopItemDetailsDialog;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.ui.UIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShipScreen extends HeaderFooterScreen implements View.OnClickListener {


	/**
	 * Created on the thread that constructs the screen, so posted runnables run on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Starts empty so that iterating it before the load finishes yields no rows.
	 */
	private List<Item> items = Collections.emptyList();
	/**
	 * Null until loaded; updateUI skips the image and details of the ship while it is null.
	 */
	protected Item ship;

	public ShipScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.ship);
		setLastScreen(CockpitScreen.class);
		
		startWaitDialogCountdown();
		executeInBackground(loadDataRunnable());
		
		// The frame background depends on the faction of the ship.
		activity.findViewById(R.id.bg).setBackgroundDrawable(UIManager.getScreenDrawableForFaction(gameEngine.getShipFaction(), "frame"));
		
		bindClickToScreen(R.id.achievementButton, AchievementScreen.class);
	}

	
	private Runnable loadDataRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				// Both fields are written on this background thread and read by updateUI only
				// after the post below.
				items = InventoryHolder.get();
				ship = gameEngine.getShipItem();
				
				handler.post(new Runnable() {
					@Override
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
		ImageView iv = (ImageView) activity.findViewById(R.id.ship);


		if(ship != null) {
			Drawable d = ItemVisualizer.getDrawable(ship.getType());
			if (d != null)
				iv.setImageDrawable(d);
		}


		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		// The ship image becomes a square whose side is adjustSize(100).
		int size = adjustSize(100);
		lp.width = size;
		lp.height = size;
		iv.setLayoutParams(lp);
		
		if(ship != null) {
			fillTextView(R.id.shipname,
					ItemVisualizer.getName(ship.getType(), ship.getName()));
			fillTextView(R.id.shipdetail1, this.getString(R.string.condition)
					+ ": " + ship.getDurability()+"%");
			// Condition colour by durability: up to 25 red-gray, up to 50 orange-gray, up to 75
			// yellow-gray, e.g. 40% gives orange-gray; above 75 the colour is left unchanged.
			if (ship.getDurability() <= 25)
				setTextColor(R.id.shipdetail1,R.color.redgray);
			else if (ship.getDurability() <= 50)
				setTextColor(R.id.shipdetail1,R.color.orangegray);
			else if (ship.getDurability() <= 75)
				setTextColor(R.id.shipdetail1,R.color.yellowgray);
			fillTextView(R.id.shipdetail2, this.getString(R.string.capacity)
					+ ": " + gameEngine.getCapacity(ship.getType()));
			fillTextView(
					R.id.shipdetail3,
					String.valueOf(gameEngine.getItemTypeConfig()
							.findItemType(ship.getType())
							.getMaxContainerAmount())
							+ " "
					+ this.getString(R.string.container));
		}
		
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		// Rows are rebuilt from scratch on each update, so repeated calls do not duplicate them.
		container.removeAllViews();
		
		List<Item> sublist = new ArrayList<Item>();
		
		// Only items whose type key maps to base type SHIPTECH are listed.
		for (Item i : items) {
			String basetype = gameEngine.getItemTypeConfig().findBaseTypeForItemTypeKey(i.get("type"));
			if("SHIPTECH".equals(basetype)) {
				sublist.add(i);
			}
		}
		
		for (Item i : sublist) {
			ViewGroup itemViewGroup = (ViewGroup) activity.getLayoutInflater()
					.inflate(R.layout.item_item, null);
			
			
			TextView descr = ((TextView) itemViewGroup
					.findViewById(R.id.descr));
			descr.setText(ItemVisualizer.getName(i.get("type"), i.get("name")));
			((TextView) itemViewGroup.findViewById(R.id.count)).setText(Integer
					.toString(i.getAmount()) + "x");
			Drawable d = ItemVisualizer.getDrawable(i.get("type"));
			if (d != null)
			((ImageView) itemViewGroup.findViewById(R.id.image))
					.setImageDrawable(d);

			// The item is stored as a tag on its row so that onClick can tell item rows from other
			// views.
			itemViewGroup.setTag(R.id.TAGKEY_ITEM, i);
			itemViewGroup.setOnClickListener(this);

			container.addView(itemViewGroup);
		}
		
		setTextColorRecursive(container, UIManager.getTintColor());
		setTextColorRecursive(activity.findViewById(R.id.content),
				UIManager.getTintColor());

	}
	
	@Override
	public void onClick(View v) {
		// Views without an item tag are left to the base class.
		Item i = (Item) v.getTag(R.id.TAGKEY_ITEM);
		if(i != null) {
			ShopItemDetailsDialog dlg = (ShopItemDetailsDialog) instantiateDialog(ShopItemDetailsDialog.class);
			dlg.setObject(i, ShopItemDetailsDialog.TradeType.VIEW);
		} else super.onClick(v);
	}

}
