/*
 * Shows details of one merchant item: icon, name, description and, depending on trade direction
 * and merchant app level, a price. The constructor reads the app level once; level 2 or higher
 * unlocks prices for hangar items, and level 4 or higher unlocks them for npc items. setObject
 * stores the item and direction and runs updateUI. updateUI styles the frame and tint from the
 * current celestial body's subtype, or from the ship's faction when not at a body. Buying shows
 * the capacity and buy price, selling shows the sell price, and a locked price leaves the price
 * text as the layout provides it.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.GUITools;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.ui.UIManager;

import org.apache.commons.lang.StringUtils;

public class MerchantAppItemDetailsDialog extends Screen {

	/**
	 * BUY also shows capacity and uses getBuyPrice; SELL uses getSellPrice.
	 */
	public enum MerchantType {
		SELL, BUY
	};

	private Dialog d;
	private MerchantType tradeType;
	private Item item;
	private int tintColor = UIManager.getTintColor();
	 /**
	  * Fixed at construction, so a later change of app level applies only to dialogs created
	  * afterwards.
	  */
	 private Boolean showHangarPrice = false;
	 private Boolean showNpcPrice = false;

	public MerchantAppItemDetailsDialog(MultiScreenActivity activity) {
		super(activity);
		this.d = showDialogWithAnimation(R.layout.dlg_merchantappitemdetail, R.anim.fold_down);
		
		String gfxSet = gameEngine.getShipFaction();
		Drawable drawable = getDrawable("bg_frame_" + gfxSet.toLowerCase());
		if (drawable != null) {
			this.d.findViewById(R.id.bg).setBackgroundDrawable(
					drawable);
		}
		
		 // E.g. level 3 shows hangar prices but not npc prices, and level 1 shows neither.
		 int appVersion = InventoryHolder.GetMerchantAppLevel();
		 if(appVersion >= 2) {
			 showHangarPrice = true;
		 }
		 if(appVersion >= 4) {
			 showNpcPrice = true;
		 }
	}

	public void setObject(Item item, MerchantType tradeType) {

		this.item = item;
		this.tradeType = tradeType;

		updateUI();

	}

	protected void updateUI() {
		super.updateUI();
		
		String faction;
		// Frame and tint follow the body being visited when there is one, so the dialog matches
		// that merchant rather than the player's ship.
		if(NavigationSystem.getCurrentCelestialBody() != null) {
			 faction = NavigationSystem.getCurrentCelestialBody().getSubtype();
		}
		else {
			faction = gameEngine.getShipFaction();
		}
		String gfxSet  = faction.toLowerCase();
		Log.d("TriGalaxy","gfxSet for shopitemdetailsdialog="+gfxSet);
		
		// Replaces the ship-faction frame set in the constructor when a drawable exists for this
		// faction.
		Drawable drawable = getDrawable("bg_frame_" + gfxSet);
		if (drawable != null) {
			this.d.findViewById(R.id.bg).setBackgroundDrawable(
					drawable);
		}
		
		// A zero result keeps the previous tint.
		int color = UIManager.getColorForFaction(faction);
		if(color != 0) {
			tintColor = color;
		}

		ImageView imgView = (ImageView) this.d
				.findViewById(R.id.shopItemIconImage);

		TextView itemName = ((TextView) this.d.findViewById(R.id.itemNameText));

		// The icon stays as in the layout when no drawable matches the lower-cased type.
		Drawable img = ItemVisualizer.getDrawable(StringUtils.lowerCase(item.getType()));
		if (img != null) {
			imgView.setImageDrawable(img);
		}

		itemName.setText(ItemVisualizer.getName(item.getType(), item.getName()));
		itemName.setTextColor(tintColor);
		

		TextView priceValueText = (TextView) this.d
				.findViewById(R.id.itemPriceCredits);
		TextView text = (TextView) this.d.findViewById(R.id.text);
		
		TextView description = (TextView) this.d.findViewById(R.id.description);	
		description.setText(ItemVisualizer.getDescription(item.getType(),""));

		if (tradeType == MerchantType.BUY) {
			int cap = gameEngine.purchaseCountPossible(item);

			Log.d("TriGalaxy","space for "+item.getType()+": "+cap);
			String s = "";
			int c = gameEngine.getCapacity(item.getType());
			
			
			// The capacity line appears only for a positive capacity; otherwise the text is set to
			// empty.
			if (c > 0) {
				s = getString(R.string.capacity)+": " + c;
			}
			text.setText(s);

			// Only the owners hangar and npc can show a price, each gated by its own level flag.
			if (item.getOwner().equals("hangar") && showHangarPrice ) {
				int price = item.getBuyPrice();
				priceValueText.setText(GUITools.formatPrice(price));
			}
			if (item.getOwner().equals("npc") && showNpcPrice) {
				int price = item.getBuyPrice();
				priceValueText.setText(GUITools.formatPrice(price));
			}
		}

		if (tradeType == MerchantType.SELL) {
			if (item.getOwner().equals("hangar") && showHangarPrice) {
				int price = item.getSellPrice();
				priceValueText.setText(GUITools.formatPrice(price));
			}
			if (item.getOwner().equals("npc") && showNpcPrice) {
				int price = item.getSellPrice();
				priceValueText.setText(GUITools.formatPrice(price));
			}
		}
		
		// Applied last so every text view under root shares the chosen tint.
		setTextColorRecursive(this.d.findViewById(R.id.root), tintColor);

	}

	public void dismiss() {
		this.d.dismiss();
	}
}
