/*
 * Fills the view with black and strokes one curved bracket in the settable color. The curve is
 * made of two quadratic segments that bulge right, from 7/16 of the width at the top, through the
 * horizontal centre at mid-height, and back to 7/16 at the bottom.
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
 * a view that shows a custom-styled curved bracket on a black background
 */
public class OrbitView extends View {
    private int color = Color.WHITE;

    public OrbitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrbitView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(color);
        Path p = new Path();
        // In a 160 by 100 view, the path starts at (70,0), bends via control point (80,25) to
        // (80,50), then via (80,75) ends at (70,99).
        p.moveTo(getWidth()*7/16, 0);
        p.quadTo(getWidth()/2, getHeight()/4, getWidth()/2, getHeight()/2);
        p.quadTo(getWidth()/2, 3*getHeight()/4, getWidth()*7/16, getHeight()-1);
        canvas.drawPath(p, paint);
    }


    public int getColor() {
        return color;
    }

    /**
     * Only stores the color; it shows on the next draw.
     */
    public void setColor(int color) {
        this.color = color;
    }
}
