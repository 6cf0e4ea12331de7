/*
 * Shows a celestial body's trading information in two lists: items its merchants offer and items
 * they take, read from the star cache at the player's merchant app level. setObject stores the
 * star and body id and runs updateUI. updateUI binds the close button to the listener given
 * through setOnBackListener, so that listener must be set first. When the body id does not
 * resolve, the lists keep their current contents and the emblem stays hidden. Otherwise each list
 * gets a new adapter, and the emblem is shown if a drawable exists for the body's subtype.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.StarCache;
import de.elvevio.android.trigalaxy1.adapter.MerchantAppEntryAdapter;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.screen.Screen;

import java.util.ArrayList;
import java.util.List;

public class MerchantAppDialog extends Screen  {

	private Dialog d;
	private View.OnClickListener onBackListener;
	private int celestialBodyId;
	private ListView merchantBuyListView;
	private ListView merchantSellListView;
	/**
	 * Only its name is read, for the heading; the body itself is looked up through
	 * celestialBodyId.
	 */
	private Star star; 

	public MerchantAppDialog(MultiScreenActivity activity) {
		super(activity);
		this.d = showDialogWithAnimation(R.layout.dlg_merchantapp, R.anim.fold_down);
			this.d.findViewById(R.id.bg).setBackgroundDrawable(
					getDrawable("bg_frame_"+gameEngine.getShipFaction().toLowerCase()));

		merchantBuyListView = (ListView) this.d
				.findViewById(R.id.merchantBuyListView);
		merchantSellListView = (ListView) this.d
				.findViewById(R.id.merchantSellListView);

		ImageView image = (ImageView) this.d
				.findViewById(R.id.label_footer);
		image.setImageDrawable(getDrawable("bg_panel_"
				+ gameEngine.getShipFaction().toLowerCase()+"_lr"));
	}

	public void setObject(Star star, int celestialBodyId) {
		this.star = star;
		this.celestialBodyId = celestialBodyId;
		updateUI();
	}

	public void setOnBackListener(View.OnClickListener onClickListener) {

		this.onBackListener = onClickListener;
	
	}

	protected void updateUI() {
		super.updateUI();
		
		CelestialBody cb = NavigationSystem.getCelestialBody(celestialBodyId);
		
		Button bClose = (Button) this.d.findViewById(R.id.merchantappclose);
		// Rebound on every updateUI, so a listener set after setObject takes effect only on the
		// next refresh.
		bClose.setOnClickListener(onBackListener);
		
		((TextView) this.d.findViewById(R.id.object_current_location)).setText(		
				star.getName()+"'s trading infos:");
		ImageView emblemImage = (ImageView) this.d.findViewById(R.id.emblem);
		// Hidden first so it stays hidden when the body is unknown or has no emblem drawable.
		emblemImage.setVisibility(View.INVISIBLE);
		if(cb != null) {
		
			// What the body's merchants sell goes to the buy list, what they buy to the sell list.
			List<Item> buy = new ArrayList<Item>();
			List<Item> sell = new ArrayList<Item>();
			// Fetched again on each updateUI using the current merchant app level.
			for (Item item : StarCache.getInstance().GetMerchantItems(celestialBodyId, InventoryHolder.GetMerchantAppLevel())) {
				(item.isShopToUser() ? buy : sell).add(item);
			}
			// New adapters replace the old list contents on every refresh.
			merchantBuyListView.setAdapter(new MerchantAppEntryAdapter(activity, 0, buy));
			merchantSellListView.setAdapter(new MerchantAppEntryAdapter(activity, 0, sell));
			
			// Name built from the lower-cased body subtype plus _02; a missing drawable leaves the
			// emblem hidden.
			Drawable drawable = getDrawable("emblem_"+cb.getSubtype().toLowerCase()+"_02");
			if(drawable != null) {
				emblemImage.setImageDrawable(drawable);
				emblemImage.setVisibility(View.VISIBLE);
			}

		}
				
	}

	public void dismiss() {
		this.d.dismiss();
	}
}
