/*
 * Holds a talent name and a level, both read by XStream from XML attributes; nothing else sets
 * them.
 */
package de.elvevio.trigalaxy.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Maps a <talentPrecondition talent="..." level="..."/> element.
 */
@XStreamAlias("talentPrecondition")
public class TalentPrecondition {

	@XStreamAsAttribute
	private String talent;

	@XStreamAsAttribute
	private int level;

	public String getTalent() {
		return talent;
	}

	public int getLevel() {
		return level;
	}
}
