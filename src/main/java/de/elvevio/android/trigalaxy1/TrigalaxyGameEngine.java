/*
 * Answers the game's rule questions, such as whether an item can be bought, sold, activated or
 * recharged, how much fits into containers, and whether a location may be entered. The constructor
 * loads two XML asset files into an item type manager and a talent dependency manager. Every later
 * check combines those managers with the static holders for inventory, talents, user character and
 * navigation, so the answers follow the current holder state. The methods call each other heavily:
 * purchaseCountPossible runs the talent, reputation and base-type checks, then
 * findCompatibleContainers, and then calcSpaceInContainer.
 */
package de.elvevio.android.trigalaxy1;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.QuestOffer;
import de.elvevio.android.trigalaxy1.tools.ItemTypeManager;
import de.elvevio.android.trigalaxy1.tools.TalentDependenciesManager;
import de.elvevio.trigalaxy.model.ItemType;
import de.elvevio.trigalaxy.model.TalentPrecondition;
import de.elvevio.trigalaxy.model.Transformation;
import de.elvevio.trigalaxy.rpg.UserRules;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TrigalaxyGameEngine {
	protected Context context;
	
	private ItemTypeManager itemTypeManager;
	private TalentDependenciesManager talentDependenciesConfig;

	public TrigalaxyGameEngine(Context c) {
		context = c;
		
		itemTypeManager = new ItemTypeManager();
		talentDependenciesConfig = new TalentDependenciesManager();
		// The talent config is read only after the item config opened without error, so an
		// IOException on the first file also leaves the dependencies uninitialised; the failure is
		// only logged.
		try {
			itemTypeManager.init(getAssetFileAsStream("item-type-config.xml"));
			talentDependenciesConfig.init(getAssetFileAsStream("talent-dependencies-config.xml"));
		} catch (IOException e) {
			Log.e(TrigalaxyApplication.LOG_TAG, "could not init itemTypeConfig: ", e);
		}
	}
	
	private InputStream getAssetFileAsStream(String filename) throws IOException {
		return context.getAssets().open(filename);
	}
	
	public Collection<String> getTalentDependencies(String talent) {
		// The iterator is copied into a HashSet, so a dependency listed twice comes back once.
		Iterator<String> it = talentDependenciesConfig.findDependencies(talent);
		Collection<String> res = new HashSet<String>();
		while(it.hasNext()) res.add(it.next());
		return res;
	}
	
	public boolean hasDependentTalents(String talent, int level) {
		// Level 1 needs only the dependencies; higher levels also need the same talent at level -
		// 1. For example, level 3 needs this talent at 2 and every dependency at 3.
		if(level <= 1 || TalentsHolder.doesUserHaveTalentStatus(talent, level - 1)) {
			Collection<String> res = getTalentDependencies(talent);
			for(String dep: res) {
				if(!TalentsHolder.doesUserHaveTalentStatus(dep, level)) return false;
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	public ItemTypeManager getItemTypeConfig() {
		return itemTypeManager;
	}
	
	/* returns null if no ship found*/
	public Item getShipItem() {
		// Returns the first inventory item, in InventoryHolder order, whose base type is SHIP.
		for(Item i: InventoryHolder.get()) {
			if("SHIP".equals(itemTypeManager.findBaseTypeForItemTypeKey(i.getType()))) {
				return i;
			}
		}
		return null;
	}
	
	public int getCapacity(String itemType) {
		return itemTypeManager.findItemType(itemType).getCapacity();
	}

	public List<Item> findCompatibleContainers(String itemType) {
		String baseType = itemTypeManager.findBaseTypeForItemTypeKey(itemType);
		List<Item> containers = new ArrayList<Item>();
		// Containers and ship tech can only go into the ship, so the list holds the ship item or
		// is empty.
		if("CONTAINER".equals(baseType)) {
			// item is a container => it is always in ship, no matter which ship
			if(getShipItem() != null) containers.add(getShipItem());
		}
		else if("SHIPTECH".equals(baseType)) {
			// shiptech is always placed in the ship
			if(getShipItem() != null) containers.add(getShipItem()); 
		}
		else {
			// For other items, each compatible container key is matched twice: against exact item
			// types through getItemsOfType, and against the base type of every inventory item.
			List<String> containerTypes = itemTypeManager.findCompatibleContainersForItemType(itemType);
			if(containerTypes != null) {
                for (String c : containerTypes) {
                    containers.addAll(InventoryHolder.getItemsOfType(c));
                    for (Item i : InventoryHolder.get()) {
                        String bt = itemTypeManager.findBaseTypeForItemTypeKey(i.getType());
                        if (c.equalsIgnoreCase(bt)) containers.add(i);
                    }
                }
			}
		}
		return containers;
	}
	
	/**
	 * returns how many items can the user currently add
	 * @param item
	 * @return
	 */
	public int purchaseCountPossible(Item item) {
		int cap = 0;
		
		// The checks run in order and the first one that fails leaves cap at 0. Ship tech and
		// ships are capped at 1 and only while none of that type is owned. Any other item adds up
		// the free space of every compatible container; with two containers holding 3 and 5 free
		// slots, the result is 8.
		if(StringUtils.equalsIgnoreCase("IDENTIFIED-POLLUTED-CORN", item.getType())) {
			Log.d(TrigalaxyApplication.LOG_TAG, "User is not allowed to buy " + item.getType());
		}
		else if(!hasTalentsToTradeItem(item.getType())) {
			Log.d(TrigalaxyApplication.LOG_TAG, "missing talent for trade with item " + item.getType());
		}
		else if(!hasRequiredReputation(item.getType())) {
			Log.d(TrigalaxyApplication.LOG_TAG, "missing reputation for trade with item " + item.getType());
		}
		else if(isShipTech(item.getType())) {
			if(InventoryHolder.countItemsOfType(item.getType()) > 0) {
				Log.d(TrigalaxyApplication.LOG_TAG, "already having on shiptech item " + item.getType());
			}
			else cap = 1;
		}
		else if("SHIP".equals(itemTypeManager.findBaseTypeForItemTypeKey(item.getType()))) {
			if(InventoryHolder.countItemsOfType(item.getType()) > 0) {
				Log.d(TrigalaxyApplication.LOG_TAG, "already having this ship " + item.getType());
			}
			else cap = 1;
		}
		else {
			List<Item> containers = findCompatibleContainers(item.getType());
			if(containers.isEmpty()) {
				Log.d(TrigalaxyApplication.LOG_TAG, "no compatible container found for " + item.getType());
			}
			for(Item i: containers) {
				cap += calcSpaceInContainer(i, item);
			}
		}
		return cap;
	}
	private boolean hasRequiredReputation(String type) {
		// A required reputation of 0 or less, or no faction configured, means no restriction.
		if(itemTypeManager.findRequiredReputation(type) <= 0) return true;
		String reputationFaction = itemTypeManager.findRequiredReputationFaction(type);
		if(TextUtils.isEmpty(reputationFaction)) return true;
		return UserCharacterHolder.get().getReputation(reputationFaction) >= itemTypeManager.findRequiredReputation(type);
	}

	public boolean hasTalentsToTradeItem(String itemtype) {
		// Every talent precondition of the type must be met; a type with no preconditions passes.
		for(TalentPrecondition tal: itemTypeManager.findTalentPreconditions(itemtype)) {
			if(!TalentsHolder.doesUserHaveTalentStatus(tal.getTalent(), tal.getLevel())) return false;
		}
		return true;
	}

	
	
	/**
	 * returns the remaining size of the container (how many items can you add to it)
	 * @param container
	 * @param forItem
	 * @return
	 */
	public int calcSpaceInContainer(Item container, Item forItem) {
		int c = 0;
		int total = 0;
		// When a container item is placed in the ship, the limit is the number of containers the
		// ship accepts, not its cargo capacity. For example, a ship with a max container amount of
		// 3 and 2 owned containers returns 1.
		if("SHIP".equals(itemTypeManager.findBaseTypeForItemTypeKey(container.getType()))) {
			if("CONTAINER".equalsIgnoreCase(itemTypeManager.findBaseTypeForItemTypeKey(forItem.getType())))  {
				ItemType it = itemTypeManager.findItemType(container.getType());
				total = it.getMaxContainerAmount();
				c = countContainers();
				return total - c;
			}
			else total = getCapacity(container.getType());
		}
		else total = getCapacity(container.getType());

		// Otherwise it is capacity minus the summed amounts of items inside. For example, capacity
		// 10 with stacks of 4 and 3 gives 3.
		c = countItemsInContainer(container);
		return total - c;
	}

	private int countContainers() {
		int c = 0;
		for(Item i: InventoryHolder.get()) {
			// Counts every container in the inventory, wherever it is placed.
			if(isContainer(i.getType())) c++;
		}
		return c;
	}

	public int countItemsInContainer(Item container) {
		int c = 0;
		for(Item i: InventoryHolder.get()) {
			// Adds item amounts rather than counting stacks, so a stack of 5 takes 5 slots.
			if(i.isInContainer(container.getId())) c += i.getAmount();
		}
		return c;
	}
	public boolean isContainer(String itemType) {
		return "CONTAINER".equals(itemTypeManager.findBaseTypeForItemTypeKey(itemType));
	}
	public boolean isShipTech(String itemType) {
		return "SHIPTECH".equals(itemTypeManager.findBaseTypeForItemTypeKey(itemType));
	}

	public String getShipType() {
		Item ship = getShipItem();
		// ships of the three factions are reported by their faction name
		if(ship != null) {
			// Faction ships are matched by substring without regard to case, so "mutor-freighter"
			// gives "mutor". Any other type keeps its name with dashes replaced by underscores,
			// for example "scout-ship" becomes "scout_ship". With no ship the result is "".
			if(ship.getType().toLowerCase().contains("celinea")) return "celinea"; 
			if(ship.getType().toLowerCase().contains("mutor")) return "mutor"; 
			if(ship.getType().toLowerCase().contains("tshakona")) return "tshakona";
			return ship.getType().replace("-","_");
		}
		else return "";
	}


	public String getShipFaction() {
		return getShipType();
	}

	public Collection<Item> getItemsOfBaseType(String basetype) {
		List<Item> res = new ArrayList<Item>();
		for(Item i: InventoryHolder.get()) {
			if(basetype.equalsIgnoreCase(itemTypeManager.findBaseTypeForItemTypeKey(i.getType()))) {
				res.add(i);
			}
		}
		return res;
	}
	public boolean hasWaste() {
		return !getItemsOfBaseType("WASTE").isEmpty();
	}

	public int calcNextLevelXP(int currentLevel) {
		// The XP threshold is the total XP needed to reach currentLevel + 1, as defined by
		// UserRules.
		return UserRules.determineTotalXpOfLevel(currentLevel+1);
	}

	public boolean canBuyItem(Item item) {
		return purchaseCountPossible(item) > 0;
	}
	
	public void loadUser() {
		// Calling get() here only warms the user cache, which may trigger a network refresh.
		UserCharacterHolder.get();
		
	}

	public boolean canSellItem(Item item) {
		if(isContainer(item.getType())) {
			// A container with anything still inside cannot be sold, whatever its amount.
			if(InventoryHolder.getItemsInContainer(item).size() > 0) return false;
		}
		return item.getAmount() > 0; 
	}

	@Deprecated
	public boolean canAcceptQuestOffer(QuestOffer o) {
		for(String s: o.getItemTypeConditions()) {
			// An item condition is met by owning an item of that exact type or any item of that
			// base type.
			if(InventoryHolder.getItemsOfType(s).isEmpty() && getItemsOfBaseType(s).isEmpty()) {
				Log.d(TrigalaxyApplication.LOG_TAG, "invalid questoffer - we have no " + s);
				return false;
			}
		}
		for(String s: o.getTalentConditions().keySet()) {
			int needsLevel = o.getTalentConditions().get(s);
			if(!TalentsHolder.doesUserHaveTalentStatus(s, needsLevel)) {
				Log.d(TrigalaxyApplication.LOG_TAG, "invalid questoffer - we havn't talent " + s + " level " + needsLevel);
				return false;
			}
		}
		int rep = o.getReputation();
		String fac = o.getFaction();
		// The reputation comes from the holder, which returns 0 for a faction it does not know.
		if(UserCharacterHolder.getReputation(fac)< rep) {
			Log.d(TrigalaxyApplication.LOG_TAG, "invalid questoffer - we havn't reputation " + rep + " for faction " + fac);
			return false;
		}
		return true;
	}

	public boolean canActivate(Item item) {
		boolean res = false;
		// The item must still be in the inventory by id. The incubator is the one type that is
		// checked by its contents: it can be activated only while it is empty.
		if(item != null && InventoryHolder.findItemById(item.getId()) != null) {
			if("GENE-MANIPULATION-INCUBATOR".equalsIgnoreCase(item.getType())) {
				Collection<Item> items = InventoryHolder.getItemsInContainer(item);
				if(items.isEmpty()) res = true;
			}
			else
				res = canActivate(item.getType());
		}
		return res;
	}
	public boolean canActivate(String itemType) {
		boolean res = false;
		// Dwelling equipment can only be activated at an asteroid. Other types qualify if they are
		// usable outright, or if they have a transformation whose talent preconditions are all
		// met. Anything else returns false.
		if(!"DWELLING-EQUIPMENT".equalsIgnoreCase(itemType) || NavigationSystem.isAtAsteroid()) {
			ItemType it = itemTypeManager.findItemType(itemType);
			if(it.isUsable()) return true;
			if(it.getTransformation() != null) {
				Transformation tr = it.getTransformation();
				for(TalentPrecondition tp: tr.getTalentPreconditions()) {
					if(!TalentsHolder.doesUserHaveTalentStatus(tp.getTalent(), tp.getLevel())) {
						Log.d(TrigalaxyApplication.LOG_TAG, "user needs talent " + tp.getTalent() + " level " + tp.getLevel() + " to activate " + itemType + " but doesn't have it");
						return false;
					}
				}
				return true;
			}
		}
		return res;
	}
	public boolean hasMaxAmountOfItem(Item i) {
		ItemType it = itemTypeManager.findItemType(i.getType());
		// An unknown type counts as already at its maximum. Ship tech and ships are at it once one
		// of the type is owned.
		return it == null
				|| ("SHIPTECH".equalsIgnoreCase(it.getBasetype()) && InventoryHolder.countItemsOfType(i.getType()) > 0)
				|| ("SHIP".equalsIgnoreCase(it.getBasetype()) && InventoryHolder.countItemsOfType(i.getType()) > 0);
	}
	
	public boolean mayEnter(CelestialBody currentLocationCB) {
		// Stations and wormholes are always open. Wrecks are open unless their subtype is UNKNOWN,
		// which needs a XENOGRAPHY level above 0. Every other type is refused.
		if("STATION".equalsIgnoreCase(currentLocationCB.getType()) 
				|| "WORMHOLE".equalsIgnoreCase(currentLocationCB.getType())) 
			return true;
		if("WRECK".equalsIgnoreCase(currentLocationCB.getType())) {
			if("UNKNOWN".equalsIgnoreCase(currentLocationCB.getSubtype())) {
				if(TalentsHolder.getTalentLevel("XENOGRAPHY") > 0) return true;
			}
			else return true;
		}
		return false;
	}
	public boolean canRecharge(Item item) {
		if(isRechargeable(item)) {
			ItemType itemType = itemTypeManager.findItemType(item.getType());
			int defCharge = itemType.getDefaultcharge();
			// Recharging is allowed only while the charge is strictly below the type's default
			// charge, so a full item returns false.
			if(item.getCharge() < defCharge) return true;
		}
		return false;
	}
	public boolean isRechargeable(Item item) {
		ItemType itemType = itemTypeManager.findItemType(item.getType());
		return itemType.isRechargeable();
	}
	public int getDefaultCharge(String it) {
		ItemType itemType = itemTypeManager.findItemType(it);
		return itemType.getDefaultcharge();
	}
}
