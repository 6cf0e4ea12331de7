/*
 * Shop offer entity for an item type, carrying availability, demand, prices, sellability and
 * reputation condition as map entries named by its serialization keys.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

public class ItemOffer extends MapStoredEntity implements CsvDeserializable {

	public ItemOffer(Map<String, String> map) {
		super(map);
	}

	public static String[] findSerializationKeys() {
		return new String[] { "itemtype", "availability", "demand", "buyValue", "sellValue", "sellable", "reputationCondition", "reputationFaction", };
	}

	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

}
