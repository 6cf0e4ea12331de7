/*
 * News entry with subject, message, language, emblem and a timestamp read from dateTimestamp as a
 * long defaulting to 0. The keys also include pmTarget, which has no getter here.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Map;

public class News extends MapStoredEntity implements CsvDeserializable {

	public News(Map<String, String> map) {
		super(map);
	}

	public String[] getSerializationKeys() {
		return new String[] { "id", "dateTimestamp", "pmTarget", "language", "subject", "message", "emblem", };
	}

	public String getSubject() {
		return get("subject");
	}

	public String getMessage() {
		return get("message");
	}
	
	public long getTimestamp() {
		return getLongDefault("dateTimestamp", 0);
	}

	public String getLanguage() {
		return get("language");
	}
	
	public String getEmblem() {
		return get("emblem");
	}
	
	public int getId() {
		return getIntDefault("id",0);
	}
}
