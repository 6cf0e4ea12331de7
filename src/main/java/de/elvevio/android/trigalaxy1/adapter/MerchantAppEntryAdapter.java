/*
 * Fills the shop rows of the merchant screen. Each item shows a direction mark, an icon looked up
 * by item type and a price whose visibility depends on the merchant app level. Items come from the
 * constructor or setData. The buy price is used for items moving from shop to user and the sell
 * price otherwise. The price is shown only when the app level reaches 2 for hangar-owned items or
 * 4 for npc-owned items; below that the row shows " ? ". Each row keeps its Item as a tag under
 * TAGKEY_ITEM.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MerchantAppEntryAdapter extends ArrayAdapter<Item> {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
    private List<Item> data = new ArrayList<Item>();
    private Context mContext;
    private int tintColor;

    public MerchantAppEntryAdapter(Context pContext, int pTextViewResourceId) {
    	super(pContext, pTextViewResourceId);
        mContext = pContext;
    }
    public MerchantAppEntryAdapter(Context pContext, int pTextViewResourceId, List<Item> pData) {
    	super(pContext, pTextViewResourceId);
        mContext = pContext;
        data = pData;
    }

    /**
     * A null list counts as zero rows; ArrayAdapter's own list is not consulted.
     */
    @Override
    public int getCount() {
        return (data != null ? data.size():0);
    }

    /**
     * Null only for a null or empty list; otherwise List.get, which throws for an out-of-range
     * position.
     */
    @Override
    public Item getItem(int pPosition) {
    	if(data!=null && !data.isEmpty())
    		return data.get(pPosition);
    	else
    		return null;
    	
    }

    //
    // create or reuse a row view for each item referenced by the Adapter
    //
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
    	
    	View v = new View(mContext);
    		
    	if(pConvertView == null){
	    	LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	    	v = vi.inflate(R.layout.item_shop_entry, null);
     	}else {
     		v = pConvertView;
     	}
    
    	Item itm = data.get(pPosition);
    	
    	TextView arrow = (TextView) v.findViewById(R.id.shopItemArrow);

    	arrow.setTextColor(mContext.getResources().getColor(R.color.whitea));
    	// One of two arrow characters marks the direction: the first for items passing from shop
    	// to user, the second otherwise. Visibility is set in both branches, so a recycled row
    	// always shows the mark.
    	if(itm.isShopToUser()){
        	arrow.setVisibility(View.VISIBLE);
    		arrow.setText("\u21E6");
    	}else{
    		arrow.setVisibility(View.VISIBLE);
    		arrow.setText("\u21E8");
    	}
    	
    	ImageView imgView = (ImageView) v.findViewById(R.id.shopItemIconImage);
    	TextView tv = (TextView) v.findViewById(R.id.shopItemNameText);
    	tv.setTextColor(mContext.getResources().getColor(R.color.greengray));
    	// The icon is looked up by lower-cased item type; when no drawable is found, the ImageView
    	// is cleared, so a recycled row shows no earlier icon.
    	Drawable d = ItemVisualizer.getDrawable(StringUtils.lowerCase(itm.getType()));
    	if(d!=null){
    		imgView.setImageDrawable(d);
    	}else{
    		imgView.setImageDrawable(null);
    	}
    	tv.setText(" ");
    	int p;
    	// The price shown matches the direction of the trade: the buy price when the shop gives
    	// the item to the user, the sell price when the user gives it to the shop.
    	if(itm.isShopToUser()){
    		p =  itm.getBuyPrice();
    	}else{
        	p =  itm.getSellPrice();
    	}

    	 // Worked case: at merchant app level 3, a hangar item priced 150 shows
    	 // GUITools.formatPrice(150), while an npc item shows " ? " because npc prices need level
    	 // 4.
    	 int appVersion = InventoryHolder.GetMerchantAppLevel();
    	
    	if(itm.getOwner().equals("hangar")){
    		TextView tv2 = (TextView) v.findViewById(R.id.shopItemPrice);
    		tv2.setTextColor(mContext.getResources().getColor(R.color.whitea));
    		if(appVersion>=2){
            	// A price of 0 gives an empty price text rather than a formatted zero.
            	if (p != 0) {
            		String formattedPrice = GUITools.formatPrice(p);
            		tv2.setText(formattedPrice);
            	}else{
            		tv2.setText("");          		
            	}
    		} else tv2.setText(" ? ");
    	}
    	// The owner checks are separate ifs, so the price view is written only when the owner is
    	// exactly "hangar" or "npc".
    	if(itm.getOwner().equals("npc")){
    		TextView tv2 = (TextView) v.findViewById(R.id.shopItemPrice);
    		tv2.setTextColor(mContext.getResources().getColor(R.color.whitea));
    		if(appVersion>=4){
            	if (p != 0) {
            		String formattedPrice = GUITools.formatPrice(p);
            		tv2.setText(formattedPrice);
            	}else{
            		tv2.setText("");          		
            	}
    		} else tv2.setText(" ? ");
    	}
    	  
    	// The Item is stored under the TAGKEY_ITEM key, leaving the view's untyped tag free.
    	v.setTag(R.id.TAGKEY_ITEM, itm);
    	return v;
    }



	/**
	 * @return the data
	 */
	public List<Item> getData() {
		return data;
	}

	/**
	 * @param pData the data to set
	 */
	public void setData(List<Item> pData) {
		// Replaces the reference without copying and without notifying the list view.
		this.data = pData;
	}

	/**
	 * @param tintColor the tintColor to set
	 */
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}
    
}
