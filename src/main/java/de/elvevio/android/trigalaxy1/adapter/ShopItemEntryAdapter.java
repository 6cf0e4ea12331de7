/*
 * Turns a list of shop Items into rows of the item_shop_entry layout, showing icon, name, price
 * and a direction arrow. The sellMode flag switches between two displays. In sell mode the arrow
 * is hidden and the sell price is shown. Otherwise the arrow points left for items going from shop
 * to user and right for the rest. Items moving toward the shop that the user already holds at
 * least once, counted through InventoryHolder, are greyed out. Tint color and sellMode are read in
 * getView, so changes show only when rows are rebuilt.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.GUITools;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;
import de.elvevio.android.trigalaxy1.ui.BaseVisualizer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopItemEntryAdapter extends ArrayAdapter<Item> {

	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	private Context mContext;
	private List<Item> data = new ArrayList<Item>();
	private int tintColor;
	private boolean sellMode = false;
	
	public ShopItemEntryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
        mContext = context;
	}

	public ShopItemEntryAdapter(Context context, int layoutResourceId, List<Item> data) {
		super(context, layoutResourceId);
		this.mContext = context;
		this.data = data;
	}

	public int getCount() {
		return data!=null ? data.size() : 0;
	}
	

	 public Item getItem(int position) {
		 // Returns null for a null or empty list; otherwise position must be in range.
		 return data!=null && !data.isEmpty() ? data.get(position) : null;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		row = new View(mContext);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_shop_entry, null); 								
		} else {
			row = convertView;
		}
				
		Item itm = data.get(position);

		TextView arrow = (TextView)row.findViewById(R.id.shopItemArrow);
		// Resets the arrow color on every bind, because a recycled row may still carry the grey
		// color from another item.
		arrow.setTextColor(mContext.getResources().getColor(R.color.whitea));
		if (sellMode) arrow.setVisibility(View.GONE); 
		else {			
			// Items that cannot be sold keep the arrow's space but hide it.
			if (!itm.isSellable()) {
				arrow.setText("⇦");
				arrow.setVisibility(View.INVISIBLE);
			} else if (itm.isShopToUser()) {
				arrow.setVisibility(View.VISIBLE);
				arrow.setText("⇦");
			} else {
				arrow.setVisibility(View.VISIBLE);
				arrow.setText("⇨");
				// A right-arrow item the user already owns, with count above zero, gets a grey
				// arrow.
				if (InventoryHolder.countItemsOfType(itm.getType())>0) {
					arrow.setTextColor(mContext.getResources().getColor(R.color.greengray));
				}
			}
		}
		final ImageView imgView = (ImageView) row.findViewById(R.id.shopItemIconImage);
		final TextView tv = (TextView) row.findViewById(R.id.shopItemNameText);
		final TextView price = (TextView) row.findViewById(R.id.shopItemPrice);
		
		// The tint is applied first and then may be overridden with grey, so a recycled row never
		// keeps a stale grey.
		tv.setTextColor(tintColor);
		price.setTextColor(tintColor);
		
		if (!sellMode) {
			// Applies the same owned-item greying to name and price, for items not flowing from
			// shop to user.
			if (!itm.isShopToUser() && InventoryHolder.countItemsOfType(itm.getType())>0) {
				tv.setTextColor(mContext.getResources().getColor(R.color.greengray));
				price.setTextColor(mContext.getResources().getColor(R.color.greengray));
			}
		}

		int itemImageId = ItemVisualizer.getDrawableIdForType(itm.getType());
		BaseVisualizer.fillImageViewDynamic(imgView, itemImageId);

		tv.setText(ItemVisualizer.getName(itm.getType(), itm.getName()));
		
		// In sell mode, and for items not flowing from shop to user, the sell price is shown. For
		// shop-to-user items the buy price is shown.
		int p = 0;
		if (sellMode) {
			p = itm.getSellPrice();
		} else {
			if (itm.isShopToUser()) {
				p = itm.getBuyPrice();
			} else {
				p = itm.getSellPrice();
			}
		}
		// A price of zero shows as blank rather than a formatted zero.
		if (p!=0) {
			price.setText(GUITools.formatPrice(p));
		} else price.setText("");
		
		// The Item itself is stored on the row so click handlers can read it back.
		row.setTag(R.id.TAGKEY_ITEM, itm);
		return row;
	}

	public List<Item> getData() {
		return data;
	}

	public void setData(List<Item> data) {
		this.data = data;
	} 
	
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}
	
	/**
	 * Takes effect only on the next getView, so the list must be redrawn after switching.
	 */
	public void setSellMode(boolean sellMode) {
		this.sellMode = sellMode;
	}
	
	
}
