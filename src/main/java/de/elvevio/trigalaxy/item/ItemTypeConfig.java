/*
 * Answers lookups about item types with XPath queries on the loaded item type XML, choosing the
 * itemtype element by its key attribute. Single values come from getValue and lists from iterate.
 * The precondition and blueprint lookups first gather an identifying attribute from the child
 * entries. They then query each entry's numeric attribute through
 * findSettingAttributeForItemTypeKey, using 0 when it is missing.
 */
package de.elvevio.trigalaxy.item;

import de.elvevio.trigalaxy.AbstractXmlConfig;
import de.elvevio.trigalaxy.model.RequiredItem;
import de.elvevio.trigalaxy.rpg.TalentAndLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ItemTypeConfig extends AbstractXmlConfig {

	/**
	 * Names the resource that init loads.
	 */
	public ItemTypeConfig() {
		configFile = "item-type-config.xml";
	}

	public String findBaseTypeForItemTypeKey(String typeKey) {
		// Returns null when no itemtype has this key or the attribute is absent, because the
		// context is lenient.
		return (String) context.getValue("//itemtypeconfig/itemtype[@key='"+typeKey+"']/@basetype");
	}

	public List<String> findCompatibleContainersForItemType(String typeKey) {
		Iterator<String> cc = context.iterate("//itemtypeconfig/itemtype[@key='"+typeKey+"']/compatibleContainers/container");
		List<String> compatibleContainers = new ArrayList<String>();

		// When there are no container entries, it logs an info message and returns an empty list
		// rather than null.
		if (cc != null && cc.hasNext()) {
			while (cc.hasNext())
				compatibleContainers.add(cc.next());
		} else {
			log.info("No compatible Containers found for ItemType {}", typeKey);
		}

		return compatibleContainers;

	}

	public <T> T findSettingForItemTypeKey(String typeKey, String setting, Class<T> type) {
		return findSettingForItemTypeKey(typeKey, setting, type, null);
	}

	@SuppressWarnings("unchecked")
	public <T> T findSettingForItemTypeKey(String typeKey, String setting, Class<T> type, T defaultValue) {
		String path = "//itemtypeconfig/itemtype[@key='" + typeKey + "']/" + setting;
		try {
			T value = (T) context.getValue(path, type);
			if (value != null) {
				return value;
			}
		} catch (ClassCastException e) {
			log.error("Wrong type for setting " + setting, e);
		}

		return defaultValue;
	}

	@SuppressWarnings("unchecked")
	public <T> T findSettingAttributeForItemTypeKey(String typeKey, String setting, String attribute,
			Class<T> type, T defaultValue) {
		// Works like the setting lookup, but it reads the named attribute of the setting node, and
		// that node path may carry its own predicate.
		String path = "//itemtypeconfig/itemtype[@key='" + typeKey + "']/" + setting + "/@" + attribute;
		try {
			T value = (T) context.getValue(path, type);
			if (value != null) {
				return value;
			}
		} catch (ClassCastException e) {
			log.error("Wrong type for setting " + setting, e);
		}

		return defaultValue;
	}

	public Set<TalentAndLevel> findTalentPreconditions(String typeKey) {

		// Collects the talent attribute from each precondition. The level is fetched afterwards
		// with a second query per talent.
		Iterator<String> cc = context.iterate("//itemtypeconfig/itemtype[@key='" + typeKey + "']/talentPreconditions/talentPrecondition/@talent");

		// A HashSet, so iteration order is unspecified. The transformation variant keeps document
		// order.
		Set<TalentAndLevel> res = new HashSet<TalentAndLevel>();
		if (cc != null) {
			while (cc.hasNext()) {
				String talent = cc.next();
				log.debug(talent);
				String settingKey = "talentPreconditions/talentPrecondition[@talent='" + talent + "']";
				// Re-selects the entry by talent name, and getValue takes the first match. A
				// talent with no level attribute gets 0.
				int level = findSettingAttributeForItemTypeKey(typeKey, settingKey, "level", Integer.class, 0);
				res.add(new TalentAndLevel(talent, level));
			}
		}

		return res;
	}

	public Set<TalentAndLevel> findTransformTalentPreconditions(String typeKey) {

		Iterator<String> cc = context.iterate("//itemtypeconfig/itemtype[@key='" + typeKey + "']/transformation/talentPreconditions/talentPrecondition/@talent");

		// A LinkedHashSet keeps talents in the order they appear in the document.
		Set<TalentAndLevel> res = new LinkedHashSet<TalentAndLevel>();
		if (cc != null) {
			while (cc.hasNext()) {
				String talent = cc.next();
				log.debug(talent);
				String settingKey = "transformation/talentPreconditions/talentPrecondition[@talent='" + talent + "']";
				int level = findSettingAttributeForItemTypeKey(typeKey, settingKey, "level", Integer.class, 0);
				res.add(new TalentAndLevel(talent, level));
			}
		}

		return res;
	}

	public Set<RequiredItem> findRequiredItemsForBlueprintActivation(String typeKey) {
		Iterator<String> cc = context.iterate("//itemtypeconfig/itemtype[@key='" + typeKey + "']/blueprintRequiredItems/requiredItem/@key");
		Set<RequiredItem> res = new HashSet<RequiredItem>();
		if (cc != null) {
			while (cc.hasNext()) {
				String itemKey = cc.next();
				String settingKey = "blueprintRequiredItems/requiredItem[@key='" + itemKey + "']";
				// An entry with no amount attribute becomes a RequiredItem with amount 0.
				int amount = findSettingAttributeForItemTypeKey(typeKey, settingKey, "amount", Integer.class, 0);
				res.add(new RequiredItem(itemKey, amount));
			}
		}

		return res;
	}

}
