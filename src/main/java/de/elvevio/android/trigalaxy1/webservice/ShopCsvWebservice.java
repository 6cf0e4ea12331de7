/*
 * Fetches a user's shop offers and sends buy and sell requests through the inherited client,
 * always to the "shop.sc" service. The three lookups differ only in the selector they add to the
 * login-token parameters (npc, shopType or celestialBody). Each returned line is deserialized into
 * an ItemOffer, and every offer becomes one Item, or two when it can be traded both ways. The
 * trade calls build a parameter map, send one request and treat a reply starting with "ERROR", in
 * any case, as failure. The NPC and Item overloads resolve ids and then delegate to the id-based
 * methods.
 */
package de.elvevio.android.trigalaxy1.webservice;

import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.ItemOffer;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopCsvWebservice extends BaseCsvWebservice {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public List<Item> findItemsForShopNpcAndUser(String loginToken, int npcId) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("npc", String.valueOf(npcId));
		
		List<String> res = client.callMultiResult("shop.sc", "csv", parameterMap);
		return convertItemOffersToItems(res);
	}

	public List<Item> findItemsForAnonymousShopAndUser(String loginToken, String shopType) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("shopType", shopType);
		
		List<String> res = client.callMultiResult("shop.sc", "csv", parameterMap);
		return convertItemOffersToItems(res);
	}
	public List<Item> findItemsForAnonymousShopAndUser(String loginToken, int celBodyId) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("celestialBody", String.valueOf(celBodyId));
		
		List<String> res = client.callMultiResult("shop.sc", "csv", parameterMap);
		return convertItemOffersToItems(res);
	}
	
	/**
	 * Flattens the offers into items in reply order; each offer yields one or two items, so three
	 * lines of which one offer is two-way give four items, and an empty reply gives an empty list.
	 */
	private List<de.elvevio.android.trigalaxy1.model.Item> convertItemOffersToItems(List<String> res) {
		List<de.elvevio.android.trigalaxy1.model.Item> items = new ArrayList<de.elvevio.android.trigalaxy1.model.Item>();
		for (String line : res) {
			ItemOffer itemOffer = new ItemOffer(deserializer.deserialize(line, ItemOffer.findSerializationKeys()));
			List<Item> shopItems = createShopItemsFromItemOffer(itemOffer);
			items.addAll(shopItems);
		}
		return items;
	}

	/**
	 * For a two-way offer the sell-only duplicate is added first, followed by the buy-only
	 * original.
	 */
	private List<Item> createShopItemsFromItemOffer(ItemOffer io) {
		List<Item> items = new ArrayList<Item>();
		
		Item item = createShopItemFromItemOffer(io);

		// an offer tradable in both directions becomes one buy item and one sell item
		if(item.isShopToUser()&&item.isUserToShop()) {
			// The original keeps only the shop-to-user direction and becomes the buy entry;
			// without clearing this flag both entries would allow both trades.
			item.setUserToShop(false);
			// The duplicate is built again from the offer rather than copied, so it starts from
			// its own fresh data map and changing its flags leaves the original alone.
			Item duplicate = createShopItemFromItemOffer(io);
			duplicate.setShopToUser(false);
			items.add(duplicate);
		}
		
		items.add(item);
		
		return items;
	}

	/**
	 * Walks Item's serialization keys: the type and name keys both receive the offer's itemtype,
	 * buyValue and sellValue are copied, and every other key gets an empty string, so the map has
	 * an entry for each key. Key matching ignores case.
	 */
	private Item createShopItemFromItemOffer(ItemOffer io) {
		Map<String, String> dataMap = new HashMap<String, String>();
		for(String key : Item.findSerializationKeys()) {
			if(StringUtils.equalsIgnoreCase("type", key)) {
				dataMap.put(key, io.get("itemtype"));
			}else if(StringUtils.equalsIgnoreCase("name", key)) {
				dataMap.put(key, io.get("itemtype"));
			}else if(StringUtils.equalsIgnoreCase("buyValue", key)) {
				dataMap.put(key, io.get("buyValue"));
			}else if(StringUtils.equalsIgnoreCase("sellValue", key)) {
				dataMap.put(key, io.get("sellValue"));
			}else{
				dataMap.put(key, "");
			}
		}
		Item item = new Item(dataMap);
		item.setSellable(CommonUtil.getAsBoolean(io.get("sellable"), true));
		item.setReputationCondition(CommonUtil.getAsInt(io.get("reputationCondition")));
		item.setReputationFaction(io.get("reputationFaction"));
		
		int demand = CommonUtil.getAsInt(io.get("demand"));
		int availability = CommonUtil.getAsInt(io.get("availability"));
		// Direction flags come from the counts: availability 3 and demand 0 give a buy-only item,
		// demand 5 and availability 0 a sell-only item, and both zero or negative give an item
		// with neither flag, which createShopItemsFromItemOffer returns alone.
		item.setShopToUser(availability>0);
		item.setUserToShop(demand>0);
		return item;
	}

	/**
	 * Skips the request and returns an immutable empty list when the NPC has no id or id 0.
	 */
	public List<Item> findItemsForShopNpcAndUser(String loginToken, NPC npc) throws ConnectivityException {
		int npcId = npc.getIntDefault("id",0);
		return npcId == 0 ? Collections.<Item>emptyList() : findItemsForShopNpcAndUser(loginToken, npcId);
	}

	/**
	 * Returns 0 when the reply starts with "ERROR"; otherwise the inherited getIntResult reads the
	 * number. A null reply does not match the prefix check and also goes to getIntResult.
	 */
	public int buyItem(String loginToken, int shopNpcId, int celestialBodyId, String itemType, int amount, int price) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("npc", String.valueOf(shopNpcId));
		parameterMap.put("celestialBody", String.valueOf(celestialBodyId));
		parameterMap.put("itemType", itemType);
		parameterMap.put("amount", String.valueOf(amount));
		parameterMap.put("price", String.valueOf(price));
		
		String res = client.callSingleResult("shop.sc", "buyItem", parameterMap);
		
		
		if(StringUtils.startsWithIgnoreCase(res, "ERROR")) {
			Log.d("TriGalaxy", "could not buy item: "+itemType+" - "+res);
			return 0;
		}
		return getIntResult(res);
	}
	
	/**
	 * Sells one item instance identified by itemId as a USER trade; the overloads below pass 0 for
	 * either shopNpcId or celestialBodyId. Any reply not starting with "ERROR", null included,
	 * counts as success.
	 */
	public boolean sellItem(String loginToken, int shopNpcId, int celestialBodyId, int itemId, int amount, int price) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("npc", String.valueOf(shopNpcId));
		parameterMap.put("celestialBody", String.valueOf(celestialBodyId));
		parameterMap.put("itemId", String.valueOf(itemId));
		parameterMap.put("amount", String.valueOf(amount));
		parameterMap.put("price", String.valueOf(price));
		parameterMap.put("tradeType", "USER");
		
		String res = client.callSingleResult("shop.sc", "sellItem", parameterMap);
		
		if(StringUtils.startsWithIgnoreCase(res, "ERROR")) {
			Log.d("TriGalaxy", "could not sell item: "+itemId+" - "+res);
			return false;
		}
		return true;
	}
	
	/**
	 * Sells by item type instead of item id, through the "sellItems" action, also as a USER trade.
	 */
	public boolean sellItems(String loginToken, int shopNpcId, int celestialBodyId, String itemType, int amount, int price) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("npc", String.valueOf(shopNpcId));
		parameterMap.put("celestialBody", String.valueOf(celestialBodyId));
		parameterMap.put("itemType", itemType);
		parameterMap.put("amount", String.valueOf(amount));
		parameterMap.put("price", String.valueOf(price));
		parameterMap.put("tradeType", "USER");
		
		String res = client.callSingleResult("shop.sc", "sellItems", parameterMap);
		
		if(StringUtils.startsWithIgnoreCase(res, "ERROR")) {
			Log.d("TriGalaxy", "could not sell items: "+itemType+" - "+res);
			return false;
		}
		return true;
	}
	/**
	 * Sends the same "sellItems" request as sellItems but without the tradeType parameter.
	 */
	public boolean sellItemsNoInteraction(String loginToken, int shopNpcId, int celestialBodyId, String itemType, int amount, int price) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("npc", String.valueOf(shopNpcId));
		parameterMap.put("celestialBody", String.valueOf(celestialBodyId));
		parameterMap.put("itemType", itemType);
		parameterMap.put("amount", String.valueOf(amount));
		parameterMap.put("price", String.valueOf(price));
		
		String res = client.callSingleResult("shop.sc", "sellItems", parameterMap);
		
		if(StringUtils.startsWithIgnoreCase(res, "ERROR")) {
			Log.d("TriGalaxy", "could not sell items: "+itemType+" - "+res);
			return false;
		}
		return true;
	}

	/**
	 * Passes npc id 0, so the shop is addressed by celestial body alone.
	 */
	public boolean sellItemToAnonymousShop(String loginToken, int celestialBodyId, Item item, int amount, int price) throws ConnectivityException {
		return sellItem(loginToken, 0, celestialBodyId, item.getId(), amount, price);
	}
	
	public boolean sellItemToNpc(String loginToken, NPC shopNpc, Item item, int price) throws ConnectivityException {
		return sellItemToNpc(loginToken, shopNpc, item, 1, price);
	}
	
	/**
	 * Returns false without a request when the NPC id is 0; otherwise celestial body 0 is sent, so
	 * the trade is addressed by NPC alone.
	 */
	public boolean sellItemToNpc(String loginToken, NPC shopNpc, Item item, int amount, int price) throws ConnectivityException {
		int npcId = shopNpc.getId();
		return npcId==0 ? false : sellItem(loginToken, npcId, 0, item.getId(), amount, price);
	}
	
}
