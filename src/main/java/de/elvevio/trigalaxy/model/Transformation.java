/*
 * Maps a transformation element that holds only a talentPreconditions list. ItemTypeConfig reads
 * the same transformation/talentPreconditions path directly through XPath.
 */
package de.elvevio.trigalaxy.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("transformation")
public class Transformation {

	@XStreamAlias("talentPreconditions")
	private List<TalentPrecondition> talentPreconditions;

	public List<TalentPrecondition> getTalentPreconditions() {
		return talentPreconditions;
	}

	public void setTalentPreconditions(List<TalentPrecondition> talentPreconditions) {
		this.talentPreconditions = talentPreconditions;
	}
}
