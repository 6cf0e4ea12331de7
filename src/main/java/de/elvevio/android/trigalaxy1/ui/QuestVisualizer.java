/*
 * Builds the text and icons shown to the player for quests and quest offers. Names and
 * descriptions are looked up by key through getString. The keys are built from the lower-cased
 * quest type plus an optional status postfix. $-placeholders in the returned text are then
 * replaced with values from the offer or the quest. Reward lines list XP, cash and reputation only
 * where each is positive, and getQuestIcon maps a quest type to a drawable.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.model.QuestOffer;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;

import org.apache.commons.lang.StringUtils;

public class QuestVisualizer extends BaseVisualizer {
	
	public static String getQuestName(String type) {
		return getQuestName(type, null);
	}
	
	/**
	 * A null or blank postfix adds nothing. Otherwise the postfix is lower-cased and joined with
	 * an underscore, so type "Depollution" with postfix "Done" gives the key
	 * quest_name_depollution_done. type must not be null, since it is lower-cased.
	 */
	public static String getQuestName(String type, String statusPostfix) {
		String usePostfix = "";
		if(StringUtils.isNotBlank(statusPostfix)) {
			usePostfix = "_"+StringUtils.lowerCase(statusPostfix);
		}
		return getString("quest_name_"+type.toLowerCase()+usePostfix);
	}
	
	
	public static String getQuestDescription(QuestOffer o) {
		// Hyphens in the offer type become underscores, so "SCOTCH-DELIVERY" gives the key
		// quest_descr_scotch_delivery.
		String s = getString("quest_descr_"+o.getType().toLowerCase().replace('-', '_'));
		return fillQuestOfferWildcards(o, s);
	}

	/**
	 * Placeholders: $c is the item amount, $i the item name, $t the celestial body, $s the star,
	 * $n the target NPC and $f the faction text, looked up by its lower-cased name. String.replace
	 * covers every occurrence, and a placeholder missing from s leaves s unchanged.
	 */
	public static String fillQuestOfferWildcards(QuestOffer o, String s) {
		return s
				.replace("$c", Integer.toString(o.getItemAmount()))
				.replace("$i", ItemVisualizer.getName(o.getItemType(), ""))
				.replace("$t", o.getCelestialBodyName())
				.replace("$s", o.getStarName())
				.replace("$n", o.getTargetNpcName())
				.replace("$f", getString(o.getFaction().toLowerCase()));
	}
	
	public static String getQuestDescription(Quest q) {
		return getQuestDescription(q, null);
	}

	/**
	 * The key is built as in getQuestName and without replacing hyphens. $t, $n and $s are then
	 * filled from quest fields read by name through get.
	 */
	public static String getQuestDescription(Quest q, String statusPostfix) {
		String usePostfix = "";
		if(StringUtils.isNotBlank(statusPostfix)) {
			usePostfix = "_"+StringUtils.lowerCase(statusPostfix);
		}
		String s = getString("quest_descr_"+q.getType().toLowerCase()+usePostfix);
		s = s.replace("$c", Integer.toString(q.getItemAmount()));
		// An item already linked to this quest's id decides $i. Otherwise a non-blank itemType
		// field is used, and if neither exists, $i stays in the text.
		Item questItem = InventoryHolder.getItemForQuest(q.getId());
		if(questItem!=null) {
			s = s.replace("$i", ItemVisualizer.getName(questItem.getType(), ""));
		} else if(StringUtils.isNotBlank(q.get("itemType"))) {
			s = s.replace("$i", ItemVisualizer.getName(q.get("itemType"), ""));
		}
		s = s.replace("$t", q.get("celestialBodyName"));
		s = s.replace("$n", q.get("targetNpcName"));
		s = s.replace("$s", q.get("starName"));
		return s.replace("$f", getString(q.getFaction().toLowerCase()));
	}
	
	public static String getRewardDescription(QuestOffer o) {
		String s = getString("reward")+":";
		if(o.getXP()>0) {
			s+=" "+Integer.toString(o.getXP())+getString("xp");
		}
		if(o.getCash()>0) {
			s+=" \u20B5"+Integer.toString(o.getCash());
		}
		if(o.getReputation()>0) {
			// Reputation is shown with a plus sign and is followed by the faction text in
			// parentheses.
			s+=" +"+Integer.toString(o.getReputation())+" "+getString("reputation")+" ("+getString(o.getFaction().toLowerCase())+")";
		}
		return s;
	}
	
	public static int getQuestIcon(String type) {
		int i = R.drawable.item_nutmeg_lemonade;		
		
		
		// Types are compared ignoring case, and any type matching none of these names gets
		// questmarker.
		if("depollution".equalsIgnoreCase(type)) {
			i = R.drawable.item_garbage;
		} else if("SCOTCH-DELIVERY".equalsIgnoreCase(type)) {
            i = R.drawable.item_scotch;
		} else if("LEMONADE-DELIVERY".equalsIgnoreCase(type)) {
			i = R.drawable.item_nutmeg_lemonade;
		} else if("ENERGYCELL-DELIVERY".equalsIgnoreCase(type)) {
			i = R.drawable.item_energycell;
		} else if("JOYBOT-DELIVERY".equalsIgnoreCase(type)) {
			i = R.drawable.item_joybot;
		} else if("COLLECT-SCIENTIFIC-DATA".equalsIgnoreCase(type)) {
			i = R.drawable.item_scientific_probe;
		} else if("TENTACLE-DELIVERY".equalsIgnoreCase(type)) {
			i = R.drawable.item_pickled_tentacles;
		} else if("LEMONADE-DELIVERY".equalsIgnoreCase(type)) {
			i = R.drawable.item_nutmeg_lemonade;
		} else {
			i = R.drawable.questmarker;
		}
		
		
		
		return i;
	}
	
	/**
	 * Same layout as the QuestOffer overload, with the values read from the quest.
	 */
	public static String getRewardDescription(Quest q) {
		String s = getString("reward")+":";
		if(q.getXP()>0) {
			s+=" "+Integer.toString(q.getXP())+getString("xp");
		}
		if(q.getCash()>0) {
			s+=" \u20B5"+Integer.toString(q.getCash());
		}
		if(q.getReputation()>0) {
			s+=" +"+Integer.toString(q.getReputation())+" "+getString("reputation")+" ("+getString(q.getFaction().toLowerCase())+")";
		}
		return s;
	}
}
