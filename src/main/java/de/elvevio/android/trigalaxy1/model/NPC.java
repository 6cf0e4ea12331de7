/*
 * Non-player character entity backed by a string map, with a generic flag set only through
 * createGenericNpc. Role checks combine race or type strings with that flag. The barkeeper, pet,
 * commander and agent checks require generic, while the race checks and the dealer, tutorial and
 * smuggler checks do not. markAsCasted stores a casted entry in the map, which isCasted reads
 * back.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;
import de.elvevio.trigalaxy.position.model.Position;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.Map;

public class NPC extends MapStoredEntity implements CsvDeserializable {

	

	private boolean generic = false;

	/**
	 * Creates an NPC instance that is marked as generic.
	 */
	public static NPC createGenericNpc(Map<String, String> m) {
		NPC npc = new NPC(m);
		npc.generic = true;
		return npc;
	}

	public NPC(Map<String, String> map) {
		super(map);
	}

	public int getId() {
		return getIntDefault("id", 0);
	}

	public static String[] findSerializationKeys() {
		return new String[] { "id", "name", "race", "gender", "type", "pos_starsystem", "pos_celestialbody", "pos_region", "questGiver", "shop", "temp", "userId", "faction", "look", };
	}

	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

	public Position getPosition() {
		// Builds a new Position on each call from three map fields, each defaulting to 0, with
		// null as the last argument.
		return new Position(getIntDefault("pos_starsystem", 0), getIntDefault("pos_celestialbody", 0), getIntDefault("pos_region", 0), null);
	}

	public boolean isGeneric() {
		return generic;
	}

	public String getName() {
		return get("name");
	}

	@Override
	public String toString() {
		return "NPC " + getName() + " (" + get("race") + ", " + get("gender") + "), id=" + getId();
	}

	public boolean isBarkeeper() {
		// Exact, case-sensitive match, unlike the case-insensitive race checks further down.
		return isGeneric() && "barkeeper".equals(get("race"));
	}

	public boolean isPet() {
		return isGeneric() && "mutorpet".equals(get("race"));
	}

	public boolean isCommander() {
		return isGeneric() && "commander".equals(get("type"));
	}

	public boolean isAgent() {
		return isGeneric() && "agent".equals(get("type"));
	}

	public int getLook() {
		return getIntDefault("look", 0);
	}

	public boolean isTshakona() {
		return "tshakona".equalsIgnoreCase(get("race"));
	}
	public boolean isCelinea() {
		return "celinea".equalsIgnoreCase(get("race"));
	}

	


	public boolean isMutor() {
		return "mutor".equalsIgnoreCase(get("race"));
	}

	public boolean isDealer() {
		// Prefix match, so any type beginning with "dealer", such as "dealer_weapons", counts.
		return get("type") != null && get("type").startsWith("dealer");
	}

	public boolean isTutorial() {
		return get("type") != null && get("type").startsWith("tutorial");
	}
	
	public boolean isSmuggler() {
		return "smuggler".equalsIgnoreCase(get("type"));
	}

	public String getQuestType() {
		// questtype is not among the serialization keys; a missing value is returned as an empty
		// string rather than null.
		return get("questtype") == null ? "" : get("questtype");
	}

	public boolean isCasted() {
		return CommonUtil.getAsBoolean(get("casted"));
	}

	public void markAsCasted() {
		put("casted", "true");
	}
	
	
}
