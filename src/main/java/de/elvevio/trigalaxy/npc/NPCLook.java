/*
 * Supplies public int constants for NPC look values: four casual looks, then one value per role
 * for each of the Celinea, Tshakona and Mutor variants.
 */
package de.elvevio.trigalaxy.npc;

/**
 * Precalculated look values for the different NPC types
 * 
 * 
 */
public class NPCLook {
	public static final int LOOK_CELINEA_FEMALE_CASUAL = 132;
	public static final int LOOK_TSHAKONA_CASUAL = 192;
	public static final int LOOK_MUTOR_CASUAL = 449;
	public static final int LOOK_HUMAN_COOL_MALE = 58;

	public static final int LOOK_DEALER_CELINEA = 1859;
	public static final int LOOK_DEALER_TSHAKONA = 34;
	/**
	 * 64 is also the value of LOOK_AGENT_MUTOR and LOOK_SHADY_MUTOR, so a look value alone cannot
	 * tell these roles apart.
	 */
	public static final int LOOK_DEALER_MUTOR = 64;

	public static final int LOOK_AGENT_CELINEA = 4;
	public static final int LOOK_AGENT_TSHAKONA = 129;
	public static final int LOOK_AGENT_MUTOR = 64;

	public static final int LOOK_COMMANDER_CELINEA = 1412;
	public static final int LOOK_COMMANDER_TSHAKONA = 448;
	public static final int LOOK_COMMANDER_MUTOR = 385;

	public static final int LOOK_TECHNICIAN_CELINEA = 66;
	public static final int LOOK_TECHNICIAN_TSHAKONA = 195;
	/**
	 * 129 equals LOOK_AGENT_TSHAKONA.
	 */
	public static final int LOOK_TECHNICIAN_MUTOR = 129;

	public static final int LOOK_SHADY_CELINEA = 204;
	public static final int LOOK_SHADY_TSHAKONA = 65;
	public static final int LOOK_SHADY_MUTOR = 64;

}
