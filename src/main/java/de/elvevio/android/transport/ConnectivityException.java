package de.elvevio.android.transport;

/**
 * Connection Exception.
 */
public class ConnectivityException extends Exception {

	/**
	 * serial version UID.
	 */
	private static final long serialVersionUID = 296934892732636826L;

	/**
	 * Constructor with message.
	 */
	public ConnectivityException(String string) {
		// Only the message is kept; no cause is chained.
		super(string);
	}

}
