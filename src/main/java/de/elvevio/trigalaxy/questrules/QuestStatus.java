/*
 * Lists the four status values a quest can hold.
 */
package de.elvevio.trigalaxy.questrules;

public enum QuestStatus {
	START, COLLECTING, DELIVER, RETURN_ITEM
}
