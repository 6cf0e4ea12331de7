/*
 * Builds a layered appearance from an integer look code. Bits 0–1 choose the bottom layer, bit 5
 * adds an optional layer, and bits 6–7 choose the top layer.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorTshakonaMale implements LayerConstructor {

	@Override
	public void constructLayers(Collection<Layer> layers, int look) {
		// Values 2 and 3 share tshakona_m_01.
		switch(look&3) {
		case 0:	
			layers.add(new Layer(R.drawable.tshakona_m_02, true));				
			break;
		case 1:
			layers.add(new Layer(R.drawable.tshakona_m_00, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.tshakona_m_01, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.tshakona_m_01, true));
			break;
		}
		// Bit 5 (0x20) places tshakona_m_03 between the bottom layer and the bits 6–7 group.
		if((look&0x20)>0){
			layers.add(new Layer(R.drawable.tshakona_m_03, true));				
		}
		switch((look&0xc0)>>6) {
		case 0:	
			layers.add(new Layer(R.drawable.tshakona_m_04, true));
			// Bit 2 only matters when bits 6–7 are 0: look 4 adds tshakona_m_05, but look 0x44
			// does not.
			if((look&4)>0) {
				layers.add(new Layer(R.drawable.tshakona_m_05, true));
			}
			break;
		case 1:
			layers.add(new Layer(R.drawable.tshakona_m_08, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.tshakona_m_06, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.tshakona_m_07, true));
			break;
		}
	}

	
	
}
