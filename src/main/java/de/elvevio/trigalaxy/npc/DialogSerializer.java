package de.elvevio.trigalaxy.npc;

import de.elvevio.trigalaxy.npc.model.DialogAction;
import de.elvevio.trigalaxy.npc.model.DialogData;
import de.elvevio.trigalaxy.npc.model.DialogStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DialogSerializer reads a DialogStructure and creates a List representation to be stored in a file
 *
 */
public class DialogSerializer {

	/**
	 * Must equal the '|' the parser splits on, or written files cannot be read back.
	 */
	public static final String DELIMITER = "|";
	
	
	protected final Logger log = LoggerFactory.getLogger(getClass());	

	

	/**
	 * The method returns a list with all necessary File lines that have to be stored in a File to be deserialized later
	 *
	 * @param ds The dialog structure to be serialized
	 * @return a list with all necessary File lines that have to be stored in a File to be deserialized later
	 */
	public List<String> serialize(DialogStructure ds) {
		
		List<String> lines = new ArrayList<String>();
		
		// Sections are written in the order DATA, REPLY, ANSWERS, TRIGGERS. Each keyword is
		// written even when its section is empty; the parser accepts empty sections.
		lines.add("DATA");
		lines = appendDataLines(lines, ds);
		lines.add("REPLY");
		lines = appendReplyLines(lines, ds);
		lines.add("ANSWERS");
		lines = appendAnswerLines(lines, ds);
		lines.add("TRIGGERS");
		
		return appendTriggerLines(lines, ds);
	}


	
	/**
	 * Converts the DATA part of the DialogStructure to a list<String>
	 *
	 * @param lines The list of previous serialized lines to be appended
	 * @param ds The dialog structure to be serialized
	 * @return the updated list of serialized lines
	 */
	private List<String> appendDataLines(List<String> lines, DialogStructure ds) {

		if (ds.getDataMap() == null || ds.getDataMap().isEmpty()) {
			log.info("Data is empty for DialogStructure");
		}
		else {
			// Entries come out in HashMap order, not insertion order. The parser does not depend
			// on line order within a section.
			for (Map.Entry<Integer, DialogData> entry : ds.getDataMap().entrySet()) {
				DialogData dd = entry.getValue();
				// Only id, key and default text are written. A text containing '|' would not parse
				// back, and a null field is written as the text 'null'.
				lines.add(entry.getKey()+DELIMITER+dd.getKey()+DELIMITER+dd.getDefaultText());
			}
		}
		
		return lines;
	}

	
	
	/**
	 * Converts the REPLY part of the DialogStructure to a list<String>
	 *
	 * @param lines The list of previous serialized lines to be appended
	 * @param ds The dialog structure to be serialized
	 * @return the updated list of serialized lines
	 */
	private List<String> appendReplyLines(List<String> lines, DialogStructure ds) {
		
		if (ds.getReplyMap() == null || ds.getReplyMap().isEmpty()) {
			log.info("Reply is empty for DialogStructure");
		}
		else {
			for (Map.Entry<String, DialogData> entry : ds.getReplyMap().entrySet()) {
				DialogData dd = entry.getValue();
				// The variant object is not written. For replies, the parser rebuilds it from a
				// default text containing ';'.
				lines.add(entry.getKey()+DELIMITER+dd.getKey()+DELIMITER+dd.getDefaultText());
			}
		}
		
		return lines;
	}

	
	
	/**
	 * Converts the ANSWERS part of the DialogStructure to a list<String>
	 *
	 * @param lines The list of previous serialized lines to be appended
	 * @param ds The dialog structure to be serialized
	 * @return the updated list of serialized lines
	 */
	private List<String> appendAnswerLines(List<String> lines, DialogStructure ds) {

		if (ds.getAnswerMap() == null || ds.getAnswerMap().isEmpty()) {
			log.info("Answers is empty for DialogStructure");
		}
		else {
			for (Map.Entry<String, List<String>> entry : ds.getAnswerMap().entrySet()) {
				// Answer keys are joined with ',', the separator the parser splits on.
				String value = StringUtils.join(entry.getValue(), ",");
				lines.add(entry.getKey()+DELIMITER+value);
			}
		}
		
		return lines;
	}
	
	
	
	/**
	 * Converts the TRIGGERS part of the DialogStructure to a list<String>
	 *
	 * @param lines The list of previous serialized lines to be appended
	 * @param ds The dialog structure to be serialized
	 * @return the updated list of serialized lines
	 */
	private List<String> appendTriggerLines(List<String> lines, DialogStructure ds) {

		if (ds.getTriggerMap() == null || ds.getTriggerMap().isEmpty()) {
			log.debug("Triggers is empty for DialogStructure");
		}
		else {
			for (Map.Entry<String, DialogAction> entry : ds.getTriggerMap().entrySet()) {
				DialogAction da = entry.getValue();
				// The reference id is written as a decimal number so the parser reads it back as
				// an int.
				lines.add(entry.getKey()+DELIMITER+da.getKey()+DELIMITER+da.getReferenceId());
			}
		}
		
		return lines;
	}

}
