/*
 * Builds the layer stack for one appearance from an integer look code. It adds a fixed base layer,
 * then appends layers chosen from remainders of look and from remainders shifted right. The
 * caller's collection receives them in drawing order, bottom first.
 */
package de.elvevio.android.trigalaxy1.ui;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorHumanFemale implements LayerConstructor {

	@Override
	public void constructLayers(Collection<Layer> layers, int look) {
		layers.add(new Layer(R.drawable.human_f_00, true));
		// For a non-negative look the remainder is 0–2: look 5 gives 2 and human_f_04.
		switch(look % 3) {
		case 0:
			layers.add(new Layer(R.drawable.human_f_02, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.human_f_03, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.human_f_04, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.human_f_05, true));
			break;
		}
		// Added whenever look is not a multiple of 4: look 6 leaves 2 and adds human_f_01, while
		// look 8 does not.
		if((look % 4)>0){
			layers.add(new Layer(R.drawable.human_f_01, true));
		}
		
		// Here % binds tighter than >>, so this reads (look % 192) >> 6, which is 0–2 for a
		// non-negative look. Look 130 gives 130 >> 6 = 2 and human_f_07.
		switch(look % 192 >> 6) {
		case 0:
			layers.add(new Layer(R.drawable.human_f_06, true));		
			break;
		case 1:
			layers.add(new Layer(R.drawable.human_f_06, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.human_f_07, true));	
			break;
		case 3:
			layers.add(new Layer(R.drawable.human_f_07, true));
			break;
		}
		
		// Added for any look that is not a multiple of 256, so look 0 and look 512 leave
		// human_f_08 out.
		if((look % 256)>0){
			layers.add(new Layer(R.drawable.human_f_08, true));
		}
		
		// (look % 768) >> 9 is 0 for remainders below 512 and 1 for remainders from 512 to 767.
		// Look 600 gives 1 and human_f_10.
		switch(look % 768 >> 9) {
		case 0:
			layers.add(new Layer(R.drawable.human_f_09, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.human_f_10, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.human_f_11, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.human_f_12, true));
			break;
		case 4:
			layers.add(new Layer(R.drawable.human_f_13, true));
			break;
		}
	
		
	}

	
}
