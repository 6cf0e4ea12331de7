/*
 * Holds a player character in a string map. It reads level, XP, cash, points and name from the
 * map, builds the current location into a Position, and looks up reputation per faction from the
 * rep1 to rep3 fields.
 */
package de.elvevio.android.trigalaxy1.model;

import android.text.TextUtils;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;
import de.elvevio.trigalaxy.position.model.Position;

import java.util.Map;

public class UserCharacter extends MapStoredEntity implements CsvDeserializable {

	public UserCharacter(final Map<String, String> parameters) {
		super(parameters);
	}

	@Override
	public String[] getSerializationKeys() {
		final String[] keys = { "id", "name", "avatar", "gender",
				"currentXp", "currentLevel", "race", "cash",
				"shipType",
				"pos_starsystem", "pos_celestialbody", "pos_region",
				"pos_regiontype",				
				"skillpoints",
				"language", 
				"rep1", "rep2", "rep3",
				"inspiration","email"};
		return keys;
	}

	/**
	 * The three numeric parts default to 0. An empty or missing "pos_regiontype" falls back to
	 * ORBIT. Any other value must match a RegionType constant name exactly, or Enum.valueOf throws
	 * IllegalArgumentException.
	 */
	public Position getPosition() {
		return new Position(getIntDefault("pos_starsystem", 0),
				getIntDefault("pos_celestialbody", 0),
				getIntDefault("pos_region", 0),
				TextUtils.isEmpty( get( "pos_regiontype")) ? Position.RegionType.ORBIT : Position.RegionType.valueOf(get( "pos_regiontype")));
	}

	public int getCash() {
		return getIntDefault("cash", 0);
	}

	public int getCurrentLevel() {
		return getIntDefault("currentLevel", 0);
	}

	public int getCurrentXp() {
		return getIntDefault("currentXp", 0);
	}

	public int getSkillPoints() {
		return getIntDefault("skillpoints", 0);
	}

	public int getInspiration() {
		return getIntDefault("inspiration", 0);
	}

	public String getShipType() {
		return get("shipType");
	}

	public String getName() {
		return get("name");
	}

	/**
	 * Reads the same "skillpoints" key as getSkillPoints, so both always return the same number.
	 */
	public int getTalentPoints() {
		return getIntDefault("skillpoints", 0);
	}


	public int getId() {
		return getIntDefault("id", 0);
	}
	
	/**
	 * Matches faction names to rep1, rep2 and rep3, ignoring case, in the same order
	 * Quest.getFaction uses; for example, "mutor" reads rep2. Null or any other name returns 0.
	 */
	public int getReputation(String faction){
		int reputation = 0;
		
		if("CELINEA".equalsIgnoreCase(faction)){
			reputation = getIntDefault("rep1", 0);
		} else	if("MUTOR".equalsIgnoreCase(faction)){
			reputation = getIntDefault("rep2", 0);
		}else	if("TSHAKONA".equalsIgnoreCase(faction)){
			reputation = getIntDefault("rep3", 0);
		}
		
		return reputation;
	}

}
