/*
 * Picks two layers for one appearance from an integer look code. The first comes from look % 3 and
 * the second from (look % 192) >> 6, and both are appended to the caller's collection in that
 * drawing order.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorMutorFemale implements LayerConstructor {

	@Override
	public void constructLayers(Collection<Layer> layers, int look) {
		// Remainders 0 and 1 share mutor_f_00, and remainder 2 uses mutor_f_01: look 5 gives 2.
		switch(look % 3) {
		case 0:
			layers.add(new Layer(R.drawable.mutor_f_00, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.mutor_f_00, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.mutor_f_01, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.mutor_f_01, true));
			break;
		}
		
		// Look 70 gives 70 >> 6 = 1 and mutor_f_03.
		switch(look % 192 >> 6) {
		case 0:
			layers.add(new Layer(R.drawable.mutor_f_02, true));	
			break;
		case 1:
			layers.add(new Layer(R.drawable.mutor_f_03, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.mutor_f_04, true));	
			break;
		case 3:
			layers.add(new Layer(R.drawable.mutor_f_05, true));
			break;
		}
	}

	
}
