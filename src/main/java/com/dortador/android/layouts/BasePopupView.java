/*
 * Base FrameLayout for popups: gives dp-to-pixel conversion and an empty updateView layout hook
 * that subclasses override.
 */
package com.dortador.android.layouts;

import android.content.Context;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    public BasePopupView(Context context) {
        super(context);
    }

    public int px(float px) {
        return Math.round(px * getResources().getDisplayMetrics().density);
    }

    public void updateView(int orientation, boolean fromNewAPI){
    }
}
