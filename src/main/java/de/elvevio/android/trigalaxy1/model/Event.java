/*
 * Event entity holding subject, message and data strings, read from a string map whose keys are
 * also listed for CSV deserialization.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

public class Event extends MapStoredEntity implements CsvDeserializable {

	public Event(Map<String, String> map) {
		super(map);
	}

	public String[] getSerializationKeys() {
		return new String[] { "subject", "message", "data", };
	}

	public String getSubject() {
		return get("subject");
	}

	public String getMessage() {
		return get("message");
	}

	public String getData() {
		return get("data");
	}

}
