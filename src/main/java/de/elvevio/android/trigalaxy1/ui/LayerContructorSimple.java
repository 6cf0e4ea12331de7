/*
 * Adds one fixed drawable layer, given at construction, and ignores the look code.
 */
package de.elvevio.android.trigalaxy1.ui;

import java.util.Collection;

public class LayerContructorSimple implements LayerConstructor {
    /**
     * Resource id of the single active layer that every call adds.
     */
    private int drawableId;

    public LayerContructorSimple(int id) {
        super();
        this.drawableId = id;
    }

    @Override
    public void constructLayers(Collection<Layer> layers, int look) {
        layers.add(new Layer(drawableId, true));
    }
}
