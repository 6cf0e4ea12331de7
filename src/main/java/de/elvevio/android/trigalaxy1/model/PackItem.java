/*
 * Single entry of a pack: an item type and amount, with packId in its keys linking it to the pack.
 * The key is itemType with a capital T, unlike itemtype in ItemOffer.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

/**
 * PackItem entity class
 */
public class PackItem extends MapStoredEntity implements CsvDeserializable {

	public PackItem(Map<String, String> map) {
		super(map);
	}

	public int getId() {
		return getIntDefault("id",0);
	}
	
	public String getItemType() {
		return get("itemType");
	}

	public int getAmount() {
		return getIntDefault("amount", 0);
	}

	

	public static String[] findSerializationKeys() {
		return new String[] { "id", "packId", "itemType", "amount", "type", };
	}

	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}
	

}
