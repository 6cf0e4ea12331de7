/*
 * Holds one blueprint requirement, an item key and an amount, which XStream fills from the
 * element's attributes through the no-argument constructor; the two-argument constructor lets code
 * build one directly.
 */
package de.elvevio.trigalaxy.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Maps a <requiredItem key="..." amount="..."/> element of a blueprint.
 */
@XStreamAlias("requiredItem")
public class RequiredItem {

	@XStreamAsAttribute
	private String key;

	@XStreamAsAttribute
	private int amount;

	public RequiredItem() {
	}

	public RequiredItem(String key, int amount) {
		this.key = key;
		this.amount = amount;
	}

	public String getKey() {
		return key;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RequiredItem)) {
			return false;
		}
		RequiredItem r = (RequiredItem) o;
		// Both fields must match; a null key equals only another null key.
		return amount == r.amount && (key == null ? r.key == null : key.equals(r.key));
	}

	@Override
	public int hashCode() {
		return (key == null ? 0 : key.hashCode()) * 31 + amount;
	}
}
