/*
 * Fits a TextView's text size to a container by trial. Each pass sets a size, measures the view
 * unconstrained, compares it with the container's layout size minus margins, and steps the size by
 * one. scaleFitUpText grows the text and switches to scaleFitDownText when the starting size
 * already does not fit. Both return the chosen size as x and the last measured height as y. All
 * state is static: setContext must run before scaleFitDownText, and scaleFitUpText stores its
 * margins in horMarg and vertMarg.
 */
package com.syvitra;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextSizeManager {

    public static int minTextSize = 10;
    public static int maxTextSize = 32;
    public static int step = 1;
    public static int deepStep = 50;
    public static int horMarg = 25;
    public static int vertMarg = 60;
    public static Context context;

    /**
     * Converts dp to pixels with the display density, rounding to the nearest pixel; for example
     * 25 dp at density 2.0 is 50 px. It throws if setContext has not been called.
     */
    public static int px(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
    public static void setContext(Context context) {
        TextSizeManager.context = context;
    }

    public static Point scaleFitUpText(TextView text_view, float text_size, ViewGroup.LayoutParams params, int h_marg, int v_marg) {

        Point _res = new Point();
        // Saved so that scaleFitDownText, called below without margin arguments, uses the same
        // margins.
        horMarg = h_marg;
        vertMarg = v_marg;

        text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);

        if (text_view != null) {

            for (int i = 0; i < deepStep; i++) {

                // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the text's
                // natural size, not limited by the container.
                text_view.measure(0, 0);
                int height_text = text_view.getMeasuredHeight();
                int height_container = params.height - v_marg;
                int width_text = text_view.getMeasuredWidth();
                int width_container = params.width - h_marg;

                if (height_container > height_text && width_container > width_text) {

                    // Grows while the text fits strictly inside both dimensions; y keeps the
                    // height measured before this pass's increase. Growth stops after deepStep
                    // passes, so from 16 the size can reach at most 66.
                    text_size += step;

                    text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                    _res.x = (int) text_size;
                    _res.y = height_text;

                } else {

                    // Shrinking is tried only when the starting size already fails to fit;
                    // otherwise x stays at the size last set on the view.
                    if (i == 0) {

                        _res = scaleFitDownText(text_view, text_size, params);
                    }
                    break;
                }
            }
        }

        return _res;
    }

    /**
     * Shrinks one step per pass while the text overflows its height or width, stopping at
     * minTextSize or after deepStep passes.
     */
    public static Point scaleFitDownText(TextView text_view, float text_size, ViewGroup.LayoutParams params) {
        Point _res = new Point();
        // Margins are treated as dp here and converted to pixels before being subtracted.
        int horizontal_margin = px(horMarg);
        int vertical_margin = px(vertMarg);

        if (text_view != null) {

            for (int i = 0; i < deepStep; i++) {
                text_view.measure(0, 0);
                int height_text = text_view.getMeasuredHeight();
                int height_container = params.height - vertical_margin;
                int width_text = text_view.getMeasuredWidth();
                int width_container = params.width - horizontal_margin;

                // shrink while the text overflows the height or the width
                if (height_container < height_text || width_container < width_text) {

                    text_size -= step;
                    text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                    _res.x = (int) text_size;
                    _res.y = height_text;

                    // From 16 it stops after six shrinks at 10; a start at or below the minimum
                    // stops after one.
                    if (text_size <= minTextSize) {
                        break;
                    }
                } else {

                    // When the text already fits, the size it was given is returned unchanged.
                    _res.x = (int) text_size;
                    _res.y = height_text;
                    break;
                }
            }
        }

        return _res;
    }

    public static int fontSizeForChatListAdatper=16;
    public static int fontSizeForCountryListAdapter=16;
}
