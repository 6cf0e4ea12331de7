/*
 * Supplies a grid of item icons, one square image cell per item, with each item attached to its
 * cell as a tag. The item list can come from StarCache for a given cell id at the current merchant
 * app level, or be passed in directly. The constructor taking only a context leaves the list empty
 * and records the celestial body id of the user character's position. Each icon is found through
 * ItemVisualizer by the lower-cased item name.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.StarCache;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grid of item icons, one 30 by 30 cell per Item in itemList.
 */
public class MerchantAppImageAdapter extends BaseAdapter {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
    private List<Item> itemList = new ArrayList<Item>();
    private Context mContext;
    private int cellId;

    /**
     * Records cellId from the user character's current position and keeps itemList empty, so with
     * this constructor getCount returns 0.
     */
    public MerchantAppImageAdapter(Context c) {
        mContext = c;
        cellId = UserCharacterHolder.get().getPosition().getCelestialBodyId();
    }
    /**
     * Loads the merchant items for pCellId, passing StarCache the current merchant app level from
     * InventoryHolder.
     */
    public MerchantAppImageAdapter(Context c, int pCellId) {
        mContext = c;
        cellId = pCellId;
        itemList = StarCache.getInstance().GetMerchantItems(pCellId, InventoryHolder.GetMerchantAppLevel());
    }
    public MerchantAppImageAdapter(Context c, List<Item> pItemList) {
        mContext = c;
        itemList = pItemList;
    }

    /**
     * The count is the size of itemList, which each constructor sets.
     */
    public int getCount() {
        return itemList.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0; a cell's Item is reached through
     * the view tag set in getView.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            // AbsListView.LayoutParams takes pixels, so the cell is 30 by 30 pixels; CENTER_CROP
            // scales the icon to fill the square and crops what overflows.
            imageView.setLayoutParams(new AbsListView.LayoutParams(30, 30));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }

        // Icon and tag are set on every call, so a recycled ImageView takes the new item's icon
        // and Item together.
        imageView.setImageDrawable(ConvertItemToItemResource(itemList.get(position)));
        imageView.setTag(itemList.get(position));
        return imageView;
    }

    private Drawable ConvertStringToItemResource(String pItemName){
    	Drawable res = ItemVisualizer.getDrawable(StringUtils.lowerCase(pItemName));
        return res;
    }

    private int ConvertStringToItemResourceId(String pItemName){
    	return Resources.getSystem().getIdentifier(pItemName, "drawable", "de.elvevio.android");
    }

    /**
     * Lower-cases the item's name before the ItemVisualizer lookup, so names that differ only in
     * case map to the same drawable.
     */
    private Drawable ConvertItemToItemResource(Item pItem){
    	Drawable res = ItemVisualizer.getDrawable(StringUtils.lowerCase(pItem.getName()));
        return res;
    }

    private int ConvertItemToItemResourceId(Item pItem){
    	return Resources.getSystem().getIdentifier(pItem.getName(), "drawable", "de.elvevio.android");
    }
}
