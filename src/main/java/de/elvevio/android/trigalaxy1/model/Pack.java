/*
 * Purchasable pack entity read from a string map, with its PackItem contents attached separately.
 * The item list starts null. addItem creates it on first use, setItems replaces it with the given
 * list, and getItems returns null if neither has been called.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pack entity class
 */
public class Pack extends MapStoredEntity implements CsvDeserializable {

	private List<PackItem> items;
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public Pack(Map<String, String> map) {
		super(map);
	}

	public int getId() {
		return getIntDefault("id", 0);
	}

	public String getKey() {
		return get("key");
	}

	public String getName() {
		return get("name");
	}

	public static String[] findSerializationKeys() {
		return new String[] { "id", "key", "name", "price", "useable", "type", };
	}

	public int getPrice() {
		return getIntDefault("price", 0);
	}

	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

	public List<PackItem> getItems() {
		return items;
	}

	public void setItems(List<PackItem> items) {
		this.items = items;
	}
	
	public void addItem(PackItem item) {
		if(items == null) {
			items = new ArrayList<PackItem>();
		}
		items.add(item);
	}

	public boolean canPurchase() {
		// Whether the pack can be bought comes from the stored useable field.
		return CommonUtil.getAsBoolean(get("useable"));
	}
}
