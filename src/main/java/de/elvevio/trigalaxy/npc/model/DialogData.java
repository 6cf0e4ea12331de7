package de.elvevio.trigalaxy.npc.model;

/**
 * One entry of a dialog: a data line (id, key, default text) or a reply (key, text and an optional
 * object such as a quest offer or a list of placeholder values).
 */
public class DialogData {

	protected int id;

	protected String key;

	protected String defaultText;

	protected Object obj;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
