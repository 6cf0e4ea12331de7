package de.elvevio.android.trigalaxy1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * a layout where child elements can be positioned using relative values.
 */
public class ScalingLayout extends ViewGroup {
    public ScalingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingLayout(Context context) {
        super(context);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Every child inflated here gets ScalingLayout.LayoutParams. onLayout casts to that type,
        // so children with other params fail.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are measured and placed on every layout pass, so added or changed children are
        // placed too.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            ScalingLayout.LayoutParams lp = (ScalingLayout.LayoutParams) v.getLayoutParams();
            // w and h are percentages of this layout's size; for example, a width of 400 with
            // w 25 gives 100.
            int cw = (r - l) * lp.w / 100;
            int ch = (b - t) * lp.h / 100;
            // x and y are percentages of the leftover space, so 0 aligns left or top and 100
            // aligns right or bottom. With 300 px free, x 50 gives 150, which centres the
            // child.
            int cl = lp.x * (r - l - cw) / 100;
            int ct = lp.y * (b - t - ch) / 100;
            v.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
            v.layout(cl, ct, cl + cw, ct + ch);
        }
    }

    /**
     * per-child layout information associated with ScalingLayout.
     */
    public class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Percent values; any that are not given stay 0, which yields a zero-sized child at the
         * top left.
         */
        private int x;
        private int y;
        private int w;
        private int h;

        /**
         * Creates a new set of layout parameters. The values are extracted from
         * the supplied attributes set and context.
         *
         * @param c     the application environment
         * @param attrs the set of attributes from which to extract the layout
         *              parameters values
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Matched by name alone, ignoring case and namespace.
                if ("x".equalsIgnoreCase(attrs.getAttributeName(i))) x = attrs.getAttributeIntValue(i, 0);
                if ("y".equalsIgnoreCase(attrs.getAttributeName(i))) y = attrs.getAttributeIntValue(i, 0);
                if ("w".equalsIgnoreCase(attrs.getAttributeName(i))) w = attrs.getAttributeIntValue(i, 0);
                if ("h".equalsIgnoreCase(attrs.getAttributeName(i))) h = attrs.getAttributeIntValue(i, 0);
            }
        }
    }
}
