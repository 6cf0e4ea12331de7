package de.elvevio.trigalaxy.npc.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The DialogStructure is basicly a data representation of all information
 * needed for a dialog to be shown on a player's screen. It is mainly a
 * container for 4 different maps (dataMap, replyMap, answerMap and triggerMap).
 *
 */

public class DialogStructure {
	/**
	 * Each map stays null until the first append or set call. Getters may therefore return null,
	 * and callers must check, as the serializer does.
	 */
	private Map<Integer, DialogData> dataMap;
	private Map<String, DialogData> replyMap;
	private Map<String, DialogAction> triggerMap;
	private Map<String, List<String>> answerMap;
	/**
	 * Starts true; setIsNotLazy only clears it, and nothing sets it back.
	 */
	private boolean lazy = true;

	/**
	 * Triggers the end of dialog (close dialog window) if the answer contains
	 * an 'END' dialog subject
	 *
	 * @param dialogDataId
	 *            The id of the dialog data entry that shall be checked for an
	 *            'END' answer
	 * @return true if the dialog must end for the player
	 */
	public boolean triggersEndOfDialog(int dialogDataId) {
		if (answerMap == null) {
			return false;
		}
		// Answer keys are strings, so the int id is looked up in decimal form, e.g. 12 as "12".
		// Only the first answer counts, and 'END' must match case exactly.
		List<String> answers = answerMap.get(String.valueOf(dialogDataId));

		return (answers != null && !answers.isEmpty()) ? StringUtils.equals("END", answers.get(0)) : false;
	}

	public void appendData(int id, DialogData dd) {
		if (dataMap == null) {
			dataMap = new HashMap<Integer, DialogData>();
		}

		// A repeated id replaces the previous entry.
		dataMap.put(id, dd);
	}

	public void appendReply(String key, DialogData dd) {
		if (replyMap == null) {
			replyMap = new HashMap<String, DialogData>();
		}

		replyMap.put(key, dd);
	}

	public void appendAnswer(String key, List<String> list) {
		if (answerMap == null) {
			answerMap = new HashMap<String, List<String>>();
		}

		answerMap.put(key, list);
	}

	public void appendTrigger(String key, DialogAction da) {
		if (triggerMap == null) {
			triggerMap = new HashMap<String, DialogAction>();
		}
		triggerMap.put(key, da);
	}

	public Map<Integer, DialogData> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<Integer, DialogData> dataMap) {
		this.dataMap = dataMap;
	}

	public Map<String, DialogData> getReplyMap() {
		return replyMap;
	}

	public void setReplyMap(Map<String, DialogData> replyMap) {
		this.replyMap = replyMap;
	}

	public Map<String, DialogAction> getTriggerMap() {
		return triggerMap;
	}

	public void setTriggerMap(Map<String, DialogAction> triggerMap) {
		this.triggerMap = triggerMap;
	}

	public void setAnswerMap(Map<String, List<String>> answerMap) {
		this.answerMap = answerMap;
	}

	public Map<String, List<String>> getAnswerMap() {
		return answerMap;
	}

	public boolean isLazy() {
		return lazy;
	}

	public void setIsNotLazy() {
		this.lazy = false;
	}

}
