/*
 * Holds a static, process-wide cache of the player's items, loaded from UserCharacterCsvWebservice
 * with the stored login token. Every query method goes through get(), which reloads when the list
 * is empty or older than two minutes, so any query may make a network call. A failed load only
 * logs a warning and keeps the previous list and timestamp. reset() forces a reload on the next
 * get(), and update() reloads at once.
 */
package de.elvevio.android.trigalaxy1;

import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The Inventory Holder does not post to the trigalaxy backend.
 * 
 */
public class InventoryHolder {

	private static long lastUpdate;
	private static final long TTL_MS = 2 * 60 * 1000; // 2 Minutes

	private static UserCharacterCsvWebservice webservice = new UserCharacterCsvWebservice();
	private static List<Item> items = Collections.emptyList();

	private static void loadItems() {
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
		try {
			// items and lastUpdate change only when the call succeeds, so after a
			// ConnectivityException the old list is still served.
			items = webservice.findItemsOfUser(loginToken);
			lastUpdate = System.currentTimeMillis();
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "could not load items for user");
		}
	}

	public static List<Item> get() {
		// An empty inventory counts as stale, so it is fetched again on every call. With
		// lastUpdate at 1,000,000 ms, a reload happens once the clock passes 1,120,000.
		if (items.isEmpty() || System.currentTimeMillis() > lastUpdate + TTL_MS) {
			loadItems();
		}
		return items;
	}

	public static void update() {
		loadItems();
	}

	public static void reset() {
		// The cached items are kept, but with lastUpdate 0 the TTL test holds at any current time,
		// so the next get() reloads.
		lastUpdate = 0l;
	}

	public static boolean hasFullyChargedXLEngeryCell(int fullChargeAmount) {
		for (Item i : get()) {
			if ("XL-ENERGYCELL".equalsIgnoreCase(i.getType())) {
				// The comparison uses >=, so a cell holding exactly the full amount counts as
				// fully charged.
				if (i.getCharge() >= fullChargeAmount) {
					return true;
				}
			}
		}
		return false;
	}

	public static int countItemsOfType(String type) {
		int i = 0;
		for (Item it : get()) {
			if (isItemOfType(type, it)) {
				// Sums stack amounts, not entries. Stacks of 3 and 4 give 7.
				i += it.getAmount();
			}
		}
		return i;
	}

	/**
	 * Types match case-insensitively, and CORN and POLLUTED-CORN each match the other, so counting
	 * "CORN" includes polluted corn.
	 */
	private static boolean isItemOfType(String type, Item it) {
		return StringUtils.equalsIgnoreCase(type, it.getType()) ||
		StringUtils.equalsIgnoreCase("CORN", type) && StringUtils.equalsIgnoreCase("POLLUTED-CORN", it.getType())
		||
		StringUtils.equalsIgnoreCase("POLLUTED-CORN", type) && StringUtils.equalsIgnoreCase("CORN", it.getType());
	}

	public static Collection<Item> getItemsOfType(String type) {
		List<Item> result = new ArrayList<Item>();

		for (Item it : get()) {
			if (isItemOfType(type, it)) {
				result.add(it);
			}
		}

		return result;
	}

	public static Item findItemById(int id) {
		for (Item it : get()) {
			if (it.getId() == id) {
				return it;
			}
		}
		return null;
	}

	public static Item getFirstItemOfType(String type) {
		Collection<Item> list = getItemsOfType(type);
		// Returns the first match in inventory order, or null when there is none.
		return list.size() > 0 ? list.iterator().next() : null;
	}
	
	/**
	 * Checks low, mid and high range in that order and takes the first found, so a low-range drive
	 * wins over better ones. Its "range" value is used, falling back to HYPERDRIVE_BASE_DISTANCE,
	 * and 0 is returned with no drive.
	 */
	public static int getHyperdriveDistance() {
		Item hd = getFirstItemOfType("LOW-RANGE-HYPER-DRIVE");
		if(hd == null) {
			hd = getFirstItemOfType("MID-RANGE-HYPER-DRIVE");
		}
		if(hd == null) {
			hd = getFirstItemOfType("HIGH-RANGE-HYPER-DRIVE");
		}
		return hd == null ? 0 : hd.getIntDefault("range", TriGalaxyUtil.HYPERDRIVE_BASE_DISTANCE);
	}
	
	public static boolean hasHyperdrive() {
		return getFirstItemOfType("LOW-RANGE-HYPER-DRIVE") != null
		|| getFirstItemOfType("MID-RANGE-HYPER-DRIVE") != null
		|| getFirstItemOfType("HIGH-RANGE-HYPER-DRIVE") != null;
	}

	/**
	 * Searches item names, not types, case-sensitively, and uses the first match. Only the last
	 * character is read as the level, so "MERCHANT-APP-3" gives 3, a name without a trailing digit
	 * gives 1, and no app gives -1.
	 */
	public static int GetMerchantAppLevel() {
		String merchantApp = "null";
		for (Item it : get()) {
			if (it.getName().contains("MERCHANT-APP")) {
				merchantApp = it.getName();
				break;
			}
		}
		
		if (merchantApp.equals("null"))
			return -1;
		else if (Character.isDigit(merchantApp.charAt(merchantApp.length() - 1)))
			return Integer.parseInt(Character.toString(merchantApp.charAt(merchantApp.length() - 1)));
		else
			return 1;
		
	}

	public static Collection<Item> getItemsInContainer(Item item) {
		List<Item> list = new ArrayList<Item>();
		for (Item i : get()) {
			// Membership is tested by the container item's id.
			if (i.isInContainer(item.getId())) {
				list.add(i);
			}
		}
		return list;
	}

	public static Item getImpulseDrive() {
		for (Item i : get()) {
			// Any type ending in IMPULSE-DRIVE matches, case-sensitively, and the first one in
			// inventory order is returned.
			if (i.getType().endsWith("IMPULSE-DRIVE")) {
				return i;
			}
		}
		return null;
	}

	public static Item getItemForQuest(int id) {
		for (Item i : get()) {
			if (id == i.getQuestId()) {
				return i;
			}
		}
		return null;
	}

	public static boolean hasEnergycells() {
		// Both types are counted separately because matching is exact and "ENERGYCELL" does not
		// match "XL-ENERGYCELL".
		return countItemsOfType("ENERGYCELL") > 0 || countItemsOfType("XL-ENERGYCELL") > 0;
	}

	/**
	 * Adds up the amounts of all items, not the number of stacks.
	 */
	public static int getTotalSize() {
		int i = 0;
		for(Item it : get()) {
			i += it.getAmount();
		}
		return i;
	}

}
