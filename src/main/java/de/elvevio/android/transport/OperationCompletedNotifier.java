package de.elvevio.android.transport;

/**
 * Thin interface for single method for operation success.
 */
public interface OperationCompletedNotifier {

	/**
	 * Handler for operation success.
	 */
	public void onOperationCompleted();
}
