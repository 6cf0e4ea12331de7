/*
 * Contract for appending drawable layers, chosen by a look value, to a collection.
 */
package de.elvevio.android.trigalaxy1.ui;

import java.util.Collection;

public interface LayerConstructor {

	public void constructLayers(Collection<Layer> layers, int look);

}
