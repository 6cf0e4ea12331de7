/*
 * Reads quest definitions from quest-type-rules.xml through the XPath context inherited from
 * AbstractXmlConfig. Each query picks quest elements under questTypeRules, either by their type
 * attribute or by level, engine and location tests, and then reads an attribute, a child value or
 * a list of item children. The property lookups fall back to a default given by the caller when
 * the path yields nothing or hits a ClassCastException.
 */
package de.elvevio.trigalaxy.questrules;

import de.elvevio.trigalaxy.AbstractXmlConfig;
import de.elvevio.trigalaxy.npc.model.KeyValuePair;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Handles loading of quest-definitions.
 */
public class QuestTypeRules extends AbstractXmlConfig {

	public QuestTypeRules() {
		this.configFile = "quest-type-rules.xml";
	}

	/**
	 * Returns the basetype attribute of the quest whose type attribute equals typeKey.
	 */
	public String findBaseTypeForQuestTypeKey(final String typeKey) {
		return (String) context.getValue("//questTypeRules/quest[@type='" + typeKey + "']/@basetype");
	}

	/**
	 * Find valid quest for user level, ship engine and location type.
	 */
	public List<String> findValidQuestTypesForUserLevelAndShipEngineAndLocationType(final int userLevel, final int shipEngine, final String locationType) {
		final List<String> validQuests = new ArrayList<>();
		// Example: level 5, engine 2 and location PLANET select quests with min-level <= 5,
		// ship-engine-requirement <= 2 and location-type 'PLANET', and yield their type
		// attributes. When nothing matches, the result is an empty list, not null.
		final String path = "//questTypeRules/quest[min-level <= " + userLevel + " and ship-engine-requirement <= " + shipEngine + " and location-type = '" + locationType
				+ "']/@type";
		final Iterator<String> questTypes = this.context.iterate(path);
		if (questTypes != null && questTypes.hasNext()) {
			while (questTypes.hasNext()) {
				validQuests.add(questTypes.next());
			}
		} else {
			log.debug("No valid quest-types found for user-level {} and ship-engine {}", userLevel, shipEngine);
		}
		return validQuests;
	}

	public <T> T findPropertyForQuestType(final String typeKey, final String property, final Class<T> type) {
		// Passes null as the default, so callers get null when the property is absent.
		return findPropertyForQuestType(typeKey, property, type, null);
	}

	public <T> T findPropertyForQuestType(final String typeKey, final String property, final Class<T> type, T defaultValue) {
		// property is appended as a relative path under the matching quest, so it may name a child
		// element or a deeper path such as a/b.
		final String path = "//questTypeRules/quest[@type='" + typeKey + "']/" + property;
		try {
			final T value = (T) context.getValue(path, type);
			if (value != null) {
				defaultValue = value;

			}
		} catch (ClassCastException e) {
			log.error("Wrong type for setting " + property, e);
		}
		return defaultValue;
	}

	public <T> T findPropertyAttributeForQuestType(final String typeKey, final String setting, final String attribute, final Class<T> type, T defaultValue) {
		// Example: setting reward and attribute xp build
		// //questTypeRules/quest[@type='K']/reward/@xp for typeKey K.
		final String path = "//questTypeRules/quest[@type='" + typeKey + "']/" + setting + "/@" + attribute;
		try {
			final T value = (T) context.getValue(path, type);
			if (value != null) {
				defaultValue = value;

			}
		} catch (ClassCastException e) {
			log.error("Wrong type for setting " + setting, e);
		}
		return defaultValue;
	}

	public List<KeyValuePair<String, Integer>> findPossibleQuestItemsForQuestType(final String typeKey) {
		final List<KeyValuePair<String, Integer>> questItems = new ArrayList<>();
		final String path = "//questTypeRules/quest[@type='" + typeKey + "']/possible-questitems/item";
		// Each item element adds its text as the key and its amount attribute, converted by
		// CommonUtil.getAsInt, as the value. Duplicates are kept in document order.
		final List<Element> items = this.context.selectNodes(path);
		for (final Element item : items) {
			final int amount = CommonUtil.getAsInt(item.getAttribute("amount"));
			questItems.add(new KeyValuePair<String, Integer>(item.getTextContent(), amount));
			log.debug("Found: {} items of type {}", item.getAttribute("amount"), item.getTextContent());
		}
		return questItems;
	}

	public List<KeyValuePair<String, Integer>> findItemExpensesForQuestType(final String typeKey) {
		final List<KeyValuePair<String, Integer>> questItems = new ArrayList<>();
		final String path = "//questTypeRules/quest[@type='" + typeKey + "']/item-expenses/item";
		// Same extraction as findPossibleQuestItemsForQuestType, but read from the item children
		// of item-expenses.
		final List<Element> items = this.context.selectNodes(path);
		for (final Element item : items) {
			final int amount = CommonUtil.getAsInt(item.getAttribute("amount"));
			questItems.add(new KeyValuePair<String, Integer>(item.getTextContent(), amount));
			log.debug("Found: {} item-expenses of type {}", item.getAttribute("amount"), item.getTextContent());
		}
		return questItems;
	}
}
