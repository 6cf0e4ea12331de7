package de.elvevio.android.tools;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Configuration Parser abstract class. All Configuration Readers should inherit
 * from this one and implement all abstract methods.
 */
public abstract class ConfigReader {

	/**
	 * Default initialization method for readers, which sets up
	 * {@link com.thoughtworks.xstream.XStream} and initializes list
	 * and map.
	 * @param is
	 *        input stream to parse
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public void init(InputStream is) throws IOException, IllegalStateException {
		// The XStream instance is built first so the subclass can configure it before any parsing;
		// init itself does not close the stream.
		XStream xs = initXStream();
		// parse XML into list and map
		initConfigListAndMap(xs, is);

	}

	/**
	 * Initializes {@link com.thoughtworks.xstream.XStream} for this configuration
	 * reader.
	 * @return the XStream instance to parse with
	 */
	protected abstract XStream initXStream();

	/**
	 * Fills list and maps via the given XStream object.
	 * @param xs
	 * @param is
	 */
	protected abstract void initConfigListAndMap(XStream xs, InputStream is);

}
