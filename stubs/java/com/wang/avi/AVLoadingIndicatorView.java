// Stand-in for AVLoadingIndicatorView (com.wang.avi), which no registry this project reaches serves.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/** Draws its indicator and redraws it while shown. */
public class AVLoadingIndicatorView extends View {
    private Indicator indicator;
    private int color;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public void setIndicator(Indicator d) {
        // Unlike the library, this sets no drawable callback on the indicator, and a null
        // indicator throws at setColor.
        indicator = d;
        indicator.setColor(color);
        invalidate();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicatorColor(int color) {
        this.color = color;
        if (indicator != null) indicator.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicator == null) return;
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        indicator.draw(canvas);
        if (getVisibility() == VISIBLE) postInvalidateDelayed(50);
    }
}
