/*
 * Reads and posts message board entries. findMessagesForUserPosition pages through entries with
 * limit and offset, optionally passing a lastUpdate value, and maps each returned line to a
 * MessageBoardEntry. submitMessage posts text and reports whether the server answered "error".
 */
package de.elvevio.android.trigalaxy1.webservice;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.MessageBoardEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBoardCsvWebService extends BaseCsvWebservice {
	/**
	 * Declares its own log, which hides the one in BaseCsvWebservice.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public List<MessageBoardEntry> findMessagesForUserPosition(String loginToken, int limit, int offset, Long lastUpdate) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("limit", String.valueOf(limit));
		parameterMap.put("offset", String.valueOf(offset));
		// When lastUpdate is null, the parameter is left out of the request entirely.
		if(lastUpdate != null) parameterMap.put("lastUpdate", String.valueOf(lastUpdate));
		List<String> res = client.callMultiResult("csv", "messages", parameterMap);
		
		
		
		List<MessageBoardEntry> messages = new ArrayList<MessageBoardEntry>();
		
		for (String line : res) {
			// Uses the inherited deserializer, which splits on '|'.
			MessageBoardEntry entry = new MessageBoardEntry(deserializer.deserialize(line, MessageBoardEntry.findSerializationKeys()));
			messages.add(entry);			
		}
		return messages;
	}

	public boolean submitMessage(String loginToken, String message) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("msg", message);		
		String res = client.callSingleResult("msg.sc", "saveMessage", parameterMap);
		// Pipes are stripped so that a reply like "ERROR|" compares as "error" and returns false.
		// Any other reply counts as success.
		res = StringUtils.replace(res, "|","");
		if(StringUtils.equalsIgnoreCase(res, "error")) {
			return false;
		} else {
			return true;
		}
	}


}
