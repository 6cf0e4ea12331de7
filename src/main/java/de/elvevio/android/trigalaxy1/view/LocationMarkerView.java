/*
 * Strokes two bracket shapes, one along the top edge and one along the bottom. Both span from 1/8
 * to 7/8 of the width, and their legs reach a third of the height inward, so the middle third
 * stays open. The 3 px line uses the settable color, and the background is not painted.
 */
package de.elvevio.android.trigalaxy1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * a view for displaying bracket-shaped location markers
 */
public class LocationMarkerView extends View {
    private int color = Color.WHITE;

    public LocationMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationMarkerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(color);
        Path p = new Path();
        // Integer division sets the corners: in an 80 by 60 view, the legs stand at x 10 and 70
        // and run from y 0 to 20 and from y 40 to 59.
        p.moveTo(getWidth()/8, getHeight()/3);
        p.lineTo(getWidth()/8, 0);
        p.lineTo(7*getWidth()/8, 0);
        p.lineTo(7*getWidth()/8, getHeight()/3);
        p.moveTo(getWidth()/8, 2*getHeight()/3);
        // The bottom bar is drawn at height-1 so that it stays inside the view.
        p.lineTo(getWidth()/8, getHeight()-1);
        p.lineTo(7*getWidth()/8, getHeight()-1);
        p.lineTo(7*getWidth()/8, 2*getHeight()/3);
        canvas.drawPath(p, paint);
    }

    /**
     * The new color is used on the next draw; the setter does not request a redraw.
     */
    public void setColor(int color) {
        this.color = color;
    }


    public int getColor() {
        return color;
    }
}
