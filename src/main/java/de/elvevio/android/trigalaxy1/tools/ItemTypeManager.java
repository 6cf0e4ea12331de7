/*
 * Loads a list of item types from XML through the ConfigReader hooks and answers questions about
 * one item type, looked up by key without regard to case. initXStream builds an XStream that
 * honours the model annotations, and initConfigListAndMap stores what it reads in itemTypes. Every
 * find method goes through findItemType. When the key is unknown, each returns a fallback value
 * instead: null, an empty list, 0 or "". findItemType iterates itemTypes directly, so lookups only
 * work after the config has been read.
 */
package de.elvevio.android.trigalaxy1.tools;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConverterRegistry;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.io.xml.Dom4JDriver;
import com.thoughtworks.xstream.mapper.AnnotationMapper;
import com.thoughtworks.xstream.mapper.Mapper;

import de.elvevio.android.tools.ConfigReader;
import de.elvevio.trigalaxy.model.ItemType;
import de.elvevio.trigalaxy.model.TalentPrecondition;
import de.elvevio.trigalaxy.model.Transformation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemTypeManager extends ConfigReader {

	protected List<ItemType> itemTypes;

	@SuppressWarnings("unchecked")
	@Override
	protected void initConfigListAndMap(XStream xs, InputStream is) {
		itemTypes = (List<ItemType>) xs.fromXML(is);
		Log.d("TriGalaxy", "loaded " + itemTypes.size() + " itemTypes");
	}

	@Override
	protected XStream initXStream() {
		Dom4JDriver driver = new Dom4JDriver();
		XStream xs = new XStream(driver);
		JVM jvm = new JVM();
		// Wraps the default mapper in an AnnotationMapper so that the XStream annotations on the
		// model classes are applied.
		Mapper mapper = new AnnotationMapper(xs.getMapper(), (ConverterRegistry) xs.getConverterLookup(), xs.getClassLoader(), xs.getReflectionProvider(), jvm);
		// A second XStream is built around the annotation mapper, reusing the first one's driver,
		// class loader and reflection provider.
		XStream configXs = new XStream(xs.getReflectionProvider(), driver, xs.getClassLoader(), mapper);

		configXs.processAnnotations(ItemType.class);
		configXs.processAnnotations(TalentPrecondition.class);
		configXs.processAnnotations(Transformation.class);
		configXs.toXML(new ItemType());
		configXs.toXML(new TalentPrecondition());
		configXs.toXML(new Transformation());

		// The root element "itemtypeconfig" is read as a List and created as an ArrayList.
		configXs.alias("itemtypeconfig", List.class, ArrayList.class);
		// Elements named "container" map to String.
		configXs.alias("container", String.class, String.class);
		return configXs;
	}

	public ItemType findItemType(String itemType) {
		for (Iterator<ItemType> iterator = itemTypes.iterator(); iterator.hasNext();) {
			ItemType it = iterator.next();
			// Calls equalsIgnoreCase on the argument, so the argument must not be null. A key such
			// as "Laser" matches "laser", and among duplicate keys the first one in config order
			// wins.
			if (itemType.equalsIgnoreCase(it.getKey()))
				return it;
		}
		return null;
	}

	public String findBaseTypeForItemTypeKey(String itemType) {
		ItemType it = findItemType(itemType);
		if (it != null)
			return it.getBasetype();
		return null;
	}

	public List<String> findCompatibleContainersForItemType(String itemType) {
		ItemType it = findItemType(itemType);
		if (it != null)
			return it.getCompatibleContainers();
		// An unknown key gets a new, empty list rather than null.
		return new ArrayList<String>();
	}

	public List<TalentPrecondition> findTalentPreconditions(String itemType) {
		ItemType it = findItemType(itemType);
		// Also checks for an item type that has no preconditions configured, so callers always get
		// a list.
		if (it != null && it.getTalentPreconditions() != null)
			return it.getTalentPreconditions();
		return new ArrayList<TalentPrecondition>();
	}

	public int findRequiredReputation(String itemType) {
		ItemType it = findItemType(itemType);
		if (it != null)
			return it.getMinReputation();
		// An unknown item type requires no reputation.
		return 0;
	}

	public String findRequiredReputationFaction(String itemType) {
		ItemType it = findItemType(itemType);
		if (it != null)
			return it.getMinReputationFaction();
		return "";
	}

}
