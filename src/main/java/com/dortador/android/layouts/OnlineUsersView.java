/*
 * Shows one centred white label with a coloured dot painted into its background. The dot is green
 * with the text "N <users online>" when the count is positive, and red with the no-connection text
 * otherwise. Both strings are read at construction, and updateLang reloads them and redraws with
 * the last count kept in preCount.
 */
package com.dortador.android.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortador.android.R;

public class OnlineUsersView extends FrameLayout {
    /**
     * Last count passed to updateViewWithCount, replayed by updateLang after the strings change.
     */
    private int preCount = 0;

    private TextView label;
    private Context context;
    private String usersOnlineText;
    private String noConnectionText;

    private FrameLayout.LayoutParams textParams;

    public OnlineUsersView(Context ctx) {
        super(ctx);

        context = ctx;
        usersOnlineText = context.getResources().getString(R.string.users_online);
        noConnectionText = context.getResources().getString(R.string.no_active_internet_connections);

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        // Must come after the strings are loaded above, because it reads noConnectionText.
        updateViewWithCount(0);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(textParams);
        addView(label);
    }

    public void updateLang() {
        usersOnlineText = context.getResources().getString(R.string.users_online);
        noConnectionText = context.getResources().getString(R.string.no_active_internet_connections);
        updateViewWithCount(preCount);
    }

    /**
     * Zero or a negative count shows the no-connection text in red. The number is formatted with
     * the default locale.
     */
    public void updateViewWithCount(int count) {
        preCount = count;

        String labelText = noConnectionText;
        int color = Color.RED;
        if (count > 0) {
            color = Color.GREEN;
            labelText = String.format("%d %s", count, usersOnlineText);
        }

        final int offset = px(2);
        final int radius = px(6);

        label.setText(labelText);
        // The left padding of offset + 2 × radius keeps the text clear of the dot. At density 2.0
        // that is 4 + 24 = 28 px.
        label.setPadding(offset + radius * 2, 0, 0, 0);

        // A final copy, because the anonymous Drawable can only capture effectively final locals.
        final int color_ = color;

        final Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(color_);
                p.setAntiAlias(true);

                // The centre x is offset + radius / 2 and the circle radius is radius - offset. At
                // density 2.0 that gives a centre of 10 and a radius of 8, so the dot spans 2 to
                // 18 px, inside the 28 px padding, 1 dp below the vertical middle.
                canvas.drawCircle(offset + radius / 2, canvas.getHeight() / 2 + px(1), radius - offset, p);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            label.setBackground(drawable);
        }else{
            label.setBackgroundDrawable(drawable);
        }
    }

    private int px(float dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
