/*
 * Builds a layered appearance from an integer look code. Bit 0 decides between a one-head and a
 * two-head variant, and that choice controls both the head layers and which of two tables bits 6–7
 * read from. A fixed base layer comes first, and bit 8 can add one more layer in between.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorMutorMale implements LayerConstructor {

	@Override
	public void constructLayers(Collection<Layer> layers, int look) {
		layers.add(new Layer(R.drawable.mutor_m_00, true));
		// heads is 1 for an even look and 2 for an odd look. The two-head variant stacks
		// mutor_m_03 over mutor_m_02.
		int heads = (look & 1) + 1;
		if(heads==1) {
			layers.add(new Layer(R.drawable.mutor_m_01, true));
		}
		if (heads==2) {
			layers.add(new Layer(R.drawable.mutor_m_02, true));
			layers.add(new Layer(R.drawable.mutor_m_03, true));
		}
		// Bit 8 (0x100), as in look 256, adds mutor_m_04 whatever the head count.
		if((look&0x0100)>0){
			layers.add(new Layer(R.drawable.mutor_m_04, true));
		}
		// Values 0 and 1 give the same layers in both branches. Value 1 stacks mutor_m_06 over
		// mutor_m_05.
		if (heads==1) {
		switch((look&0xc0)>>6) {
			case 0:
				layers.add(new Layer(R.drawable.mutor_m_05, true));
				break;
			case 1:
				layers.add(new Layer(R.drawable.mutor_m_05, true));
				layers.add(new Layer(R.drawable.mutor_m_06, true));				
				break;
			case 2:
				layers.add(new Layer(R.drawable.mutor_m_07, true));
				break;
			case 3:
				layers.add(new Layer(R.drawable.mutor_m_09, true));
				break;
			}
		} else {
			// Compared with the one-head table, value 2 adds mutor_m_08 on top of mutor_m_07, and
			// value 3 uses mutor_m_10 instead of mutor_m_09.
			switch((look&0xc0)>>6) {
			case 0:
				layers.add(new Layer(R.drawable.mutor_m_05, true));
				break;
			case 1:
				layers.add(new Layer(R.drawable.mutor_m_05, true));
				layers.add(new Layer(R.drawable.mutor_m_06, true));				
				break;
			case 2:
				layers.add(new Layer(R.drawable.mutor_m_07, true));
				layers.add(new Layer(R.drawable.mutor_m_08, true));
				break;
			case 3:
				layers.add(new Layer(R.drawable.mutor_m_10, true));
				break;
			}	
		}
	}

	
	
}
