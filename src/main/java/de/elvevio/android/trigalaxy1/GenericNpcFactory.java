/*
 * Builds NPC objects by filling a map of string attributes and passing it to NPC.createGenericNpc.
 * create works out race, gender, name and look from the region type and faction, with the NPC type
 * also used for name and look, through the private lookup methods below, then adds the caller's
 * type and questtype. createSpecial takes every value from the caller, and createMutorPet sets
 * only the race. Factions are matched case-insensitively against "CELINEA", "TSHAKONA" and
 * "MUTOR". The look is stored as the decimal string of an NPCLook constant.
 */
package de.elvevio.android.trigalaxy1;

import android.util.Log;

import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.trigalaxy.npc.NPCLook;
import de.elvevio.trigalaxy.position.model.Position.RegionType;

import java.util.HashMap;
import java.util.Map;

public class GenericNpcFactory {

	public static NPC create(RegionType regionType, String faction, String type, String questtype) {
		Map<String, String> attributes = new HashMap<String, String>();
		// getDefaultRace returns the faction unchanged, so race keeps the caller's spelling and
		// case.
		attributes.put("race", getDefaultRace(regionType, faction));
		attributes.put("gender", getDefaultGender(regionType, faction));
		// The name is read from the app's string resources through
		// TrigalaxyApplication.getInstance(), so the application instance must exist before create
		// is called.
		attributes.put("name", getDefaultName(regionType, faction, type));
		// When no region and faction branch matches, the look is 0 and is stored as "0".
		attributes.put("look", Integer.toString(getDefaultLook(regionType, faction, type)));
		attributes.put("type", type);
		attributes.put("questtype", questtype);
		Log.d("TriGalaxy", "creating generic npc for regionType " + regionType + ", type "+type+", for questtype "+questtype);
		return NPC.createGenericNpc(attributes);
	}
	
	public static NPC createMutorPet()
	{
		// Only race is set here, so the map has no gender, name, look, type or questtype entries.
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("race", "mutorpet");
		Log.d("TriGalaxy", "creating generic mutor pet for regionType ");
		return NPC.createGenericNpc(attributes);
	}
	
	public static NPC createSpecial(String race, String gender, String name, String type, int look)
	{
		// Unlike create, no questtype entry is added, and no default lookup is used.
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("race", race);
		attributes.put("gender", gender);
		attributes.put("name", name);
		attributes.put("look", Integer.toString(look));
		attributes.put("type", type);
		
		Log.d("TriGalaxy", "creating special generic npc for tType "+type);
		return NPC.createGenericNpc(attributes);
	}


	/**
	 * For BAR, BAZAR, BRIDGE, HANGAR, DARK_ALLEYWAY and WRECK the faction alone picks the look,
	 * and type is ignored. Type matters only in DARK_CORRIDORS. For example, BAZAR with "mutor"
	 * gives LOOK_DEALER_MUTOR, and BAZAR with an unknown faction stays 0.
	 */
	private static int getDefaultLook(RegionType regionType, String faction,
			String type) {
		int look = 0;
		if(RegionType.BAR == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_CELINEA_FEMALE_CASUAL;
			} else if("TSHAKONA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_TSHAKONA_CASUAL;
			} else if("MUTOR".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_MUTOR_CASUAL;
			}
		} else if(RegionType.BAZAR == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_DEALER_CELINEA;
			} else if("TSHAKONA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_DEALER_TSHAKONA;
			} else if("MUTOR".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_DEALER_MUTOR;
			}
		} else if(RegionType.BRIDGE == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_COMMANDER_CELINEA;
			} else if("TSHAKONA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_COMMANDER_TSHAKONA;
			} else if("MUTOR".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_COMMANDER_MUTOR;
			}
		} else if(RegionType.HANGAR == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_TECHNICIAN_CELINEA;
			} else if("TSHAKONA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_TECHNICIAN_TSHAKONA;
			} else if("MUTOR".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_TECHNICIAN_MUTOR;
			}
		} else if(RegionType.DARK_ALLEYWAY == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_AGENT_CELINEA;
			} else if("TSHAKONA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_AGENT_TSHAKONA;
			} else if("MUTOR".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_AGENT_MUTOR;
			}
		} else if(RegionType.DARK_CORRIDORS == regionType) {
			// Agents and smugglers return the faction's agent look at once. With an unknown
			// faction the later checks also fail, so the result ends as 0.
			if("agent".equalsIgnoreCase(type)) {
				if("CELINEA".equalsIgnoreCase(faction)) {
					return NPCLook.LOOK_AGENT_CELINEA;
				} else if("TSHAKONA".equalsIgnoreCase(faction)) {
					return NPCLook.LOOK_AGENT_TSHAKONA;
				} else if("MUTOR".equalsIgnoreCase(faction)) {
					return NPCLook.LOOK_AGENT_MUTOR;
				}				
			}
			if("smuggler".equalsIgnoreCase(type)) {
				if("CELINEA".equalsIgnoreCase(faction)) {
					return NPCLook.LOOK_AGENT_CELINEA;
				} else if("TSHAKONA".equalsIgnoreCase(faction)) {
					return NPCLook.LOOK_AGENT_TSHAKONA;
				} else if("MUTOR".equalsIgnoreCase(faction)) {
					return NPCLook.LOOK_AGENT_MUTOR;
				}				
			}
			// The black-market dealer look ignores the faction.
			if("dealer-blackmarket".equalsIgnoreCase(type)) {
				look = NPCLook.LOOK_HUMAN_COOL_MALE;
			}
		} else if(RegionType.WRECK == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_AGENT_CELINEA;
			} else if("TSHAKONA".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_AGENT_TSHAKONA;
			} else if("MUTOR".equalsIgnoreCase(faction)) {
				look = NPCLook.LOOK_AGENT_MUTOR;
			}
		}
		return look;
	}

	/**
	 * Every name except the empty fallback comes from string resources. In BAR and BAZAR all three
	 * factions give the same trader text. DARK_CORRIDORS, DARK_ALLEYWAY and WRECK choose between
	 * shady_dealer and mysterious_person by type alone.
	 */
	private static String getDefaultName(RegionType regionType, String faction,
		String type) {
		if(RegionType.BAR == regionType || RegionType.BAZAR == regionType) {
			if("CELINEA".equalsIgnoreCase(faction))
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.trader);
			else
			if("MUTOR".equalsIgnoreCase(faction))
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.trader);
			else
			if("TSHAKONA".equalsIgnoreCase(faction))
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.trader);
			// Reached only when the faction is none of the three known ones, including a null
			// faction.
			return TrigalaxyApplication.getInstance().getResources().getString(R.string.bar_keeper);
		} else 	if(RegionType.HANGAR == regionType) {
			return TrigalaxyApplication.getInstance().getResources().getString(R.string.dealer_shiptech);
		} else 	if(RegionType.BRIDGE == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				// Both branches return station_commander, so on the bridge the faction makes no
				// difference to the name.
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.station_commander);
			} else {
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.station_commander);
			}
		} else if(RegionType.DARK_CORRIDORS == regionType) {
			if("smuggler".equalsIgnoreCase(type)) {
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.shady_dealer);
			} else {
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.mysterious_person);
			}
		} else if(RegionType.DARK_ALLEYWAY == regionType) {
			if("smuggler".equalsIgnoreCase(type)) {
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.shady_dealer);
			} else {
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.mysterious_person);
			}
		} else if(RegionType.WRECK == regionType) {
			if("smuggler".equalsIgnoreCase(type))
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.shady_dealer);
			else
				return TrigalaxyApplication.getInstance().getResources().getString(R.string.mysterious_person);
		}
		// Any other region type, or a null one, gives an empty name.
		return "";
	}


	/**
	 * Returns "f" or "m". BAR and BAZAR give "f" only for CELINEA. BRIDGE gives "f" for CELINEA
	 * and TSHAKONA. The dark regions and WRECK always give "m". HANGAR gives "m" only for
	 * TSHAKONA.
	 */
	private static String getDefaultGender(RegionType regionType,
			String faction) {
		if(RegionType.BAR == regionType || RegionType.BAZAR == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				return "f";
			}
			return "m";
		} else if(RegionType.BRIDGE == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				return "f";
			} else if("TSHAKONA".equalsIgnoreCase(faction)) {
				return "f";
			}
			return "m";
		} else if(RegionType.DARK_ALLEYWAY == regionType) {
			return "m";
		} else if(RegionType.DARK_CORRIDORS == regionType) {
			return "m";
		} else if(RegionType.WRECK == regionType) {
			return "m";
		} else if(RegionType.HANGAR == regionType) {
			if("CELINEA".equalsIgnoreCase(faction)) {
				return "f";
			} else if("TSHAKONA".equalsIgnoreCase(faction)) {
				return "m";
			} else if("MUTOR".equalsIgnoreCase(faction)) {
				return "f";
			}
		}
		// Reached by region types not listed above, and by HANGAR with an unknown faction.
		return "f";
	}

	private static String getDefaultRace(RegionType regionType, String faction) {
		return faction;
	}

}
