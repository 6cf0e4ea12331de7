/*
 * Holds the requirement tables for movie types: actors, fake blood, inspiration and talent level.
 * Each is looked up by case-insensitive name, with a fallback for null or unknown types.
 * isMovieTypeSupported combines all four lookups, and findActorCost prices each further actor.
 */
package de.elvevio.trigalaxy.utils;

import org.apache.commons.lang.StringUtils;

public class MovieStudioUtil {


	/**
	 * A new array is built on every call, so callers may modify it freely.
	 */
	public static String[] possibleMovieTypes() {
		return new String[]{"NOT-THAT-SERIOUS-MOVIE","SERIOUS-MOVIE","REALLY-SERIOUS-MOVIE","EXTREME-SERIOUS-MOVIE"};
	}
	
	/**
	 * The four known types need 2, 3, 4 and 4 actors; any other name gets 2.
	 */
	public static int requiredActors(String movieType) {
		int required = 2;
		if(StringUtils.equalsIgnoreCase(movieType, "NOT-THAT-SERIOUS-MOVIE")) {
			required = 2;
		}
		else 
		if(StringUtils.equalsIgnoreCase(movieType, "SERIOUS-MOVIE")) {
			required =3;
		}
		else
		if(StringUtils.equalsIgnoreCase(movieType, "REALLY-SERIOUS-MOVIE")) {
			required =4;
		}
		else		
		if(StringUtils.equalsIgnoreCase(movieType, "EXTREME-SERIOUS-MOVIE")) {
			required =4;
		}
		
		return required;
	}

	/**
	 * The fallback of 2 exceeds the 1 required by the two mildest types.
	 */
	public static int requiredFakeBlood(String movieType) {
		int required = 2;
		if(StringUtils.equalsIgnoreCase(movieType, "NOT-THAT-SERIOUS-MOVIE")) {
			required = 1;
		}
		else 
		if(StringUtils.equalsIgnoreCase(movieType, "SERIOUS-MOVIE")) {
			required =1;
		}
		else
		if(StringUtils.equalsIgnoreCase(movieType, "REALLY-SERIOUS-MOVIE")) {
			required =2;
		}
		else		
		if(StringUtils.equalsIgnoreCase(movieType, "EXTREME-SERIOUS-MOVIE")) {
			required =4;
		}
		
		return required;
	}
	/**
	 * Inspiration rises 0, 1, 3, 6 across the four types; unknown names need 1.
	 */
	public static int requiredInspiration(String movieType) {
		int required = 1;
		if(StringUtils.equalsIgnoreCase(movieType, "NOT-THAT-SERIOUS-MOVIE")) {
			required = 0;
		}
		else 
		if(StringUtils.equalsIgnoreCase(movieType, "SERIOUS-MOVIE")) {
			required =1;
		}
		else
		if(StringUtils.equalsIgnoreCase(movieType, "REALLY-SERIOUS-MOVIE")) {
			required =3;
		}
		else		
		if(StringUtils.equalsIgnoreCase(movieType, "EXTREME-SERIOUS-MOVIE")) {
			required =6;
		}
		
		return required;
	}

	public static int requiredTalentLevel(String movieType) {
		int required = 1;
		if(StringUtils.equalsIgnoreCase(movieType, "NOT-THAT-SERIOUS-MOVIE")) {
			required = 1;
		}
		else 
		if(StringUtils.equalsIgnoreCase(movieType, "SERIOUS-MOVIE")) {
			required =1;
		}
		else 
		if(StringUtils.equalsIgnoreCase(movieType, "REALLY-SERIOUS-MOVIE")) {
			required =2;
		}
		else		
		if(StringUtils.equalsIgnoreCase(movieType, "EXTREME-SERIOUS-MOVIE")) {
			required =3;
		}
		return required;
	}

	/**
	 * The checks short-circuit in the order crew, talent, inspiration. Example: SERIOUS-MOVIE with
	 * 3 actors, 1 fake blood, talent level 1 and inspiration 0 passes the first two checks and
	 * fails on inspiration, which needs 1.
	 */
	public static boolean isMovieTypeSupported(String movieType, final int actors, final int fakeBlood, final int actTalentLevel, final int inspiration) {
		boolean supported = false;
		//first check the crew
		supported = (actors>=requiredActors(movieType) && fakeBlood>=requiredFakeBlood(movieType));
		if(!supported) return false;
		
		//then the talent
		supported = actTalentLevel>=requiredTalentLevel(movieType);
		if(!supported) return false;
		
		//then inspiration
		supported = inspiration>=requiredInspiration(movieType);
		
		return supported;
	}
	
	/**
	 * The cost doubles from 150 for the first actor to 300 and then 600, and stays at 1200 for the
	 * fourth and every later actor. Zero or negative counts cost 150.
	 */
	public static int findActorCost(int alreadyCastedActors) {
		if(alreadyCastedActors<=0) return 150;
		switch(alreadyCastedActors) {
		case 1: return 300;
		case 2: return 600;
		default: return 1200;
		}
	}
}
