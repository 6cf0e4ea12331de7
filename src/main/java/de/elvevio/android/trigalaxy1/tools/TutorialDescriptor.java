/*
 * Describes one tutorial step as XStream reads it from a "tutorialDescriptor" element.
 * TutorialManager shows the step when its progress equals the stored counter and its filter equals
 * the caller's filter. contentResourceId names the string resource to display.
 */
package de.elvevio.android.trigalaxy1.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

@XStreamAlias("tutorialDescriptor")
public class TutorialDescriptor implements Serializable {
	/**
	 * Read from an XML attribute rather than a child element.
	 */
	@XStreamAsAttribute
	private int progress;
	private String filter;
	/** name of the string resource with the tutorial text */
	private String contentResourceId;
	/**
	 * Defaults to "" rather than null when the XML omits it.
	 */
	private String contentOptionalResourceId = "";

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the class stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -247041098166059741L;

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getContentResourceId() {
		return contentResourceId;
	}

	public String getContentOptionalResourceId() {
		return contentOptionalResourceId;
	}

	public void setContentOptionalResourceId(String contentOptionalResourceId) {
		this.contentOptionalResourceId = contentOptionalResourceId;
	}

	public void setContentResourceId(String contentResourceId) {
		this.contentResourceId = contentResourceId;
	}

}
