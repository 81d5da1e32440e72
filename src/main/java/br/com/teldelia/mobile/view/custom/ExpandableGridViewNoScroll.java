/*
 * Measures a GridView to its full content height, so that a scrolling parent does the scrolling.
 */
package br.com.teldelia.mobile.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid that measures to the full height of its items, for use inside a scrolling screen. */
public class ExpandableGridViewNoScroll extends GridView {

    public ExpandableGridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
        // can hold.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
