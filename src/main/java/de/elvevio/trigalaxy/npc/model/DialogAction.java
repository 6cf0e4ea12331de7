package de.elvevio.trigalaxy.npc.model;

/**
 * The DialogAction class is a representation of a dialog trigger: an action
 * key and the id it refers to
 * 
 * 
 */
public class DialogAction {

	protected String key;
	/**
	 * Defaults to 0, the same value the parser assigns when the reference id is not a number.
	 */
	protected int referenceId;

	public void setKey(String key) {
		this.key = key;
	}

	public void setReferenceId(int referenceId) {
		this.referenceId = referenceId;
	}

	public String getKey() {
		return key;
	}

	public int getReferenceId() {
		return referenceId;
	}
}
