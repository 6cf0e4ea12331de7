/*
 * Appends layers chosen from look: a fixed base, a variant by look % 3, one of two by bit 2, one
 * of four by bits 6 and 7, an extra layer when bit 8 is set, and a last layer by bits 9 and 10.
 * For look 300 (256 + 32 + 8 + 4) the sequence is f_00, f_01, f_06, f_10, f_14, f_08.
 */
package de.elvevio.android.trigalaxy1.ui;

import android.util.Log;

import de.elvevio.android.trigalaxy1.R;

import java.util.Collection;

public class LayerContructorCelineaFemale implements LayerConstructor
{

	@Override
	public void constructLayers(Collection<Layer> layers, int look)
	{
		layers.add(new Layer(R.drawable.celinea_f_00, true));
		
		switch (look % 3) {
		case 0:
			layers.add(new Layer(R.drawable.celinea_f_01, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.celinea_f_02, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.celinea_f_03, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.celinea_f_03, true));
			break;

		}

		

		if ((look & 4) >0 ) {
			layers.add(new Layer(R.drawable.celinea_f_06, true));
		}
		else 
			layers.add(new Layer(R.drawable.celinea_f_07	, true));
		
		int c = (look&0xc0)/64;
		Log.d("TriGalaxy", "clothes code is "+c);
		switch(c) {
		case 0:
			layers.add(new Layer(R.drawable.celinea_f_10, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.celinea_f_11, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.celinea_f_12, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.celinea_f_13, true));
			break;
		}
		
		if ((look&256) >0 ) {
			layers.add(new Layer(R.drawable.celinea_f_14, true));
		}
		
		// Values 0 and 2 give f_08, and 1 and 3 give f_09, so only bit 9 decides this layer.
		switch ((look&0x600)/512) {
		case 0:
			layers.add(new Layer(R.drawable.celinea_f_08, true));
			break;
		case 1:
			layers.add(new Layer(R.drawable.celinea_f_09, true));
			break;
		case 2:
			layers.add(new Layer(R.drawable.celinea_f_08, true));
			break;
		case 3:
			layers.add(new Layer(R.drawable.celinea_f_09	, true));
			break;
		}
		
		
	}

}
