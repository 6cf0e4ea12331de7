package de.elvevio.trigalaxy.npc;

import de.elvevio.trigalaxy.npc.model.DialogAction;
import de.elvevio.trigalaxy.npc.model.DialogData;
import de.elvevio.trigalaxy.npc.model.DialogStructure;
import de.elvevio.trigalaxy.npc.model.KeyValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DialogParser parses dialog information from a text file in order to feed it into a DialogStructure.
 * Call 'parseDialogFromReader' to parse the dialog and obtain a DialogStructure object.
 * The DialogStructure is a wrapper for all relevant maps and lists that need to get filled with values (see below).
 * 
 * The text file may contain following keywords to indicate a section:
 * DATA
 * REPLY
 * ANSWERS
 * TRIGGERS
 * 
 * The delimiter for the tokens (DELIMITER below) is '|'
 * Tokens will be stripped from whitespace characters 
 * 
 * Following content must be set below the corresponding keyword:
 * 
 * DATA
 * <dataId>DELIMITER<dataKey>DELIMITER<dialogText or list of variants for text separated by ; if random>
 * <dataId>DELIMITER<dataKey>DELIMITER<dialogText or list of variants for text separated by ; if random>
 * ...
 * 
 * REPLY
 * <replyKey>DELIMITER<dataKey>DELIMITER<dialogText or list of variants for text separated by ; if random>
 * ...
 * 
 * ANSWERS
 * <replyKey>DELIMITER<stringified-list of dataKeys>
 * ...
 * 
 * TRIGGERS
 * <dataKey>DELIMITER<action-key>DELIMITER<reference-id>
 * ...
 *  
 *
 */
public class DialogParser {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	
	/**
	 * Opens a BufferedReader to read the text file and parses the contents into a DialogStructure
	 * 
	 * The text file may contain following keywords to indicate a section:
	 * DATA
	 * REPLY
	 * ANSWERS
	 * TRIGGERS
	 *
	 * @param input The input source file to read NPC information from
	 * @return DialogStructure containing all information read from input source
	 * @throws IOException In case reading the input source fails
	 */
	public DialogStructure parseDialogFromReader(Reader input) throws IOException {		
		// Reads the whole input into memory before parsing, so a read error leaves no partial
		// structure. The reader is not closed here; closing the input stays with the caller.
		BufferedReader reader = new BufferedReader(input, 2000);
		
		List<String> response = new ArrayList<String>();
		
		String line = reader.readLine();
		while (line != null) {
			response.add(line);
			line = reader.readLine();
		}
		
		return parseDialog(response);
	}

	
	/**
	 * Parses the contents in the List into a DialogStructure. 
	 * 
	 * Each list element represents a line of the dialog input source. 
	 * Dialog data must follow some features, requirements that are described in
	 * the javadoc class description.
	 * 
	 *
	 * @param response The List of the contents of the text input source containing the NPC dialog as text
	 * @return DialogStructure containing all retrieved dialog information
	 */
	public DialogStructure parseDialog(List<String> response) {
		DialogStructure ds = new DialogStructure();
		
		// 0 means no section has been seen yet. Every non-blank line before the first keyword
		// falls to the default case and is dropped.
		int part = 0;

		for (String line : response) {
			
			log.debug("parsing line {}", line);

			// Blank lines are skipped before section detection, so they never change the current
			// section and may appear anywhere.
			if (StringUtils.isBlank(line)) {	// line is empty
				continue;
			}

			// The section must be updated before the keyword line is skipped. Keywords match
			// ignoring case and surrounding whitespace. A section may occur more than once; its
			// later lines add to the same map, where a repeated key replaces the earlier entry.
			part = determineCurrentPart(line, part);
			if (isSectionKeyWord(line)) {	// line was section-keyword - not the actual data to be parsed
				continue;
			}
			
			switch(part) {
				case 1:
					ds = appendData(line, ds);
					break;
				case 2:
					ds = appendReply(line, ds);
					break;
				case 3:
					ds = appendAnswer(line, ds);
					break;
				case 4:
					ds = appendTrigger(line, ds);
					break;
				default:
					break;	
			}	
		}
		
		return ds;
	}

	
	
	/**
	 * Checks if the line content matches one of the defined keywords to indicate a new section
	 *
	 * @param line the string content to check on 
	 * @return true if content is a keyword
	 */
	private boolean isSectionKeyWord(String line) {
		// Must accept exactly the keywords that determineCurrentPart maps to a part. A keyword
		// known to only one of the two methods would either be parsed as data or leave the section
		// unchanged.
		String l = StringUtils.strip(line);
		return (
				StringUtils.equalsIgnoreCase("DATA", l) 		|| 
				StringUtils.equalsIgnoreCase("REPLY", l)		|| 
				StringUtils.equalsIgnoreCase("ANSWERS", l) 		|| 
				StringUtils.equalsIgnoreCase("TRIGGERS", l)
			);
	}
	
	
	
	/**
	 * Determine in which section of dialog source input source we are. 
	 * In case of a section keyword just change the value of the 'part' identifier.
	 * In all other cases return the current part value 
	 *
	 * @param line the String representation of the line
	 * @param part the current part identifier
	 * @return the (new) part identifier
	 */
	private int determineCurrentPart(String line, int part) {
		String l = StringUtils.strip(line); 
		if (StringUtils.equalsIgnoreCase("DATA", l)) {
			part = 1;
		} else if (StringUtils.equalsIgnoreCase("REPLY", l)) {
			part = 2;
		} else if (StringUtils.equalsIgnoreCase("ANSWERS", l)) {
			part = 3;
		} else if (StringUtils.equalsIgnoreCase("TRIGGERS", l)) {
			part = 4;
		}
		return part;
	}

	
	
	/**
	 * Calls a method to parse the actual trigger data and returns the currently constantly grown DialogStructure object 
	 *
	 * @param line the String representation of the current line
	 * @param ds the currently parsed / constantly growing dialog structure of the current NPC
	 * @return DialogStructure: the constantly growing data representation of the dialog structure
	 */
	private DialogStructure appendTrigger(String line, DialogStructure ds) {
		
		KeyValuePair<String, DialogAction> kvp = parseTriggerLine(line);
		if (kvp != null) {
			ds.appendTrigger(kvp.getKey(), kvp.getValue());
		}	
		
		return ds;
	}


	
	/**
	 * Parses the String line content of a trigger line and obtains the KeyValuePair with reference to a data key and its DialogAction
	 * 
	 * <dataKey>DELIMITER<action-key>DELIMITER<reference-id>
	 *
	 * @param line the String representation of the line
	 * @return KeyValuePair with reference to a data key and its DialogAction, or null if the line is malformed
	 */
	private KeyValuePair<String, DialogAction> parseTriggerLine(String line) {
		// StringTokenizer merges adjacent delimiters and drops empty fields, so 'a||b' yields two
		// tokens. A line with an empty field, or with '|' inside its text, therefore fails the
		// count check and is dropped.
		StringTokenizer st = new StringTokenizer(line, "|");
		
		if (st.countTokens() != 3) {
			log.error("Missmatch of amount of trigger-tokens: {}", line);
			return null;
		}
		
		String key 		= StringUtils.strip(st.nextToken());
		String textKey 	= StringUtils.strip(st.nextToken());
		// A reference id that is not a whole number becomes 0 instead of rejecting the line.
		int refId 			= getAsInt(st.nextToken(), 0);
		
		DialogAction action = new DialogAction();
		action.setKey(textKey);
		action.setReferenceId(refId);
		
		return new KeyValuePair<String, DialogAction>(key, action);
	}


	
	/**
	 * Calls a method to parse the actual data and returns the currently constantly grown DialogStructure object 
	 *
	 * @param line the String representation of the current line
	 * @param ds the currently parsed / constantly growing dialog structure of the current NPC
	 * @return DialogStructure: the constantly growing data representation of the dialog structure
	 */
	private DialogStructure appendAnswer(String line, DialogStructure ds) {
		
		KeyValuePair<String, List<String>> kvp = parseAnswerLine(line);
		if (kvp != null) {
			ds.appendAnswer(kvp.getKey(), kvp.getValue());
		}	
		
		return ds;
	}


	
	/**
	 * Creates KeyValuePair object with reference to a data key and its list of reply keys
	 * 
	 * <dataKey>DELIMITER<CommaSeparated-List-Of-ReplyKeys>
	 *
	 * @param line the String representation of the line
	 * @return KeyValuePair with reference to a data key and its list of reply keys
	 */
	private KeyValuePair<String, List<String>> parseAnswerLine(String line) {
		StringTokenizer st = new StringTokenizer(line, "|");
		
		// Exactly two fields are required. An answer line without its key, or with an extra '|',
		// is dropped.
		if (st.countTokens() != 2) {
			log.error("Missmatch of amount of answer-tokens: {}", line);
			return null;
		}
		
		String key 			= StringUtils.strip(st.nextToken());
		String keyIdList 	= StringUtils.strip(st.nextToken());
		List<String> answerKeys = new ArrayList<String>(); 
		// Keys are split on ',' without stripping, so 'a, b' yields 'a' and ' b'. Empty entries
		// vanish, and 'x|,' gives an empty list.
		StringTokenizer stl = new StringTokenizer(keyIdList, ",");
		while (stl.hasMoreTokens()) {
			answerKeys.add(stl.nextToken());
		}
		
		return new KeyValuePair<String, List<String>>(key, answerKeys);
	}

	
	/**
	 * Calls a method to parse the actual data and returns the currently constantly grown DialogStructure object 
	 *
	 * @param line the String representation of the current line
	 * @param ds the currently parsed / constantly growing dialog structure of the current NPC
	 * @return DialogStructure: the constantly growing data representation of the dialog structure
	 */
	private DialogStructure appendReply(String line, DialogStructure ds) {

		KeyValuePair<String, DialogData> kvp = parseReplyLine(line);
		if (kvp != null) {
			ds.appendReply(kvp.getKey(), kvp.getValue());
		}	

		return ds;
	}


	
	/**
	 * Creates KeyValuePair object with reference to a data Key and its DialogData object
	 * 
	 * <replyKey>DELIMITER<dialog-key-string>DELIMITER<dialog-default-text-string>
	 *
	 * @param line the String representation of the line
	 * @return KeyValuePair with reference to a data Key and its DialogData object
	 */
	private KeyValuePair<String, DialogData> parseReplyLine(String line) {
		StringTokenizer st = new StringTokenizer(line, "|");
		
		// Reply text may hold ';' variants but never '|', which would raise the token count.
		if (st.countTokens() != 3) {
			log.error("Missmatch of amount of reply-tokens: {}", line);
			return null;
		}
		
		String key 					= StringUtils.strip(st.nextToken());
		String textKey 				= StringUtils.strip(st.nextToken());
		String defaultText 			= StringUtils.strip(st.nextToken());
		DialogData data 			= new DialogData();
		data.setKey		(textKey);
		data.setDefaultText(defaultText);
		// a text containing ';' holds a list of variants and is also kept as object
		if (StringUtils.contains(defaultText, ";")) {
			data.setObj(defaultText);
		}

		return new KeyValuePair<String, DialogData>(key, data);
	}


	
	/**
	 * Calls a method to parse the actual data and returns the currently constantly grown DialogStructure object 
	 *
	 * @param line the String representation of the current line
	 * @param ds the currently parsed / constantly growing dialog structure of the current NPC
	 * @return DialogStructure: the constantly growing data representation of the dialog structure
	 */
	private DialogStructure appendData(String line, DialogStructure ds) {
		
		KeyValuePair<Integer, DialogData> kvp = parseDataLine(line);
		if (kvp != null) {
			ds.appendData(kvp.getKey(), kvp.getValue());
		}	
		
		return ds;
	}

	
	/**
	 * Creates KeyValuePair object with reference to a data key and its DialogData object
	 * 
	 * <DialogDataId>DELIMITER<data-key>DELIMITER<dialog-default-text-string>
	 *
	 * @param line the String representation of the line
	 * @return KeyValuePair with reference to a data key and its DialogData object
	 */
	private KeyValuePair<Integer, DialogData> parseDataLine(String line) {
		StringTokenizer st = new StringTokenizer(line, "|");
		
		// Same three-field rule as replies; text containing '|' drops the whole line.
		if (st.countTokens() != 3) {
			log.error("Missmatch of amount of data-tokens: {} - expected 3 but was {}", line, st.countTokens());
			return null;
		}
		
		// An id that is not a whole number becomes -1. All such lines share key -1 in the data
		// map, so only the last one stays.
		int 			id 					= getAsInt(st.nextToken(), -1);
		String 			key 				= StringUtils.strip(st.nextToken());
		// Data text is kept only as default text. Unlike replies, no obj is set, even when the
		// text contains ';'.
		String 			defaultText 		= StringUtils.strip(st.nextToken());
		DialogData 		data 				= new DialogData();
		data.setId			(id);
		data.setKey			(key);
		data.setDefaultText	(defaultText);
		
		return new KeyValuePair<Integer, DialogData>(id, data);
	}


	
	/**
	 * Converts a string representation of a number into an integer and returns it. 
	 * In case of invalid data or inconsistencies a default value is returned.
	 *
	 * @param value The String representation of the number
	 * @param defaultValue The default value to be used for invalid input
	 * @return the parsed number or default value if something went wrong
	 */
	private int getAsInt(String value, int defaultValue) {
		
		// Null input yields the default.
		if (value != null) {
		  
			// Surrounding whitespace is removed first because tokens arrive unstripped, e.g. ' 42
			// ' parses to 42.
			String strValue = StringUtils.strip(value);
	      
			try {
				// Non-numeric text and values outside the int range (above 2147483647) throw here
				// and leave the default in place.
				int result 	= Integer.parseInt(strValue);
				defaultValue = result;
			} 
			catch (NumberFormatException e) { }
			
		}
		
		return defaultValue;
	}
}
