/*
 * Shop or inventory item that keeps its stored fields in a string map. Its trade flags, reputation
 * condition and sell-price override are kept in plain fields that are set through setters and are
 * not among the serialization keys. getSellPrice prefers a price set with setSellPrice over the
 * stored sellValue, and setOwner writes back into the map.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

public class Item extends MapStoredEntity implements CsvDeserializable {

	/**
	 * These reputation fields and the flags below live only on this object, not in the map.
	 */
	private int reputationCondition;
	private String reputationFaction;
	private int overriddenSellPrice = 0;

	/**
	 * By default an item is sellable and goes from shop to user, but not from user to shop.
	 */
	private boolean sellable = true;
	private boolean shopToUser = true;
	private boolean userToShop = false;

	public Item(Map<String, String> map) {
		super(map);
	}

	public static String[] findSerializationKeys() {
		return new String[] { "id", "name", "owner", "type", "sellValue", "buyValue", "charge", "ttl", "questId", "amount", "container", "containerRef", "capacity", "durability", };
	}

	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

	

	public boolean isSellable() {
		return sellable;
	}

	public void setSellable(boolean sellable) {
		this.sellable = sellable;
	}

	public int getReputationCondition() {
		return reputationCondition;
	}

	public void setReputationCondition(int reputationCondition) {
		this.reputationCondition = reputationCondition;
	}

	public String getReputationFaction() {
		return reputationFaction;
	}

	public void setReputationFaction(String reputationFaction) {
		this.reputationFaction = reputationFaction;
	}

	public boolean isInContainer(int containerId) {
		// A missing containerRef counts as 0, so isInContainer(0) is true for such items.
		return containerId == getIntDefault("containerRef", 0);
	}

	public int getAmount() {
		return getIntDefault("amount", 0);
	}

	public int getId() {
		return getIntDefault("id", 0);
	}

	public int getQuestId() {
		return getIntDefault("questId", 0);
	}

	public int getBuyPrice() {
		return getIntDefault("buyValue", 0);
	}

	// an overridden sell price takes precedence over the stored one
	public int getSellPrice() {
		// For example, with sellValue 40 and no override (0) this returns 40; after
		// setSellPrice(25) it returns 25.
		return overriddenSellPrice > 0 ? overriddenSellPrice : getIntDefault("sellValue", 0);
	}

	public int getBuyPremiumPrice() {
		// Returns 0 whatever the stored data.
		return 0;
	}

	public String getType() {
		return get("type");
	}

	public String getName() {
		return get("name");
	}

	@Override
	public String toString() {
		return "item#" + getId();
	}

	public void setSellPrice(int sellPrice) {
		this.overriddenSellPrice = sellPrice;
	}

	public boolean isShopToUser() {
		return shopToUser;
	}

	public void setShopToUser(boolean shopToUser) {
		this.shopToUser = shopToUser;
	}

	public boolean isUserToShop() {
		return userToShop;
	}

	public void setUserToShop(boolean userToShop) {
		this.userToShop = userToShop;
	}

	public int getCharge() {
		return getIntDefault("charge", 0);
	}

	public int getDurability() {
		return getIntDefault("durability", 0);
	}

	public String getOwner() {
		return get("owner");
	}

	public void setOwner(String pOwner) {
		put("owner", pOwner);
	}

}
