/*
 * Composites a list of drawable resources into one ARGB_8888 bitmap of a fixed width and height.
 * Callers fill the layer list through getLayers or addLayer, then call createBitmap. createBitmap
 * decodes each active layer in list order, stretches it over the whole target rectangle and draws
 * it over the layers before it, optionally flipped horizontally.
 */
package de.elvevio.android.trigalaxy1.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class MultiLayerBitmapFactory {
	
	/**
	 * The list order is the drawing order, so index 0 ends up at the bottom.
	 */
	private final List<Layer> layers = new ArrayList<Layer>();
	private Resources resources;
	private int w;
	private int h;
	
    public MultiLayerBitmapFactory(int w, int h, Resources resources) {
		this.resources = resources;
		this.w = w;
		this.h = h;
	}
    
    public List<Layer> getLayers() {
		return layers;
	}
    
    public void addLayer(int resId, boolean activate) {
        layers.add(new Layer(resId, activate));
    }
    
    /**
     * Synchronized on this instance, so two createBitmap calls on one factory run one after the
     * other. Inactive layers are skipped.
     */
    public synchronized Bitmap createBitmap(boolean mirrored) {
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
    	// Small targets decode at reduced resolution, since each layer is stretched to w×h anyway.
    	// A height up to 100 uses sample size 4, up to 200 uses 2, and anything taller decodes at
    	// full size.
    	if(h<=100) {
    		options.inSampleSize = 4;
    	}
    	else if(h<=200) {
    		options.inSampleSize = 2;
    	}
    	
    	Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	//for ARGB_8888 you need 4 byte for each pixel
    	
    	
    	
    	Paint p = new Paint();
        p.setAntiAlias(true);
    	
        Matrix matrix = new Matrix();
        // Scaling x by -1 and then shifting right by w maps x to w - x, which mirrors the picture
        // around its vertical centre. With w 100, x 10 lands at 90.
        matrix.setScale(-1, 1);
        
        matrix.postTranslate(w, 0);

		Canvas canvas = new Canvas(b);
        for(Layer l : layers) {
        	if(l.isActive()) {
                Bitmap lb = BitmapFactory.decodeResource(resources, l.getResId(), options);
                if(mirrored) {
                    // The matrix is saved before concat so that restore returns the canvas to its
                    // previous transform before the next layer is drawn.
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    canvas.concat(matrix);
                }
                if(!lb.isRecycled()) {
					canvas.drawBitmap(lb, null, new Rect(0,0,w,h), p );
					if(mirrored) {
						canvas.restore();
					}
				}
                // Each decoded layer is recycled right after drawing, so at most one layer's
                // pixels are held at a time besides the result.
                lb.recycle();			
        	}
        	
        }			
		return b;
    }
    
}
