/*
 * Adds nothing to Button; the two constructors let it be made in code or inflated from a layout.
 */
package br.com.teldelia.mobile.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The app's Button. */
public class ButtonViewCustom extends Button {

    public ButtonViewCustom(Context context) {
        super(context);
    }

    public ButtonViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
