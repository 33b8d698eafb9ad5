// Stand-in for AVLoadingIndicatorView (com.wang.avi), which no registry this project reaches serves.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;

import com.wang.avi.Indicator;

/** Three dots that bob one after the other. */
public class BallPulseSyncIndicator extends Indicator {
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width() / 6f, b.height() / 4f);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            double phase = ((t + i * 120) % 600) / 600.0 * 2 * Math.PI;
            float dy = (float) Math.sin(phase) * (b.height() / 2f - radius);
            canvas.drawCircle(b.left + radius + i * (b.width() - 2 * radius) / 2f, b.exactCenterY() + dy, radius, paint);
        }
    }
}
