/*
 * Builds a layered appearance from an integer look code. Bits 0–1 choose the bottom layer, bits
 * 6–7 choose one or two layers above it, and bit 8 adds an optional top layer.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorTshakonaFemale implements LayerConstructor {

	@Override
	public void constructLayers(Collection<Layer> layers, int look) {
		// Values 2 and 3 both use tshakona_f_01, so look 2 and look 3 look the same here.
		switch(look&3) {
		case 0:	
			layers.add(new Layer(R.drawable.tshakona_f_02, true));				
			break;
		case 1:
			layers.add(new Layer(R.drawable.tshakona_f_03, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.tshakona_f_01, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.tshakona_f_01, true));
			break;
		}

		// Value 1, as in look 0x40, stacks tshakona_f_05 over tshakona_f_04.
		switch((look&0xc0)>>6) {
		case 0:	
			layers.add(new Layer(R.drawable.tshakona_f_04, true));					
			break;
		case 1:
			layers.add(new Layer(R.drawable.tshakona_f_04, true));
			layers.add(new Layer(R.drawable.tshakona_f_05, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.tshakona_f_07, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.tshakona_f_08, true));
			break;
		}
		
		// Because this layer is added last, tshakona_f_06 is drawn over every other layer.
		if((look&0x0100)>0){
			layers.add(new Layer(R.drawable.tshakona_f_06, true));				
		}
	}

	
	
}
