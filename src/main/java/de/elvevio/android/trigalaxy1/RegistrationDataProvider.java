/*
 * Four parallel arrays describe the avatars a player can pick. One index selects an avatar name
 * with its faction, race and gender, so all four arrays hold ten entries and must stay aligned.
 */
package de.elvevio.android.trigalaxy1;

public class RegistrationDataProvider {


	public static final String[] AVATAR = new String[] {
		"human_m_01", "human_f_01", "human_m_02", "human_f_02", "celinea_f", "celinea_m", "tshakona_1", "tshakona_2", "mutor_1", "mutor_2"
	};
	/**
	 * The human avatars at indexes 0 to 3 have an empty faction.
	 */
	public static final String[] AVATAR_FACTION = new String[] {
		"", "", "", "", "CELINEA", "CELINEA", "TSHAKONA", "TSHAKONA", "MUTOR", "MUTOR"
	};

	public static final String[] AVATAR_RACE = new String[] {
		"HUMAN", "HUMAN", "HUMAN", "HUMAN", "CELINEA", "CELINEA", "TSHAKONA", "TSHAKONA", "MUTOR", "MUTOR"
	};
	
	public static final String[] AVATAR_GENDER = new String[] {
		"m", "f", "m", "f", "f", "m","m","m","m","m"
	};
	

}
