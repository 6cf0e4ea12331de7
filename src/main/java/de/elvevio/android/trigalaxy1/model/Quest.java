/*
 * Wraps a string map of quest fields and gives typed views of it. Numbers are read with 0 as the
 * default, and flags come from text checks. The reputation reward and its faction both come from
 * the first positive value among rep1, rep2 and rep3. findSerializationKeys lists the accepted
 * field names and is shared with getSerializationKeys.
 */
package de.elvevio.android.trigalaxy1.model;

import android.text.TextUtils;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Quest extends MapStoredEntity implements CsvDeserializable {

	public Quest(final Map<String, String> parameters) {
		super(parameters);
	}

	public int getId() {
		return getIntDefault("id", 0);
	}

	@Override
	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

	public String getType() {
		return get("type");
	}

	public String getSolved() {
		return get("solved");
	}
	
	/**
	 * A null or empty "solved" value means unsolved; any other text counts as solved.
	 */
	public boolean isSolved(){
		
		return !StringUtils.isEmpty(getSolved());
	}

	/**
	 * The match ignores case, so "TRUE" counts as failed, while null or any other text does not.
	 */
	public boolean getFailed() {
		return "true".equalsIgnoreCase(get("failed"));
	}

	public int getXP() {
		return getIntDefault("xp", 0);
	}

	public int getItemAmount() {
		return getIntDefault("amount", 0);
	}

	/**
	 * Checks rep1, rep2 and rep3 in that order and returns the first value above zero, or 0 if
	 * none is positive. For example, rep1=0, rep2=15, rep3=40 gives 15.
	 */
	public int getReputation() {

		int reputation = 0;
		if (getIntDefault("rep1", 0) > 0) {
			reputation = getIntDefault("rep1", 0);
		} else if (getIntDefault("rep2", 0) > 0) {
			reputation = getIntDefault("rep2", 0);

		} else if (getIntDefault("rep3", 0) > 0) {
			reputation = getIntDefault("rep3", 0);
		}

		return reputation;
	}
	
	/**
	 * Uses the same order and test as getReputation, so it names the key whose value that method
	 * returns. For example, rep1=0, rep2=15 gives "MUTOR", and no positive value gives "".
	 */
	public String getFaction() {
		return (getIntDefault("rep1", 0) > 0) ? "CELINEA"
				: (getIntDefault("rep2", 0) > 0) ? "MUTOR"
						: (getIntDefault("rep3", 0) > 0) ? "TSHAKONA" : "";
	}

	public int getCash() {
		return getIntDefault("rewardCash", 0);
	}

	public static String[] findSerializationKeys() {

		final String[] keys = { "id", "title", "owner", "type", "description",
				"targetNpc", "targetStar", "targetCelestialBody",
				"targetRegion", "amount", "questGiverId", "questProviderId",
				"remainingTime", "xp", "rep1", "rep2", "rep3", "solved",
				"failed", "rewardCash", "starName", "celestialBodyName",
				"targetNpcName", "itemType", "status" };
		return keys;
	}


	public String getQuestTarget(){
		
		// NPC and region are each added after a space only when non-empty. For example, body "7",
		// npc "" and region "3" give "7 3".
		return ""+
				get("targetCelestialBody")+
				(TextUtils.isEmpty(get("targetNpc"))?"":(" "+ get("targetNpc"))) +
				(TextUtils.isEmpty(get("targetRegion"))?"":(" "+ get("targetRegion")));
	}
	
	public int getTargetCelestialBody() {
		return getIntDefault("targetCelestialBody", 0);
	}

	public int getTargetStarId() {
		return getIntDefault("targetStar", 0);
	}
	
	public int getTargetNpc() {
		return getIntDefault("targetNpc", 0);
	}
}
