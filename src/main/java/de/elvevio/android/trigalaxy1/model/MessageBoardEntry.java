/*
 * Message board post at a station, with author ID, name and avatar type, message text and creation
 * time read from a string map.
 */
package de.elvevio.android.trigalaxy1.model;

import de.elvevio.android.trigalaxy1.webservice.CsvDeserializable;

import java.util.Date;
import java.util.Map;

public class MessageBoardEntry extends MapStoredEntity implements CsvDeserializable {

	public MessageBoardEntry(Map<String, String> map) {
		super(map);
	}

	public String[] getSerializationKeys() {
		return findSerializationKeys();
	}

	public static String[] findSerializationKeys() {
		return new String[] { "id", "stationId", "userId", "userName", "userAvatarType", "creationDate", "messageText", };
	}

	public int getId() {
		return getIntDefault("id", 0);
	}

	public int getStationId() {
		return getIntDefault("stationId", 0);
	}

	public int getUserId() {
		return getIntDefault("userId", 0);
	}

	public String getUserName() {
		return get("userName");
	}

	public String getUserAvatarType() {
		return get("userAvatarType");
	}

	/**
	 * creationDate is read as a long and treated by Date as milliseconds since the epoch; a
	 * missing value gives the epoch itself.
	 */
	public Date getCreationDate() {
		return new Date(getLongDefault("creationDate", 0));
	}

	public String getMessageText() {
		return get("messageText");
	}

}
