/*
 * Holds a quest offer backed by a string map: its rewards, location names and the conditions for
 * taking it. Talent and item-type conditions arrive packed into single strings and are split only
 * when asked for. Offers sort by XP, highest first.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QuestOffer extends MapStoredEntity implements CsvDeserializable, Comparable<QuestOffer> {

	public QuestOffer(final Map<String, String> parameters) {
		super(parameters);
	}

	public int getId() {
		return getIntDefault("id", 0);
	}

	public String getType() {
		return get("type");
	}
	
	public String getItemType() {
		return get("itemType");
	}

	public int getItemAmount() {
		return getIntDefault("itemAmount", 0);
	}

	public int getReputation() {
		return getIntDefault("reputation",0);
	}

	public String getFaction() {
		return get("faction");
	}

	public int getReward() {
		return getIntDefault("reward", 0);
	}
	
	public boolean isUseable(){
		
		return CommonUtil.getAsBoolean(get("useable"));
	}

	@Override
	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

	public static String[] findSerializationKeys() {

		final String[] keys = { "id", "type", "itemType", "itemAmount",
				"reputation", "faction", "reward", "xp", "starId", "starName",
				"celestialBodyId", "celestialBodyName", "regionId",
				"regionType", "targetNpcId", "targetNpcName", "useable",
				"itemTypeCondition", "reputationCondition", "talentCondition" };
		return keys;
	}

		/**
		 * "talentCondition" holds ";"-separated "name,level" pairs, so "pilot,3;trade,2" becomes
		 * {pilot=3, trade=2}. A missing value gives an empty map. Entries that do not split into
		 * exactly two parts are skipped, and a repeated name keeps its last level.
		 */
		public Map<String, Integer> getTalentConditions() {
			final String[] talentsList = StringUtils.split(StringUtils.defaultString(get("talentCondition")),";");
			
			final Map<String, Integer> talentMap = new HashMap<String, Integer>();
			for(final String talentName : talentsList){
				final String[] talentArray = StringUtils.split(talentName,",");
				if(talentArray != null && talentArray.length==2){
					final String key = talentArray[0];
					final int value = CommonUtil.getAsInt(talentArray[1]);
					talentMap.put(key, value);
				}
			}

			return talentMap;
		}
		
		public int getReputationCondition() {
			return getIntDefault("reputationCondition", 0);
		}
		
		/**
		 * A missing value gives an empty list. The list comes from Arrays.asList, so it is
		 * fixed-size and callers cannot add or remove entries.
		 */
		public List<String> getItemTypeConditions(){
			return Arrays.asList(StringUtils.split(StringUtils.defaultString(get("itemTypeCondition")),";"));
		}

		public int getXP() {
			return getIntDefault("xp",0);
		}

		/**
		 * The cash reward is the "reward" field; there is no separate cash key.
		 */
		public int getCash() {
			return getReward();
		}

		public String getCelestialBodyName() {
			return get("celestialBodyName");
		}

		public String getStarName() {
			return get("starName");
		}

		public String getTargetNpcName() {
			return get("targetNpcName");
		}

		/**
		 * Subtracts this XP from the other's, so higher XP sorts first. For example, this 50 and
		 * other 120 give 70, which places this offer after the other.
		 */
		@Override
		public int compareTo(QuestOffer another) {
			return another.getXP()-getXP();
		}

}
