/*
 * Turns an integer look code into the ordered stack of drawable layers for one character
 * appearance. It adds a fixed base layer, then one layer chosen by look % 3, one chosen by bit 2,
 * an optional one on bit 3, and one each from bits 4–5 and bits 6–7. Layers go into the caller's
 * collection in the order they are added, and MultiLayerBitmapFactory draws them in that order, so
 * earlier layers end up underneath.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorCelineaMale implements LayerConstructor {

	@Override
	public void constructLayers(Collection<Layer> layers, int look) {
		layers.add(new Layer(R.drawable.celinea_m_00, true));
		// For a non-negative look the remainder is 0–2: look 7 gives 1 and selects celinea_m_03. A
		// negative look gives a negative remainder, and no layer from this group is added.
		switch(look % 3) {
		case 0:
			layers.add(new Layer(R.drawable.celinea_m_02, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.celinea_m_03, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.celinea_m_04, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.celinea_m_04, true));
			break;
		}
		// Bit 2 always adds exactly one of two layers: look 4 adds celinea_m_11, and look 0 adds
		// celinea_m_10.
		if((look & 4)>0){
			layers.add(new Layer(R.drawable.celinea_m_11, true));
		} else {
			layers.add(new Layer(R.drawable.celinea_m_10, true));
		}
		if((look & 8)>0) {
			layers.add(new Layer(R.drawable.celinea_m_08, true));
		}
		
		// Bits 4–5 read as 0–3. The value 3, as with look 0x30, matches no case, so this group
		// adds nothing.
		switch((look & 0x30)>>4) {
		case 0:
			layers.add(new Layer(R.drawable.celinea_m_05, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.celinea_m_06, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.celinea_m_07, true));
			break;
		}
		
		// Bits 6–7 read as 0–3, and each value has a layer: look 0x80 gives 2 and celinea_m_14.
		switch((look & 0xc0)>>6) {
		case 0:
			layers.add(new Layer(R.drawable.celinea_m_12, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.celinea_m_13, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.celinea_m_14, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.celinea_m_15, true));
			break;
		}
		
		look = look % 256;
	}

	
	
}
