/*
 * A ListView that calls an optional listener after every draw pass, once its own rows are drawn.
 */
package com.dortador.android.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Path;
import android.widget.ListView;

public class ListViewWithGradientTransparent extends ListView {
    private final Path path = new Path();
    private MaskFilter maskFilter = new MaskFilter();
    private ListViewWithGradientTransparentInterface listViewWithGradientTransparentInterface;

    public interface ListViewWithGradientTransparentInterface {
        void onDraw();
    }

    public ListViewWithGradientTransparent(Context context, ListViewWithGradientTransparentInterface l) {
        super(context);
        listViewWithGradientTransparentInterface = l;
    }

    /**
     * The listener runs after super.onDraw, once per draw pass, and a null listener is skipped.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listViewWithGradientTransparentInterface!=null)
            listViewWithGradientTransparentInterface.onDraw();
    }
}
