/*
 * On a touch release, reads the colour of the bitmap pixel under the finger and calls
 * performClick, so a click listener can fetch it through getTouchedPixel. The view-to-bitmap
 * mapping is a plain per-axis size ratio with no offset, so it lines up with the picture only when
 * the bitmap is stretched over the whole view.
 */
package de.elvevio.android.trigalaxy1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchableImageView extends ImageView {
	protected static final Logger log = LoggerFactory.getLogger(TouchableImageView.class);
	
	private int touchedPixel;

	public TouchableImageView(Context context) {
		super(context);
	}

	public TouchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean onTouchEvent(android.view.MotionEvent event) {
		// Non-release events are consumed so the gesture continues through to the release.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			log.trace("Invalid eventtype! Expected {} but was {}", MotionEvent.ACTION_UP, event.getAction());
			return true;
		}
		// Only bitmap drawables can be sampled. Any other drawable leaves the release unhandled.
		if (!(getDrawable() instanceof BitmapDrawable)) {
			log.error("Invalid Drawable! Aborting");
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		int hBitmap = bitmap.getHeight();
		int wBitmap = bitmap.getWidth();
		int hView = getHeight();
		int wView = getWidth();

		// Example: a 500 px bitmap in a 1000 px wide view gives 0.5, so a release at x 601 maps to
		// pixel round(300.5) = 301.
		float xFactor = wBitmap / (float) wView;
		float yFactor = hBitmap / (float) hView;
		
				
		int xPixel = Math.round(x*xFactor);
		int yPixel = Math.round(y*yFactor);

		// touch released outside the image
		if (xPixel < 0 || yPixel < 0 || xPixel >= wBitmap || yPixel >= hBitmap) {
			return true;
		}
		
		// Stored as a packed ARGB colour int.
		touchedPixel = bitmap.getPixel(xPixel, yPixel);
		performClick();

		return true;
	};
	
	public int getTouchedPixel() {
		return touchedPixel;
	}
}
