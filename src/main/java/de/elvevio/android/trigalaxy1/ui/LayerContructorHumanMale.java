/*
 * Builds the layer stack for one appearance from an integer look code. A fixed base layer comes
 * first, then a layer from look % 3, two optional layers, three layers chosen from shifted
 * remainders, and an optional layer in between. Each layer is appended to the caller's collection
 * in drawing order.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorHumanMale implements LayerConstructor {

	@Override
	public void constructLayers(Collection<Layer> layers, int look) {
		layers.add(new Layer(R.drawable.human_m_01, true));
		// For a non-negative look the remainder is 0–2, and remainder 2 selects human_m_04.
		switch(look % 3) {
		case 0:
			layers.add(new Layer(R.drawable.human_m_02, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.human_m_03, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.human_m_04, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.human_m_04, true));
			break;
		}
		// human_m_05 and human_m_06 are added when look is not a multiple of 4 or of 8,
		// respectively. Look 4 therefore adds only human_m_06.
		if((look % 4)>0){
			layers.add(new Layer(R.drawable.human_m_05, true));
		}
		if((look % 8)>0) {
			layers.add(new Layer(R.drawable.human_m_06, true));
		}
		
		// (look % 48) >> 4 gives 0–2: look 40 gives 40 >> 4 = 2 and human_m_09.
		switch(look % 48 >> 4) {
		case 0:
			layers.add(new Layer(R.drawable.human_m_07, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.human_m_08, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.human_m_09, true));
			break;
		}
		
		// (look % 192) >> 6 gives 0–2, and values 1 and 2 both draw human_m_12.
		switch(look % 192 >> 6) {
		case 0:
			layers.add(new Layer(R.drawable.human_m_10, true));	
			
			break;
		case 1:
			layers.add(new Layer(R.drawable.human_m_12, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.human_m_12, true));
			break;
		}
		
		// This layer sits above the group before it and below the last group. It is skipped only
		// for multiples of 256.
		if(look%256 > 0) {
			layers.add(new Layer(R.drawable.human_m_11, true));
		}

		// (look % 768) >> 8 gives 0–2: look 300 gives 1 and human_m_14.
		switch(look%768 >> 8) {
		case 0:
			layers.add(new Layer(R.drawable.human_m_13, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.human_m_14, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.human_m_15, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.human_m_16, true));
			break;
		}
	}

	
	
}
