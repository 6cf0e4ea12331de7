/*
 * An interface that declares no methods, so implementing it adds no behavior.
 */
package de.elvevio.android.trigalaxy1;

public interface ServerFunction {
}
