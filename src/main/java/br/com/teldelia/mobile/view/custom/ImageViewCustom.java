/*
 * Adds nothing to ImageView; the two constructors let it be made in code or inflated from a
 * layout.
 */
package br.com.teldelia.mobile.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The app's ImageView. */
public class ImageViewCustom extends ImageView {

    public ImageViewCustom(Context context) {
        super(context);
    }

    public ImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
