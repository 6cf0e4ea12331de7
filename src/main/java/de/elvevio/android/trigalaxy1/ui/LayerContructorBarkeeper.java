/*
 * Appends three layers in order: one of three variants chosen by look % 3, one of two chosen from
 * the look value, and a fixed last layer.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorBarkeeper implements LayerConstructor
{

	@Override
	public void constructLayers(Collection<Layer> layers, int look)
	{
		switch (look % 3) {
		case 0:
			layers.add(new Layer(R.drawable.barkeeper_01, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.barkeeper_02, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.barkeeper_03, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.barkeeper_01, true));
			break;

		}

		// This is (look % 192) >> 6, so 0 to 2 for non-negative look: look 130 gives 2 and
		// barkeeper_05, after barkeeper_02 from 130 % 3 = 1.
		switch (look % 192 >> 6) {
		case 0:
		case 1:
			layers.add(new Layer(R.drawable.barkeeper_04, true));
			break;
		case 2:
		case 3:
			layers.add(new Layer(R.drawable.barkeeper_05, true));
			break;
		}
		layers.add(new Layer(R.drawable.barkeeper_06, true));
	}

}
