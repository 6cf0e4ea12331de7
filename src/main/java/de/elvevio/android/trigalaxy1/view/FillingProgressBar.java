/*
 * Turns a TextView into a drawn bar: a filled rounded rectangle whose right edge follows
 * value/max, a stroked outline, and a label of the form "barText value/max". The label text and
 * text color can come from the android:text and android:textColor XML attributes. Without an exact
 * size from the parent, the bar measures 150 by 15 px plus padding. The setters only store values,
 * so changes show on the next draw.
 */
package de.elvevio.android.trigalaxy1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * custom progressbar class, that allows some text to be displayed inside.
 */
public class FillingProgressBar extends TextView {
    /**
     * Namespace of the standard android attributes, read directly from the AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private float scale = 1f;
    private int color;
    private String barText = "";
    /**
     * value and max both start at 100, so a new bar is drawn full.
     */
    protected int value = 100;
    protected int max = 100;
    private int textColor;


    public FillingProgressBar(Context context) {
        super(context);
        textColor = getContext().getResources().getColor(android.R.color.white);
        commonConstructor();
    }

    public FillingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back to white when textColor is absent from the layout.
        textColor = attrs.getAttributeIntValue(ANDROID_NS, "textColor", getContext().getResources().getColor(android.R.color.white));
        // A missing android:text becomes "", so the label never shows "null".
        barText = attrs.getAttributeValue(ANDROID_NS, "text")==null?"":attrs.getAttributeValue(ANDROID_NS, "text");
        commonConstructor();
    }

    public FillingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textColor = attrs.getAttributeIntValue(ANDROID_NS, "textColor", getContext().getResources().getColor(android.R.color.white));
        barText = attrs.getAttributeValue(ANDROID_NS, "text")==null?"":attrs.getAttributeValue(ANDROID_NS, "text");
        commonConstructor();
    }

    private void commonConstructor() {
        // This runs after the super constructor, so the fixed 1 px padding on every side replaces
        // any padding from XML.
        setPadding(1,1,1,1);
        scale = getContext().getResources().getDisplayMetrics().density;
    }

    public void setValue(int v) {
        this.value = v;
    }

    public int getValue() {
        return value;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBarText(String t) {
        this.barText  = t;
    }

    /**
     * The bar paints its label with its own Paint, not TextView's, so the color is stored here as
     * well.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        this.textColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so TextView's own text is never drawn; only the bar appears.
        drawHealthBar(canvas);
    }

    private void drawHealthBar(Canvas canvas) {
        // draw filler

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        // The fill is inset by 1 dp left and 1.5 dp top, and its right edge is 5 dp short of the
        // position calcQX computes for value.
        RectF fillRect = new RectF(getPaddingLeft()+1*scale, getPaddingTop()+1.5f*scale, calcQX(value)-5*scale, getHeight()-getPaddingBottom()-3*scale);
        canvas.drawRoundRect(fillRect, 3 * scale, 3 * scale, p);

        Paint pe =new Paint();
        pe.setColor(color);
        pe.setStyle(Paint.Style.STROKE);
        pe.setStrokeWidth(2);
        RectF emptyRect = new RectF(getPaddingLeft(), getPaddingTop(), getRight()-getLeft()-getPaddingRight()-6*scale, getHeight()-getPaddingBottom()-2*scale);
        canvas.drawRoundRect(emptyRect, 3 * scale, 3 * scale, pe);

        Paint tp = new Paint();
        tp.setTextSize(12*scale+0.5f);
        tp.setStyle(Paint.Style.FILL);
        tp.setColor(textColor);
        // The label starts 2 px inside the outline's left edge, with its baseline 2 dp above the
        // outline's bottom, at a text size of 12 dp.
        canvas.drawText(barText +" "+Integer.toString(value)+"/"+Integer.toString(max), emptyRect.left+2, emptyRect.bottom-2*scale, tp);

    }

    /**
     * Maps a value to an x coordinate inside the view. With left 0, right 200, right padding 1 and
     * max 100, a value of 25 gives startRight 199, barRight 199, multiplier 0.75, pos
     * round(149.25) = 149, and so x = 50. A value of 0 maps to 0 and a value of max maps to 199.
     * Values above max push the edge past the bar's right end.
     */
    private int calcQX(int q) {
        int startRight = getRight() - getPaddingRight();
        int barRight = getRight() - getLeft() - getPaddingRight();
        float multiplier = (float)(max-q) / max;
        int pos = Math.round(barRight * multiplier);
        return startRight-pos-getLeft();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }
    /**
     * Determines the height of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // The fallback height is not scaled for density: with the fixed 1 px padding it comes
            // to 17 px.
            result = Math.round((getPaddingTop()+15+getPaddingBottom()));
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the width of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // With the fixed padding, the fallback width comes to 152 px.
            result = Math.round(getPaddingLeft()+150+getPaddingRight());
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
