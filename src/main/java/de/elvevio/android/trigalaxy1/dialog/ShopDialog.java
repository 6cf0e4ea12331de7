/*
 * Runs one trading screen with two lists: what the current shop offers and which of the player's
 * items can be sold. Each of the three display methods records which shop is open in npcId,
 * celestialBodyId and shopType. It then loads the shop's items in the background and builds
 * shopOffers, and on the UI thread fills the header and the shop list and calls displayUserItems.
 * displayUserItems reads shopItems to price the player's items, so it must run after a shop list
 * has loaded. Tapping an entry opens a ShopItemDetailsDialog wired to a buy or sell listener,
 * which calls the shop webservice in the background, resets the cached inventory and character,
 * and refreshes the lists.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.EventHandler;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.StarCache;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.adapter.ShopItemEntryAdapter;
import de.elvevio.android.trigalaxy1.dialog.ShopItemDetailsDialog.TradeType;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.screen.HeaderFooterScreen;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.screen.UserVisualizer;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.CelestialBodyVisualizer;
import de.elvevio.android.trigalaxy1.ui.NpcBitmapFactory;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.webservice.NpcCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.ShopCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructors show the dialog, but nothing is loaded until displayNpcShop,
 * displayGenericNpcShop or displayAnonymousShop is called.
 */
public class ShopDialog extends HeaderFooterScreen {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * In this class these webservice clients are only called from runnables passed to
	 * executeInBackground or executeInBackgroundShowingWaitDialog, never on the UI thread.
	 */
	protected NpcCsvWebservice npcWs = new NpcCsvWebservice();
	protected ShopCsvWebservice shopWs = new ShopCsvWebservice();
	protected UserCharacterCsvWebservice userWs = new UserCharacterCsvWebservice();
	/**
	 * Holds the full list returned for the open shop, in both trade directions. Each display call
	 * replaces it, and displayUserItems scans it for sell prices; it stays null until a load
	 * succeeds.
	 */
	protected List<Item> shopItems;
	/**
	 * The subset shown in the shop list, rebuilt by createOffersList after each load.
	 */
	private List<Item> shopOffers;
	/**
	 * Shop identifiers passed to every buy and sell call; an npcId of 0 marks a shop that is not
	 * tied to a single NPC.
	 */
	private int npcId;
	private int celestialBodyId;
	private ShopItemEntryAdapter shopItemListAdapter;
	private ShopItemEntryAdapter userItemListAdapter;
	/**
	 * Set only by displayGenericNpcShop and not cleared by the other display methods; the reload
	 * after a purchase uses it to pick the generic shop.
	 */
	private String shopType = null;
	private String npcName = null;
	/**
	 * Click handler for the shop list; the clicked Item comes from the row's TAGKEY_ITEM tag.
	 * Items the shop sells open a buy dialog. For items the shop buys, the dialog is built on the
	 * first inventory item of that type instead, so the sale uses the player's own item; with none
	 * in inventory the dialog only views the item.
	 */
	private OnItemClickListener shopDialogClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view.getTag(R.id.TAGKEY_ITEM) != null) {
				Item item = (Item) view.getTag(R.id.TAGKEY_ITEM);
				// check if we have this item of that type
				final ShopItemDetailsDialog dlg = (ShopItemDetailsDialog) instantiateDialog(ShopItemDetailsDialog.class);
				// No dialog was created, so the click does nothing.
				if (dlg != null) {
					if (item.isShopToUser()) {
						dlg.setOnClickListener(createBuyItemListener(LoginTokenProvider.get(activity), npcId, celestialBodyId, item, dlg));
						dlg.setObject(item, TradeType.BUY);
					} else {
						Collection<Item> myItems = InventoryHolder.getItemsOfType(item.getType());
						if (myItems.size() > 0) {
							Item i = myItems.iterator().next();
							// The shop's price is copied onto the inventory item, because the sell
							// listener passes item.getSellPrice() to sellItems.
							i.setSellPrice(item.getSellPrice());
							item = i;
							dlg.setOnClickListener(createSellItemListener(LoginTokenProvider.get(activity), npcId, celestialBodyId, item, dlg));
							dlg.setObject(item, TradeType.SELL);
						} else {
							dlg.setObject(item, TradeType.VIEW);
						}
					}
				}
			}
		}
	};
	private Dialog d;
	private ListView shopListView;
	private ListView userListView;

	/**
	 * Shows the shop layout right away with the slide-in animation and keeps the two list views
	 * that the display methods fill later.
	 */
	public ShopDialog(MultiScreenActivity activity) {
		super(activity);
		d = showDialogWithAnimation(R.layout.dlg_shop, R.anim.moveinleft);
		shopListView = (ListView) d.findViewById(R.id.shopItemList);
		userListView = (ListView) d.findViewById(R.id.playerItemList);
	}

	/**
	 * Performs the same setup as the single-argument constructor.
	 */
	public ShopDialog(MultiScreenActivity activity, Class<? extends Screen> lastScreen) {
		super(activity);
		d = showDialogWithAnimation(R.layout.dlg_shop, R.anim.moveinleft);
		shopListView = (ListView) d.findViewById(R.id.shopItemList);
		userListView = (ListView) d.findViewById(R.id.playerItemList);
	}

	/**
	 * At a station, the faction comes from the body's subtype and sets the graphics set; the tint
	 * changes only when that faction maps to a non-zero color. Elsewhere the ship's faction picks
	 * the graphics set and the tint keeps its value. Each display method calls this first, so the
	 * look follows the current location.
	 */
	protected void prepareUI() {
		if (NavigationSystem.getCurrentCelestialBody().isStation()) {
			String faction = NavigationSystem.getCurrentCelestialBody().getSubtype();
			int color = UIManager.getColorForFaction(faction);
			if (color != 0)
				tintColor = color;
			gfxSet = faction.toLowerCase();
		} else
			gfxSet = gameEngine.getShipFaction().toLowerCase();
		applyUIset(d.findViewById(R.id.root));
	}

	/**
	 * Hides the progress bar, if the layout has one. It runs on the UI thread once the player's
	 * list is filled, and also after any failed load.
	 */
	protected void loadingDone() {
		ProgressBar progressBar = (ProgressBar) d.findViewById(R.id.loadingProgress);
		if (progressBar != null) {
			progressBar.setEnabled(false);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds the sell button listener. The seek bar amount is read after the button animation, and
	 * amounts below 1 do nothing. If sellItems returns false, no message is shown and the details
	 * dialog stays open. A ConnectivityException shows the connection warning instead.
	 */
	private OnClickListener createSellItemListener(final String loginToken, final int npcId, final int celBodyId, final Item item, final ShopItemDetailsDialog dlg) {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				playButtonAnimThenRun(view, new Runnable() {

					@Override
					public void run() {
						// For example, a seek bar value of 3 with a sell price of 20 becomes
						// sellItems(token, npcId, celBodyId, type, 3, 20).
						final int amount = dlg.getSeekBarValue();
						if (amount < 1)
							return;

						log.debug("try to sell {} x{}", item.getType(), amount);
						executeInBackgroundShowingWaitDialog(new Runnable() {

							@Override
							public void run() {
								try {
									if (shopWs.sellItems(loginToken, npcId, celBodyId, item.getType(), amount, item.getSellPrice())) {

										// Clears the cached inventory and character, since the
										// sale changed both.
										InventoryHolder.reset();
										UserCharacterHolder.reset();
										// Pending game events are pulled and shown before the sale
										// message.
										EventHandler.pullAndHandleEvents(messageVisualizingHandler);
										showInfoUsingHandler(R.string.info_sold_item, ItemVisualizer.getDrawableId(item.getType()), amount, 0, ItemVisualizer.getName(item.getType(), item.getName()));
										// Closing the dialog and refreshing the player's list both
										// touch views, so they are posted to the UI thread.
										handler.post(new Runnable() {

											@Override
											public void run() {
												dlg.dismiss();
												displayUserItems();

											}
										});
									}
								} catch (ConnectivityException e) {
									log.error("sellItem failed!", e);
									showInfoUsingHandler(R.string.warning_connection_problems, 0, 0, 0, "");
								}
							}
						});
					}
				});
			}
		};
		return listener;
	}

	/**
	 * Builds the buy button listener. Only a positive seek bar amount starts a purchase. The shop
	 * list is reloaded after both success and failure, because buyItem passes the item's buy price
	 * along with the amount.
	 */
	private OnClickListener createBuyItemListener(final String loginToken, final int npcId, final int celBodyId, final Item item, final ShopItemDetailsDialog dlg) {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				playButtonAnimThenRun(view, new Runnable() {

					@Override
					public void run() {
						final int amount = dlg.getSeekBarValue();
						log.debug("Try to buy {}x {}", amount, item.getType());
						if (amount > 0) {

							executeInBackgroundShowingWaitDialog(new Runnable() {

								@Override
								public void run() {
									try {
										int res = shopWs.buyItem(loginToken, npcId, celBodyId, item.getType(), amount, item.getBuyPrice());
										// Any result of 0 or below counts as a refused purchase
										// and shows the could-not-buy message.
										if (res > 0) {
											log.debug("successfully bought {}x {}", amount, item.getType());
											InventoryHolder.reset();
											UserCharacterHolder.reset();
											showInfoUsingHandler(R.string.info_bought_item, ItemVisualizer.getDrawableId(item.getType()), amount, 0, ItemVisualizer.getName(item.getType(), item.getName()));
										} else {
											showInfoUsingHandler(R.string.warning_could_not_buy, ItemVisualizer.getDrawableId(item.getType()), amount, 0, ItemVisualizer.getName(item.getType(), item.getName()));
											log.error("buyItem failed!");
										}
									} catch (ConnectivityException e) {
										log.error("buyItem failed!", e);
										showInfoUsingHandler(R.string.warning_connection_problems, 0, 0, 0, "");
									}
									// Once the purchase is answered, the shop list is reloaded in the
									// same mode it was opened in. npcId above 0 means an NPC shop, a
									// set shopType means a generic NPC shop, anything else means the
									// celestial body's shop.
									handler.post(new Runnable() {

										@Override
										public void run() {
											if (npcId > 0)
												displayNpcShop(npcId);
											else if (shopType != null)
												displayGenericNpcShop(shopType, npcName);
											else
												displayAnonymousShop(celBodyId);
											displayUserItems();
										}
									});
								}
							});
							// The details dialog is closed right after the background work is
							// scheduled, without waiting for the purchase result.
							dlg.dismiss();
						}
					}
				});
			}
		};
		return listener;
	}

	/**
	 * The name comes from the given user, while the avatar and cash come from UserCharacterHolder.
	 * The premium shop view is always hidden here.
	 */
	private void fillUserDetails(UserCharacter user) {
		TextView textView = (TextView) d.findViewById(R.id.userName);
		textView.setText(user.get("name"));
		textView.setTextColor(tintColor);

		ImageView imgView = (ImageView) d.findViewById(R.id.userAvatar);
		imgView.setImageDrawable(getDrawable(UserVisualizer.getAvatarDrawableIdentifier(UserCharacterHolder.get().get("avatar"))));
		TextView textCash = (TextView) d.findViewById(R.id.cash);
		textCash.setText(UserCharacterHolder.getCashFormatted());
		d.findViewById(R.id.premiumShop).setVisibility(View.INVISIBLE);
	}

	/**
	 * Puts shop-to-user items first, skipping any the player already holds the maximum of, and
	 * then all user-to-shop items, each group in shopItems order. For example, [A sold, B bought,
	 * C sold but maxed] becomes [A, B]. An item flagged both ways would appear twice. It is called
	 * on the background thread right after shopItems is assigned.
	 */
	private void createOffersList() {
		shopOffers = new ArrayList<Item>();
		for (Item i : shopItems) {
			if (i.isShopToUser())
				if (!gameEngine.hasMaxAmountOfItem(i))
					shopOffers.add(i);
		}
		for (Item i : shopItems) {
			if (i.isUserToShop())
				shopOffers.add(i);
		}
	}

	/**
	 * Sets npcId to 0 and stores the type and name so a purchase can reload this same shop;
	 * celestialBodyId keeps its previous value. Items are looked up by shop type through the
	 * String overload.
	 */
	public void displayGenericNpcShop(final String shopType, final String npcName) {
		npcId = 0;
		this.shopType = shopType;
		this.npcName = npcName;
		prepareUI();
		d.findViewById(R.id.shopOwnerAvatar).setVisibility(View.INVISIBLE);
		startWaitDialogCountdown();
		executeInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					shopItems = shopWs.findItemsForAnonymousShopAndUser(LoginTokenProvider.get(activity), shopType);
					createOffersList();

					handler.post(new Runnable() {

						@Override
						public void run() {

							ImageView imgView = (ImageView) d.findViewById(R.id.shopOwnerAvatar);
							imgView.setVisibility(View.INVISIBLE);
							TextView textView = (TextView) d.findViewById(R.id.shopOwnerName);
							textView.setText(NavigationSystem.getCurrentLocationName() + " " + npcName);
							textView.setTextColor(tintColor);
							// The loaded list is recorded in StarCache for the current celestial
							// body, with 3 and the NPC name, as the NPC shop does.
							StarCache.getInstance().addItemListOnCelestialBody(NavigationSystem.getCurrentCelestialBody().getId(), shopItems, 3, npcName);

							shopItemListAdapter = new ShopItemEntryAdapter(activity, 0, shopOffers);
							shopItemListAdapter.setSellMode(false);

							shopListView.setAdapter(shopItemListAdapter);
							shopItemListAdapter.setTintColor(tintColor);
							shopListView.setOnItemClickListener(shopDialogClickListener);

							displayUserItems();

						}
					});

				} catch (ConnectivityException e) {
					// If the load fails, the progress bar is hidden and the shop list keeps
					// whatever it showed before.
					log.error("Unable to load items for generic npc shop {}: {}", shopType, e);
					handler.post(new Runnable() {

						@Override
						public void run() {
							loadingDone();
						}
					});

				}

				// Runs on the background thread after both success and failure, possibly before
				// the posted UI update; displayUserItems starts its own countdown.
				cancelWaitDialogCountdown();
			}
		});
	}

	/**
	 * Records the body id and sets npcId to 0; shopType is left as it was. The body's shop is
	 * loaded through the int overload, and the title is the location name followed by the body's
	 * shop type name.
	 */
	public void displayAnonymousShop(final int celBodyId) {
		this.celestialBodyId = celBodyId;
		npcId = 0;
		prepareUI();

		d.findViewById(R.id.shopOwnerAvatar).setVisibility(View.INVISIBLE);
		startWaitDialogCountdown();

		executeInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					shopItems = shopWs.findItemsForAnonymousShopAndUser(LoginTokenProvider.get(activity), celBodyId);
					createOffersList();

					handler.post(new Runnable() {

						@Override
						public void run() {
							// Cached under the body's id with 1 and "hangarshop", unlike the NPC
							// shops, which use 3 and the NPC's name.
							StarCache.getInstance().addItemListOnCelestialBody(celestialBodyId, shopItems, 1, "hangarshop");

							ImageView imgView = (ImageView) d.findViewById(R.id.shopOwnerAvatar);
							imgView.setVisibility(View.INVISIBLE);
							TextView textView = (TextView) d.findViewById(R.id.shopOwnerName);
							String shopTypeName = CelestialBodyVisualizer.getShopTypeName(NavigationSystem.getCurrentCelestialBody());
							textView.setText(NavigationSystem.getCurrentLocationName() + " " + shopTypeName);
							textView.setTextColor(tintColor);

							shopItemListAdapter = new ShopItemEntryAdapter(activity, 0, shopOffers);
							shopItemListAdapter.setSellMode(false);
							shopListView.setAdapter(shopItemListAdapter);
							shopItemListAdapter.setTintColor(tintColor);

							shopListView.setOnItemClickListener(shopDialogClickListener);

							displayUserItems();

						}
					});

				} catch (ConnectivityException e) {
					log.error("Unable to load items for shop at {}: {}", celBodyId, e);
					handler.post(new Runnable() {

						@Override
						public void run() {
							loadingDone();
						}
					});
				}
				cancelWaitDialogCountdown();
			}
		});

	}

	/**
	 * Sets npcId and clears celestialBodyId to 0, so buy and sell calls from this shop carry the
	 * NPC id with body 0.
	 */
	public void displayNpcShop(final int npcId) {
		this.npcId = npcId;
		celestialBodyId = 0;

		prepareUI();

		startWaitDialogCountdown();

		executeInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					// Two webservice calls follow, for the items and then the NPC; a failure in
					// either reaches the catch, and no part of the shop is shown.
					shopItems = shopWs.findItemsForShopNpcAndUser(LoginTokenProvider.get(activity), npcId);
					createOffersList();
					final NPC npc = npcWs.findNPCById(LoginTokenProvider.get(activity), npcId);

					handler.post(new Runnable() {

						@Override
						public void run() {

							ImageView imgView = (ImageView) d.findViewById(R.id.shopOwnerAvatar);
							TextView textView = (TextView) d.findViewById(R.id.shopOwnerName);
							NpcBitmapFactory bitmapFactory = new NpcBitmapFactory(activity, 80, 80);
							// Draws an 80x80 avatar from the NPC's race and look, with the female
							// flag set when gender equals "f" in any case.
							imgView.setImageBitmap(bitmapFactory.createBitmap(npc.get("race"), "f".equalsIgnoreCase(npc.get("gender")), npc.getLook()));

							textView.setText(npc.get("name"));
							textView.setTextColor(tintColor);
							StarCache.getInstance().addItemListOnCelestialBody(NavigationSystem.getCurrentCelestialBody().getId(), shopItems, 3, npc.get("name"));

							shopItemListAdapter = new ShopItemEntryAdapter(activity, 0, shopOffers);
							shopItemListAdapter.setSellMode(false);
							shopListView.setAdapter(shopItemListAdapter);
							shopItemListAdapter.setTintColor(tintColor);
							shopListView.setOnItemClickListener(shopDialogClickListener);

							displayUserItems();

						}
					});

				} catch (ConnectivityException e) {
					log.error("Unable to load items for npc {}: {}", npcId, e);
					handler.post(new Runnable() {

						@Override
						public void run() {
							loadingDone();
						}
					});
				}
				cancelWaitDialogCountdown();
			}

		});

	}

	/**
	 * The header is filled at once from the cached character, and the inventory is then loaded in
	 * the background. Only types whose configured sell value is positive are kept. Each kept item
	 * takes the first positive price this shop has for its type, or 0 if there is none. For
	 * example, owned ore with shop entries priced 0 and then 15 gets 15. This needs shopItems
	 * loaded.
	 */
	private void displayUserItems() {

		fillUserDetails(UserCharacterHolder.get());

		startWaitDialogCountdown();

		executeInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					final List<Item> userItems = userWs.findItemsOfUser(LoginTokenProvider.get(activity));
					final List<Item> sellableUserItems = new ArrayList<Item>();
					for (Item i : userItems) {
						// only item types with a sell value can be sold
						int sellPrice = (gameEngine.getItemTypeConfig().findItemType(i.getType())).getSellValue();
						if (sellPrice > 0) {
							// Zeroed first, so that a type this shop does not buy shows 0 rather
							// than an earlier price.
							i.setSellPrice(0);
							// take the price this shop pays for the type, if any
							for (Item io : shopItems) {
								if (io.getType().equals(i.getType()) && io.getSellPrice() > 0) {
									i.setSellPrice(io.getSellPrice());
									break;
								}
							}
							sellableUserItems.add(i);
						}
					}

					handler.post(new Runnable() {

						@Override
						public void run() {

							userItemListAdapter = new ShopItemEntryAdapter(activity, 0, sellableUserItems);
							userItemListAdapter.setSellMode(true);
							userListView.setAdapter(userItemListAdapter);
							userItemListAdapter.setTintColor(tintColor);
							// Tapping a player item always opens the sell dialog, using the price
							// set above.
							userListView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if (view.getTag(R.id.TAGKEY_ITEM) != null) {
										Item item = (Item) view.getTag(R.id.TAGKEY_ITEM);

										final ShopItemDetailsDialog dlg = (ShopItemDetailsDialog) instantiateDialog(ShopItemDetailsDialog.class);

										dlg.setOnClickListener(createSellItemListener(LoginTokenProvider.get(activity), npcId, celestialBodyId, item, dlg));
										dlg.setObject(item, TradeType.SELL);
									}
								}
							});
							// The progress bar is hidden only once the player's list is in place,
							// or in the error path below.
							loadingDone();
							cancelWaitDialogCountdown();
						}
					});
				} catch (ConnectivityException e) {
					log.error("Unable to load user items: {}", e);
					handler.post(new Runnable() {

						@Override
						public void run() {
							loadingDone();
							cancelWaitDialogCountdown();
						}
					});
				}
			}
		});
	}

	/**
	 * Closes the dialog opened by the constructor.
	 */
	public void dismiss() {
		d.dismiss();
	}

}
