/*
 * Reads a list of talents from XML through the ConfigReader hooks and reports which talents a
 * given talent requires. initXStream maps the root element "talentDependencies" to an ArrayList of
 * annotated Talent objects, and initConfigListAndMap stores the result in talents.
 * findDependencies scans that list and turns the matching talent's preconditions into names.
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
import de.elvevio.trigalaxy.model.Talent;
import de.elvevio.trigalaxy.model.TalentPrecondition;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TalentDependenciesManager extends ConfigReader {

	private List<Talent> talents;

	@SuppressWarnings("unchecked")
	@Override
	protected void initConfigListAndMap(XStream xs, InputStream is) {
		talents = (List<Talent>) xs.fromXML(is);
		Log.d("TriGalaxy", "loaded " + talents.size() + " talentPreconditions");
	}

	@Override
	protected XStream initXStream() {
		Dom4JDriver driver = new Dom4JDriver();
		XStream xs = new XStream(driver);
		JVM jvm = new JVM();
		Mapper mapper = new AnnotationMapper(xs.getMapper(), (ConverterRegistry) xs.getConverterLookup(), xs.getClassLoader(), xs.getReflectionProvider(), jvm);
		XStream configXs = new XStream(xs.getReflectionProvider(), driver, xs.getClassLoader(), mapper);

		configXs.processAnnotations(Talent.class);
		configXs.processAnnotations(TalentPrecondition.class);
		configXs.toXML(new TalentPrecondition());
		configXs.toXML(new Talent());

		configXs.alias("talentDependencies", List.class, ArrayList.class);
		return configXs;
	}

	public Iterator<String> findDependencies(String talent) {
		for (Iterator<Talent> iterator = talents.iterator(); iterator.hasNext();) {
			Talent t = iterator.next();
			// The match ignores case, and when keys repeat, the first talent in config order wins.
			if (t.getKey().equalsIgnoreCase(talent)) {
				List<String> res = new ArrayList<String>();
				for (Iterator<TalentPrecondition> iterator2 = t.getPreconditions().iterator(); iterator2.hasNext();) {
					TalentPrecondition tp = iterator2.next();
					// Only the talent name of each precondition is kept, in config order.
					res.add(tp.getTalent());
				}
				return res.iterator();
			}
		}
		// An unknown talent gives an empty iterator, the same result as a talent without
		// preconditions.
		return new ArrayList<String>().iterator();
	}
}
