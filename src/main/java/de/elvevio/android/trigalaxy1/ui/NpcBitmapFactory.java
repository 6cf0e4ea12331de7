/*
 * Renders a character picture from a race name, a gender flag and a look code. It picks the layer
 * constructor that matches the race and lets it fill a new MultiLayerBitmapFactory of the
 * configured size. It then returns that factory's composite bitmap, mirrored on request.
 */
package de.elvevio.android.trigalaxy1.ui;

import android.content.Context;
import android.graphics.Bitmap;

import de.elvevio.android.trigalaxy1.R;

public class NpcBitmapFactory {

	private Context context;
	private int width;
	private int height;
	
	public NpcBitmapFactory(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}
	
	public Bitmap createBitmap(String race, boolean female, int look) {
		return createBitmapMirrored(race, female, look, false);
	}
	/**
	 * Unlike createBitmap, this overload always asks for the mirrored picture.
	 */
	public Bitmap createBitmapMirrored(String race, boolean female, int look) {
		return createBitmapMirrored(race, female, look, true);
	}
	
	public Bitmap createBitmapMirrored(String race, boolean female, int look, boolean mirrored) {
		// A new factory is made for each call, so no layers carry over from one picture to the
		// next.
		MultiLayerBitmapFactory d = new MultiLayerBitmapFactory(width, height, context.getResources());
		d.getLayers().clear();
		LayerConstructor ld = null;
		// Race names are compared ignoring case, so "Human" and "HUMAN" both match. For barkeeper
		// and mutorpet the female flag is ignored.
		if("human".equalsIgnoreCase(race)) {
			if(female) {
				ld = new LayerContructorHumanFemale();
			} else {
				ld = new LayerContructorHumanMale();
			}
		}
		if("celinea".equalsIgnoreCase(race)) {
			if(female) {
				ld = new LayerContructorCelineaFemale();
			} else {
				ld = new LayerContructorCelineaMale();
			}
		}
		if("tshakona".equalsIgnoreCase(race)) {
			if(female) {
				ld = new LayerContructorTshakonaFemale();
			} else {
				ld = new LayerContructorTshakonaMale();
			}
		}
		if("mutor".equalsIgnoreCase(race)) {
			if(female) {
				ld = new LayerContructorMutorFemale();
			} else {
				ld = new LayerContructorMutorMale();
			}
		}
        if("barkeeper".equalsIgnoreCase(race)) {
            ld = new LayerContructorBarkeeper();
        }
        if("mutorpet".equalsIgnoreCase(race)) {
            // mutorpet always draws the single mutor_pet layer, because LayerContructorSimple
            // ignores look.
            ld = new LayerContructorSimple(R.drawable.mutor_pet);
        }
		// b stays null when the race matches none of the names above, including a null race,
		// because equalsIgnoreCase(null) is false. Callers must handle a null bitmap.
		Bitmap b = null;
		if(ld!=null) {
			ld.constructLayers(d.getLayers(), look);
			b = d.createBitmap(mirrored);
		} 
		return b;
	}
	
	
	
}
