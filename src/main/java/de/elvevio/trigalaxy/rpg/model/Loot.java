package de.elvevio.trigalaxy.rpg.model;

/**
 * An amount of an item type that lies at a location (box) of a region.
 */
public class Loot {

	private String itemType;

	private int amount;

	private int location;

	public Loot(String itemType, int amount) {
		this.itemType = itemType;
		this.amount = amount;
	}

	public String getItemType() {
		return itemType;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
}
