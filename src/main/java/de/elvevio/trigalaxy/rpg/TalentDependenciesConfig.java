package de.elvevio.trigalaxy.rpg;

import de.elvevio.trigalaxy.AbstractXmlConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * simple talent rpg system for trigalaxy
 * 
 */
public class TalentDependenciesConfig extends AbstractXmlConfig {

	
	public TalentDependenciesConfig() {
		super();
		configFile = "talent-dependencies-config.xml";
	}

	/**
	 * Unlike findDependencyList, the iterator is returned unchecked, so callers deal with a null
	 * or empty result themselves.
	 */
	public Iterator<String> findDependencies(String talent) {
		String location = "//talentDependencies/dependency[@talent="+xpathLiteral(talent)+"]/preconditions/talentPrecondition/@talent";
		return context.iterate(location);

	}
	
	
	/**
	 * 
	 * @param talent
	 * @return List of Talents this talent depends on - can be empty, for none dependencies
	 */
	public List<String> findDependencyList(String talent) {
		String location = "//talentDependencies/dependency[@talent="+xpathLiteral(talent)+"]/preconditions/talentPrecondition/@talent";
		Iterator<String> entries = context.iterate(location);
		List<String> dependencies = new ArrayList<String>();
		if(entries != null && entries.hasNext() ) {
			while (entries.hasNext()) {
				dependencies.add(entries.next());
			}
		} else {
			//log it
			log.debug("No dependencies found for Talent {}",talent);
		}
		return dependencies;
	}

	/**
	 * quotes a value as XPath string literal, so quotes in it cannot alter the expression
	 */
	private static String xpathLiteral(String value) {
		// A null talent becomes the literal 'null'.
		if(value == null || value.indexOf('\'') < 0) {
			return "'"+value+"'";
		}
		if(value.indexOf('"') < 0) {
			return "\""+value+"\"";
		}
		// Holds both quote kinds: it splits at each apostrophe and joins the parts with concat.
		// For example, a'b"c becomes concat('a',"'",'b"c').
		return "concat('"+value.replace("'", "',\"'\",'")+"')";
	}

}
