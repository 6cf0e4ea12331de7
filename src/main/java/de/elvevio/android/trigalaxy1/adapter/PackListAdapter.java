/*
 * Turns a list of Pack objects into rows of the item_premiumpack layout. Each row shows the pack
 * name and its euro price, then one amount label and icon for each item pile, then two purchase
 * buttons. Tint color and the three click listeners are read inside getView, so they must be set
 * before rows are drawn. A button whose listener is null is hidden. Tapping an item icon routes
 * through onClick, which opens a read-only details dialog for that item type. The context must be
 * a MultiScreenActivity, because getView and onClick cast it to that class.
 */
package de.elvevio.android.trigalaxy1.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.dialog.ShopItemDetailsDialog;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Pack;
import de.elvevio.android.trigalaxy1.model.PackItem;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackListAdapter extends ArrayAdapter<Pack> implements View.OnClickListener {
	
	/**
	 * Used for inflating, for resources and for the MultiScreenActivity casts, so it has to be
	 * that activity.
	 */
	private Context mContext;
	/**
	 * Backing list read by getCount, getItem and getView; it is not passed to the ArrayAdapter
	 * superclass, so the superclass's own add or remove methods do not reach it.
	 */
	private List<Pack> data = new ArrayList<Pack>();
	private int tintColor;
	private View.OnClickListener inAppPurchaseClickListener;
	private View.OnClickListener webshopPurchaseClickListener;
    private View.OnClickListener cannotPurchaseListener;
	
	/**
	 * Leaves data as the empty list, so the adapter reports zero rows until setData is called.
	 */
	public PackListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
        mContext = context;
	}

	public PackListAdapter(Context context, int layoutResourceId, List<Pack> data) {
		super(context, layoutResourceId);
		this.mContext = context;
		this.data = data;
	}

	public int getCount() {
		// A null list counts as zero rows rather than throwing.
		return data!=null ? data.size() : 0;
	}

	 public Pack getItem(int position) {
		 // Returns null for a null or empty list; otherwise position must be in range or List.get
		 // throws.
		 return data!=null && !data.isEmpty() ? data.get(position) : null;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		row = new View(mContext);
		// A recycled convertView is reused as is; the layout is inflated only when there is
		// nothing to recycle.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_premiumpack, null); 								
		} else {
			row = convertView;
		}
				
		Pack currentPack = data.get(position);

		TextView tv = (TextView)row.findViewById(R.id.name);
		tv.setTextColor(tintColor);
		tv.setText(currentPack.getName());

        tv = (TextView)row.findViewById(R.id.price);
        tv.setTextColor(tintColor);
        // Price is held in cents and scaled by 0.01, so 499 becomes "€4.99"; String.format uses
        // the default locale, so the separator may be a comma.
        String str = String.format("€%.2f", currentPack.getPrice() * 0.01f);
        tv.setText(str);

		LinearLayout content = (LinearLayout)row.findViewById(R.id.content);
		// A recycled row still holds the previous pack's labels and icons, so clearing here keeps
		// them from piling up.
		content.removeAllViews();
		
		Log.d("TriGalaxy", "pack " + currentPack.getId() + " has " + currentPack.getItems().size() + " item piles");
		for (PackItem itm : currentPack.getItems()) {			
			String type = itm.getItemType();
			int amount = itm.getAmount();
			TextView amountView = new TextView(mContext);
			amountView.setText(Integer.toString(amount) + "x");
			content.addView(amountView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			ImageView iv = new ImageView(mContext);
			int resId = ItemVisualizer.getDrawableId(type);
			
			iv.setImageResource(resId);			
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						
			// Stores the item type on the icon so the shared onClick can tell which item was
			// tapped.
			iv.setTag(R.id.TAGKEY_ITEM, type);
			iv.setOnClickListener(this);
			// Icons are a 30-unit square scaled by the activity, e.g. scale 1.5 gives 45 x 45
			// pixels.
			content.addView(iv, new ViewGroup.LayoutParams(Math.round(((MultiScreenActivity)mContext).getScale()*30), Math.round(((MultiScreenActivity)mContext).getScale()*30)));
			
		}

        View btn = row.findViewById(R.id.purchase_google);
        if (inAppPurchaseClickListener != null) {
            // The pack id travels on the button tag, so one shared listener can serve every row.
            btn.setTag(R.id.TAGKEY_PACKID, currentPack.getId());
            if (currentPack.canPurchase()) {
                btn.setOnClickListener(inAppPurchaseClickListener);
                btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_panel_button_green));
            }
            else {
                // Packs that cannot be bought still get a click handler, the cannot-purchase one,
                // plus the disabled background.
                btn.setOnClickListener(cannotPurchaseListener);
                btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_panel_button_green_disabled));
            }
        } else {
            btn.setVisibility(View.GONE);
        }

        btn = row.findViewById(R.id.purchase_webshop);
        if (webshopPurchaseClickListener != null) {
            btn.setTag(R.id.TAGKEY_PACKID, currentPack.getId());
            if (currentPack.canPurchase()) {
                btn.setOnClickListener(webshopPurchaseClickListener);
                btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_panel_button_green));
            }
            else {
                btn.setOnClickListener(cannotPurchaseListener);
                btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_panel_button_green_disabled));
            }
        } else {
            btn.setVisibility(View.GONE);
        }
		// The Pack object itself, not its index, is stored under this key.
		row.setTag(R.id.TAGKEY_PACK_POSITION, currentPack);
		((MultiScreenActivity)mContext).setTypefaceByTag(row);

		return row;
	}

	public List<Pack> getData() {
		return data;
	}

	public void setData(List<Pack> data) {
		this.data = data;
	} 
	
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}	

	public void setInAppPurchaseClickListener(View.OnClickListener inAppPurchaseClickListener) {
	    this.inAppPurchaseClickListener = inAppPurchaseClickListener;
    }

    public void setWebshopPurchaseClickListener(View.OnClickListener webshopPurchaseClickListener) {
        this.webshopPurchaseClickListener = webshopPurchaseClickListener;
    }

    public void setCannotPurchaseListener(View.OnClickListener cannotPurchaseListener) {
        this.cannotPurchaseListener = cannotPurchaseListener;
    }

	/**
	 * Builds a single Item with amount 1 and durability 100 from the tapped type, then opens the
	 * shop details dialog in VIEW mode, so the user can look at it but not trade.
	 */
	public void onClick(View v) {
		String itemType = (String) v.getTag(R.id.TAGKEY_ITEM);
		
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("type", itemType);
		properties.put("amount", "1");
		properties.put("durability", "100");
		
		Item itm = new Item(properties);
		ShopItemDetailsDialog dlg = (ShopItemDetailsDialog)((MultiScreenActivity)mContext).screen.instantiateDialog(ShopItemDetailsDialog.class);
		dlg.setObject(itm, ShopItemDetailsDialog.TradeType.VIEW);
		
	}

	
}
