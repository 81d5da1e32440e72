/*
 * Measures as a plain ImageView; the library's class overrides onMeasure so adjustViewBounds can
 * enlarge images.
 */
package com.inthecheesefactory.thecheeselibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the AdjustableImageView library (not served here): a plain ImageView. */
public class AdjustableImageView extends ImageView {

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
