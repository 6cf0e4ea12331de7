/*
 * Maps an XML dependency element to a talent key, taken from its talent attribute, and to the list
 * of preconditions nested under a preconditions element.
 */
package de.elvevio.trigalaxy.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

@XStreamAlias("dependency")
public class Talent {

	@XStreamAsAttribute
	@XStreamAlias("talent")
	private String key;
	
	@XStreamAlias("preconditions")
	private List<TalentPrecondition> preconditions;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns the stored list itself, and it is null if none was set.
	 */
	public List<TalentPrecondition> getPreconditions() {
		return preconditions;
	}

	public void setPreconditions(List<TalentPrecondition> preconditions) {
		this.preconditions = preconditions;
	}
}
