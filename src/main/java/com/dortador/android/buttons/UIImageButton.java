/*
 * Empty FrameLayout subclass that only passes its context to the superclass.
 */
package com.dortador.android.buttons;

import android.content.Context;
import android.widget.FrameLayout;

public class UIImageButton extends FrameLayout {
    public UIImageButton(Context context) {
        super(context);
    }
}
