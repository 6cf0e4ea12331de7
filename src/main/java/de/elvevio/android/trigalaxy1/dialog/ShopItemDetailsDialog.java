/*
 * Shows one item in a dialog for buying, selling or inspecting it, with a quantity seek bar,
 * faction-themed backgrounds and tint, and action buttons. The constructor opens the dialog at
 * once. setObject must come next, because updateUI reads both the item and the trade type.
 * updateUI picks which price, amount, seek bar, charge bar and buttons are shown for each trade
 * type, and attaches the buy/sell listener. That listener must therefore be set with
 * setOnClickListener before setObject; it can read the chosen quantity through getSeekBarValue.
 * Dump, recharge and activate run server or game calls in the background, then reload the
 * inventory and signal the optional refresh handler.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.EventHandler;
import de.elvevio.android.trigalaxy1.GUITools;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.view.FillingProgressBar;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself as the seek bar listener, so the value label and total price follow the slider
 * while it is dragged.
 */
public class ShopItemDetailsDialog extends Screen implements SeekBar.OnSeekBarChangeListener {

	
	private Item item;
	private TradeType tradeType;
	private android.view.View.OnClickListener onClickListener;
	private Dialog dialog;
	/**
	 * Starts from the global tint and is replaced in updateUI by a non-zero faction colour; once
	 * replaced, it keeps that colour through later updateUI calls.
	 */
	private int tintColor = UIManager.getTintColor();
	
	/**
	 * VIEW shows an owned item without trading and offers dump, recharge or activate depending on
	 * the item's type.
	 */
	public enum TradeType {
		SELL,
		BUY,
		VIEW
	}
	/**
	 * Optional; it gets empty message 0 after a successful dump, recharge or activation, and null
	 * means nobody is notified.
	 */
	private Handler refreshHandler;


	public ShopItemDetailsDialog(MultiScreenActivity activity) {
		super(activity);
		this.dialog = showDialogWithAnimation(R.layout.dlg_shopitemdetail, R.anim.fold_down);
		// The ship faction is the default theme; when docked at a station, the station's subtype
		// replaces it.
		String gfxSet = gameEngine.getShipFaction().toLowerCase();
		if (NavigationSystem.getCurrentCelestialBody()!=null && NavigationSystem.getCurrentCelestialBody().isStation()) {
			String f = NavigationSystem.getCurrentCelestialBody().getSubtype();
			gfxSet =  f.toLowerCase();
		}
		
		// A null drawable leaves the layout's own background in place; the same checks repeat in
		// updateUI.
		Drawable d = getDrawable("bg_panel_"+gfxSet.toLowerCase()+"_lr");
		if (d!=null) {
			dialog.findViewById(R.id.footer_l).setBackgroundDrawable(d);
		}
		d = getDrawable("bg_panel_"+gfxSet.toLowerCase()+"_ll");
		if (d!=null) {
			dialog.findViewById(R.id.footer_r).setBackgroundDrawable(d);
		}
		d = getDrawable("bg_frame_"+gfxSet.toLowerCase());
		if (d!=null) {
			dialog.findViewById(R.id.bg).setBackgroundDrawable(d);
		}
	}
	
	public void setObject(Item item, TradeType tradeType) {
		this.item = item;
		this.tradeType = tradeType;
		updateUI();
	}
	
	
	protected void updateUI() {
		super.updateUI();
		String bgFaction;
		// In VIEW mode, or with no current body, the ship faction sets the theme; otherwise the
		// current body's subtype does, even if the body is not a station, unlike the constructor.
		if (NavigationSystem.getCurrentCelestialBody()!=null && tradeType!=TradeType.VIEW)
			bgFaction = NavigationSystem.getCurrentCelestialBody().getSubtype();
		else
			bgFaction = gameEngine.getShipFaction();
		String gfxSet = bgFaction.toLowerCase();
		Log.d("TriGalaxy","gfxSet for shopitemdetailsdialog="+gfxSet);
		Drawable d = getDrawable("bg_frame_"+gfxSet);
		if (d!=null) {
			dialog.findViewById(R.id.bg).setBackgroundDrawable(d);
		}
		d = getDrawable("bg_panel_"+gfxSet+"_lr");
		if (d!=null) {
			dialog.findViewById(R.id.footer_l).setBackgroundDrawable(d);
		}
		d = getDrawable("bg_panel_"+gfxSet+"_ll");
		if (d!=null) {
			dialog.findViewById(R.id.footer_r).setBackgroundDrawable(d);
		}
		
		
		// A faction colour of 0 counts as none and keeps the previous tint.
		int color = UIManager.getColorForFaction(bgFaction);
		if (color!=0) {
			tintColor = color;
		}
		
		ImageView imgView = (ImageView)dialog.findViewById(R.id.shopItemIconImage);
		TextView priceCredits = (TextView)dialog.findViewById(R.id.itemPriceCredits);
		TextView itemName = (TextView)dialog.findViewById(R.id.itemNameText);
		// Without a matching image, the layout's default icon stays.
		Drawable img = ItemVisualizer.getDrawable(StringUtils.lowerCase(item.getType()));
		
		
		if (img != null) {
			imgView.setImageDrawable(img);
		}
		
		itemName.setText(ItemVisualizer.getName(item.getType(), item.getName()));
		itemName.setTextColor(tintColor);
		
		Button buySellButton = ((Button)dialog.findViewById(R.id.buySellButton));
		Button dumpButton = ((Button)dialog.findViewById(R.id.dumpButton));
		Button rechargeButton = ((Button)dialog.findViewById(R.id.rechargeButton));
		Button activateButton = ((Button)dialog.findViewById(R.id.activateButton));	
		// The activate button and charge bar start hidden; only VIEW branches show them again.
		activateButton.setVisibility(View.GONE);
		TextView priceText = (TextView)dialog.findViewById(R.id.priceText);
		TextView amountText = (TextView)dialog.findViewById(R.id.amount);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		TextView description = (TextView) dialog.findViewById(R.id.description);
		description.setText(ItemVisualizer.getDescription(item.getType(), ""));
		FillingProgressBar charge = (FillingProgressBar) dialog.findViewById(R.id.charge);
		charge.setVisibility(View.GONE);
		
		// This becomes the seek bar maximum: the purchasable count in BUY and the owned count in
		// SELL, and it stays 0 in VIEW.
		int maxPlusInitialOneItem = 0;
		if (tradeType == TradeType.BUY) {
			dialog.findViewById(R.id.footer_l).setVisibility(View.GONE);
			maxPlusInitialOneItem = gameEngine.purchaseCountPossible(item);
			int buyPrice = item.getBuyPrice();
			String capacityText = "";
			int cap = gameEngine.getCapacity(item.getType());
			if (cap>0)
				capacityText = getString(R.string.capacity)+": "+cap;
			text.setText(capacityText);
			
			// In BUY mode the amount field carries the talent or reputation warning instead of a
			// count.
			amountText = setAmountOrWarning(amountText);
			
			dumpButton.setVisibility(View.GONE);
			
			// Zeroing the price sends the code into the else branch below, which hides the price
			// and the buy button.
			if (maxPlusInitialOneItem == 0){
				Log.d("TriGalaxy","purchase count possible = 0");
				buyPrice =0;
			}
		
			if (buyPrice != 0) {
				// Integer division caps the count by cash and then by the purchasable count, e.g.
				// cash 1000 at price 300 gives 3, cut to 2 if purchaseCountPossible is 2. The
				// button shows only if one unit is affordable, canBuyItem holds and the cap is
				// above 0.
				int maxPossibleByCash = UserCharacterHolder.get().getCash()/buyPrice;
				if (maxPossibleByCash > maxPlusInitialOneItem)
					maxPossibleByCash = maxPlusInitialOneItem;
				Log.d("TriGalaxy","max per cash: "+maxPossibleByCash);
				priceCredits.setText(GUITools.formatPrice(buyPrice));
				buySellButton.setVisibility((buyPrice <= UserCharacterHolder.get().getCash()) && gameEngine.canBuyItem(item) && maxPossibleByCash>0? View.VISIBLE : View.GONE);
				showSeekBar(1,maxPossibleByCash);
			} else {
				priceCredits.setVisibility(View.GONE);
				buySellButton.setVisibility(View.GONE);
				priceText.setVisibility(View.GONE);
				// An already-owned ship tech item gets the only-one warning; otherwise a missing
				// compatible container gets its own warning; if neither applies, no message is
				// shown.
				if (gameEngine.isShipTech(item.getType()) && InventoryHolder.countItemsOfType(item.getType())>0) {
					showInfoUsingHandler(R.string.warning_can_have_only_one, 0,0,0,ItemVisualizer.getName(item.getType(), ""));
				} else if (gameEngine.findCompatibleContainers(item.getType()).isEmpty()) {
					showInfoUsingHandler(R.string.warning_no_container, 0,0,0,"");
				}
				showSeekBar(1,0);
				
			}
		
		} 
		// Read outside the branches because both SELL and VIEW use it.
		int sellPrice = item.getSellPrice();
		if (tradeType == TradeType.SELL) {
			priceCredits.setText(GUITools.formatPrice(sellPrice));
			buySellButton.setText(R.string.sellItem);
			// When the item can't be sold, the count stays 0, so the amount reads "0x" and
			// showSeekBar hides the slider.
			if (sellPrice > 0 && gameEngine.canSellItem(item)) {
				priceText.setText(R.string.sellValue);
				maxPlusInitialOneItem = InventoryHolder.countItemsOfType(item.getType());
				buySellButton.setVisibility(maxPlusInitialOneItem>0?View.VISIBLE:View.GONE);
				dialog.findViewById(R.id.footer_l).setVisibility(maxPlusInitialOneItem>0?View.VISIBLE:View.GONE);
			}
			else {
				buySellButton.setVisibility(View.GONE);
				dialog.findViewById(R.id.footer_l).setVisibility(View.GONE);
			}
			text.setText("");
			amountText.setText(Integer.toString(maxPlusInitialOneItem)+"x");
			showSeekBar(1,maxPlusInitialOneItem);
			dumpButton.setVisibility(View.GONE);
			
		}
		// The first matching branch wins: container, then chargeable or rechargeable ship tech,
		// then activatable, then any other item.
		if (tradeType == TradeType.VIEW) {
			dialog.findViewById(R.id.footer_r).setVisibility(View.GONE);
			dialog.findViewById(R.id.footer_l).setVisibility(View.GONE);
			if (gameEngine.isContainer(item.getType())) {
				int cap = gameEngine.getCapacity(item.getType());
				// For containers, the text shows the content count and the price label shows the
				// capacity.
				int content = gameEngine.countItemsInContainer(item);
				text.setText(getString(R.string.content)+": "+content);
				amountText.setText("");
				priceCredits.setText("");
				priceText.setText(getString(R.string.capacity)+": "+cap);
				buySellButton.setVisibility(View.GONE);
				dumpButton.setVisibility(View.GONE);
				amountText.setVisibility(View.GONE);
			} else if (gameEngine.isShipTech(item.getType()) && 
					(gameEngine.canRecharge(item) || gameEngine.getDefaultCharge(item.getType())>0)) {
				if (gameEngine.getDefaultCharge(item.getType())>0) {
					fillChargeBar(item.getCharge(), gameEngine.getDefaultCharge(item.getType()), charge);
				}
				priceCredits.setText("");
				priceText.setVisibility(View.GONE);
				buySellButton.setVisibility(View.GONE);
				dumpButton.setVisibility(View.GONE);
				amountText.setVisibility(View.GONE);
				// Recharge is offered only with energy cells in the inventory and canRecharge
				// true; the footer follows the button.
				boolean enable = InventoryHolder.hasEnergycells() && gameEngine.canRecharge(item);
				dialog.findViewById(R.id.footer_l).setVisibility(enable?View.VISIBLE:View.GONE);
				rechargeButton.setVisibility(enable?View.VISIBLE:View.GONE);
				// Only the id is captured; the listener looks the item up again in the inventory
				// when clicked.
				rechargeButton.setOnClickListener(new RechargeItemClickListener(item.getId(), R.string.info_item_recharged, R.string.warning_could_not_activate));
				
				
			} else if (gameEngine.canActivate(item)) {
				amountText.setText("");
				priceCredits.setText("");
				priceText.setVisibility(View.GONE);
				buySellButton.setVisibility(View.GONE);
				dumpButton.setVisibility(View.GONE);
				activateButton.setVisibility(View.VISIBLE);
				amountText.setVisibility(View.GONE);
				dialog.findViewById(R.id.footer_l).setVisibility(View.VISIBLE);
				activateButton.setOnClickListener(new ActivateItemClickListener(item.getId(), R.string.info_item_activated, R.string.warning_could_not_activate));
			} else {
				if (sellPrice >0)
					priceCredits.setText(GUITools.formatPrice(sellPrice));
				else {
					priceCredits.setVisibility(View.GONE);
					priceText.setVisibility(View.GONE);
				}
				if (gameEngine.getDefaultCharge(item.getType())>0) {
					fillChargeBar(item.getCharge(), gameEngine.getDefaultCharge(item.getType()), charge);
				}
				buySellButton.setVisibility(View.GONE);
				// This INVISIBLE is overwritten below with the dump button's visibility, VISIBLE
				// or GONE.
				dialog.findViewById(R.id.footer_l).setVisibility(View.INVISIBLE);
				// Stackable items show their owned count, e.g. "5x"; a count of zero hides the
				// field.
				if (gameEngine.getItemTypeConfig().findItemType(item.getType()).isStackable()) {
					int count = InventoryHolder.countItemsOfType(item.getType());
					if (count>0) {
						amountText.setText(Integer.toString(count)+"x");
					} else {
						amountText.setVisibility(View.GONE);
					}
				} else {
					amountText.setVisibility(View.GONE);
				}				
				// Dump is offered only for items that are not ship tech and that are present in
				// the inventory.
				dumpButton.setVisibility(!gameEngine.isShipTech(item.getType()) && InventoryHolder.countItemsOfType(item.getType()) != 0 ? View.VISIBLE : View.GONE);
				dialog.findViewById(R.id.footer_l).setVisibility(dumpButton.getVisibility());
				dumpButton.setOnClickListener(new DumpItemClickListener(item.getId())); 
			}
			// VIEW never shows the slider; (0,0) hides its frame and leaves the bar untouched.
			showSeekBar(0,0);
		}
		
		// Whatever listener was set before this call is attached, including null.
		buySellButton.setOnClickListener(onClickListener);
		// Runs last so the tint overrides every text colour set above.
		setTextColorRecursive(dialog.findViewById(R.id.root), tintColor);
		
	}
	
	/**
	 * Dismisses the dialog first, then in the background drops every inventory entry with this id
	 * at its full amount.
	 */
	private class DumpItemClickListener implements android.view.View.OnClickListener {

		private int id;

		public DumpItemClickListener(int id) {
			this.id = id;
			
		}

		public void onClick(View v) {
			ShopItemDetailsDialog.this.dialog.dismiss();
			executeInBackgroundShowingWaitDialog(new Runnable() {
				public void run() {
					UserCharacterCsvWebservice ws = new UserCharacterCsvWebservice();
					int dumped = 0;
					try {
						List<Item> items = InventoryHolder.get();
						for( Item i : items) {
							// Only successful drops add to the total. A ConnectivityException ends
							// the loop, but amounts already dropped still count below.
							if (i.getId() == id && ws.dropItem(LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext()), i, i.getAmount())) {
								dumped+=i.getAmount();
							}
						}
					} catch (ConnectivityException e) {
						Log.w("TriGalaxy", "could not deposit garbage due to exception ",e);
					}
					// When nothing was dropped, no refresh or message follows; otherwise server
					// events are pulled, the cached inventory is reset and the total is reported.
					if (dumped>0) {
						Log.d("TriGalaxy", "dumped "+dumped+" items");
						EventHandler.pullAndHandleEvents(ShopItemDetailsDialog.this.messageVisualizingHandler);
						InventoryHolder.reset();
						if (refreshHandler!=null) {
							refreshHandler.sendEmptyMessage(0);
						}
						showInfoUsingHandler(R.string.info_dumped_waste, R.drawable.icon, dumped, 0,"");
					}
				}
			});
        }

	}

	/**
	 * The missing-talent warning takes priority. An unsellable item gets the can't-buy text, plus
	 * the reputation text when a reputation faction is set, with $n replaced by the condition and
	 * $f by the faction. Otherwise the field is cleared.
	 */
	private TextView setAmountOrWarning(TextView amountText) {
		if (! gameEngine.hasTalentsToTradeItem(item.getType())) {
			amountText.setText(R.string.you_need_a_talent);
		} else if (!item.isSellable()) {
			String warning = getString(R.string.you_cant_buy_item);
			if (StringUtils.isNotBlank(item.getReputationFaction())) {
				String repWarning = getString(R.string.you_need_reputation);
				repWarning = StringUtils.replace(repWarning,"$n",String.valueOf(item.getReputationCondition()));
				repWarning = StringUtils.replace(repWarning,"$f", item.getReputationFaction());
				warning = warning+" "+repWarning;
			}
			amountText.setText(warning);
		} else {
			amountText.setText("");
		}
		return amountText;
	}
	
	/**
	 * The frame shows only for a real choice: (1,3) shows it, (1,1) and (1,0) hide it. INVISIBLE
	 * keeps the layout space. A default of 0 leaves the bar unchanged.
	 */
	private void showSeekBar(int defaultValue, int max) {
		dialog.findViewById(R.id.fl).setVisibility((defaultValue>0&&max>1)?
				View.VISIBLE:View.INVISIBLE);
		if (defaultValue>0) {
			((TextView) dialog.findViewById(R.id.value)).setText(Integer.toString(defaultValue));
			((TextView) dialog.findViewById(R.id.max)).setText(Integer.toString(max));
			
			SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekBar);
			// Setting the maximum first keeps the new progress from being clamped to an older,
			// smaller maximum.
			sb.setMax(max);
			sb.setProgress(defaultValue);			
			sb.setOnSeekBarChangeListener(this);
		}
	}
	
	public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Returns the slider's progress, which the buy/sell listener reads as the chosen quantity.
	 */
	public int getSeekBarValue() {
		SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekBar);
		return sb.getProgress();
	}



	/**
	 * The total is unit price × progress, e.g. 250 × 3 = 750. A zero total in BUY, or a
	 * non-positive one in SELL, keeps the previous price text. VIEW only updates the label.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		TextView priceCredits = (TextView)dialog.findViewById(R.id.itemPriceCredits);
		((TextView) dialog.findViewById(R.id.value)).setText(Integer.toString(progress));
		if (tradeType == TradeType.BUY) {
			int price = item.getBuyPrice() * progress;
			if (price !=0)
				priceCredits.setText(GUITools.formatPrice(price));
		}
		
		if (tradeType == TradeType.SELL) {
			int price = item.getSellPrice() * progress;
			if (price >0)
				priceCredits.setText(GUITools.formatPrice(price));
		}		
	}

	/**
	 * Required by the listener interface; the dialog only reacts to progress changes.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	


	
	/**
	 * Same flow as dump: dismiss, then in the background look the item up by id, and do nothing if
	 * it is gone. On success, events are pulled, the inventory is reset, the refresh handler is
	 * signalled and the success text is shown; otherwise the failure text is shown.
	 */
	private class RechargeItemClickListener implements android.view.View.OnClickListener {

		private int id;
		private int successString;
		private int failString;

		public RechargeItemClickListener(int id, int successStringId, int failStringId) {
			this.id = id;
			this.successString = successStringId;
			this.failString = failStringId;
		}

		public void onClick(View v) {
			ShopItemDetailsDialog.this.dialog.dismiss();
			executeInBackgroundShowingWaitDialog(new Runnable() {
				public void run() {
					Item i = InventoryHolder.findItemById(id);
					if (i != null) {
						if (ShopItemDetailsDialog.this.rechargeItem(i)) {
							EventHandler.pullAndHandleEvents(ShopItemDetailsDialog.this.messageVisualizingHandler);
							InventoryHolder.reset();
							if (refreshHandler!=null) {
								refreshHandler.sendEmptyMessage(0);
							}
							showInfoUsingHandler(successString, R.drawable.icon, 1, 0, ItemVisualizer.getName(i.getType(),i.getName()));
						} else {
							showInfoUsingHandler(failString, R.drawable.icon, 1, 0, ItemVisualizer.getName(i.getType(),i.getName()));
						}
					}
				}
			});
        }
	}
	
	/**
	 * Mirrors the recharge listener, but calls activateItem.
	 */
	private class ActivateItemClickListener implements android.view.View.OnClickListener {

		private int id;
		private int successString;
		private int failString;

		public ActivateItemClickListener(int id, int successStringId, int failStringId) {
			this.id = id;
			this.successString = successStringId;
			this.failString = failStringId;
		}

		public void onClick(View v) {
			ShopItemDetailsDialog.this.dialog.dismiss();
			executeInBackgroundShowingWaitDialog(new Runnable() {
				public void run() {
					Item i = InventoryHolder.findItemById(id);
					if (i != null) {
						if (ShopItemDetailsDialog.this.activateItem(i)) {
							EventHandler.pullAndHandleEvents(ShopItemDetailsDialog.this.messageVisualizingHandler);
							InventoryHolder.reset();
							if (refreshHandler!=null) {
								refreshHandler.sendEmptyMessage(0);
							}
							showInfoUsingHandler(successString, R.drawable.icon, 1, 0, ItemVisualizer.getName(i.getType(),i.getName()));
						} else {
							showInfoUsingHandler(failString, R.drawable.icon, 1, 0, ItemVisualizer.getName(i.getType(),i.getName()));
						}
					}
				}
			});
        }
	}


	/**
	 * Optional; leaving it unset skips the refresh signal after a dump, recharge or activation.
	 */
	public void setRefreshHandler(Handler refreshHandler) {
		this.refreshHandler  = refreshHandler;
	}


}
