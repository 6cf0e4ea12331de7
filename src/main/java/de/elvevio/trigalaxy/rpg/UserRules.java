package de.elvevio.trigalaxy.rpg;

public class UserRules {
	private static final int BASE_XP = 1000; 
	public static final int MAX_LEVEL = 50;
	private static final double XP_EXP = 1.5;
	
	
	/**
	 * calculates total required amount of xp to be on specific level
	 * @param level
	 * @return
	 */
	public static int determineTotalXpOfLevel(int level) {
		// Level 1 needs 0 XP, level 5 needs 1000*round(4^1.5)=8000 and level 50 needs 343000.
		// Levels outside 1..MAX_LEVEL also give 0.
		int neededXp = 0;
		
		//can never drop below startvalue
		
		if( level<=MAX_LEVEL && level>0 ) {
			//deny levels greater than max level
			neededXp = (int)(BASE_XP * Math.round(Math.pow((level-1),XP_EXP)));
		}
		
		
		return neededXp;
	}

}
