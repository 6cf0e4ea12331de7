/*
 * Defines string constants that name event types: user, news and inventory reloads, inspiration,
 * system reveal, achievements and quest outcomes.
 */
package de.elvevio.trigalaxy.event;

public class EventType {

	public static final String RELOAD_USER = "RELOAD_USER";

	public static final String RELOAD_NEWS = "RELOAD_NEWS";

	/**
	 * The value is NEW_ITEMS, not the constant's name, so code that matches on strings must use
	 * that value.
	 */
	public static final String RELOAD_INVENTORY = "NEW_ITEMS";

	public static final String INSPIRED = "INSPIRED";
	
	public static final String REVEAL_SYSTEM = "REVEAL_SYSTEM";
	
	public static final String ACHIEVEMENT_EARNED = "ACHIEVEMENT_EARNED";

	public static final String RELOAD_USER_AND_POSITION = "RELOAD_USER_AND_POSITION";

	public static final String QUEST_ENDED = "QUEST_ENDED";

	public static final String REFRESH_QUESTS = "REFRESH_QUESTS";

	public static final String QUEST_FAILED = "QUEST_FAILED";

	public static final String QUEST_ABORTED = "QUEST_ABORTED";
	
}
