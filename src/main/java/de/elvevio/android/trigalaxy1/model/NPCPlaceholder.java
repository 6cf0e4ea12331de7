/*
 * NPC built with an empty map and a public id field; getId still reads the map and so returns 0,
 * not this field.
 */
package de.elvevio.android.trigalaxy1.model;

import java.util.HashMap;
import java.util.Map;

public class NPCPlaceholder extends NPC {

	public int id = 0;
	
	public NPCPlaceholder(int id) {
		super(new HashMap<String, String>());
		this.id=id;
	}

	public NPCPlaceholder(Map<String, String> map) {
		super(map);
	}
}
