/*
 * Loads an XML document, either from a classpath resource named by configFile or from a stream,
 * and wraps it in a lenient JXPath context for subclasses to query. Call init or initFromStream
 * before any query, because context stays null until one of them succeeds.
 */
package de.elvevio.trigalaxy;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.xml.DOMParser;
import org.apache.commons.jxpath.xml.DocumentContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * base class for game config files
 */
public abstract class AbstractXmlConfig {

	protected DocumentContainer config;
	

	protected JXPathContext context;

	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Subclasses replace this in their constructors before init reads it.
	 */
	protected String configFile = "item-type-config.xml";

	/**
	 * Looks the name up from the classpath root. If the resource is missing, it logs a warning,
	 * leaves config and context unchanged and returns false.
	 */
	public boolean init() {
		boolean success = true;
		URL res = getClass().getResource("/" + configFile);
		if (res == null) {
			log.warn("Resource {} does not exist!", "/" + configFile);
			success = false;
		} else {
			config = new DocumentContainer(res);
			context = JXPathContext.newContext(config);
			context.setLenient(true);
		}
		return success;
	}

	/**
	 * Parses the stream at once and returns true. Only context is set, and config keeps any
	 * earlier value.
	 */
	public boolean initFromStream(InputStream is) {
		DOMParser p = new DOMParser();
		context = JXPathContext.newContext(p.parseXML(is));
		context.setLenient(true);
		return true;
	}
	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
}
