/*
 * Adds nothing to TextView; the two constructors let it be made in code or inflated from a layout.
 */
package br.com.teldelia.mobile.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's TextView. */
public class TextViewCustom extends TextView {

    public TextViewCustom(Context context) {
        super(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
