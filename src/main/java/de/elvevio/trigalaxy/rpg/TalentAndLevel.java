/*
 * Pairs a talent name with a level in two public mutable fields.
 */
package de.elvevio.trigalaxy.rpg;

/**
 * Tuple container
 * 
 */
public class TalentAndLevel {
	public String talent;
	public int level;
	public TalentAndLevel(String talent, int level) {
		super();
		this.talent = talent;
		this.level = level;
	}
	

}
