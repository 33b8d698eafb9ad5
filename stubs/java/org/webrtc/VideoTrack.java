// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A track whose picture is one plain colour (a camera or a remote peer stands behind it). While it
 * has sinks and is enabled it delivers a frame at once and then every FRAME_INTERVAL_MS on the
 * main thread, until dispose().
 */
public class VideoTrack {
    public static final int FRAME_INTERVAL_MS = 1000;
    private final int color;
    private final List<VideoSink> sinks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled = true;
    private boolean disposed = false;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliverFrame();
            if (!sinks.isEmpty() && !disposed) handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public int getColor() {
        return color;
    }

    public VideoTrack(int color) {
        this.color = color;
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
        if (sinks.size() == 1) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
        sinks.clear();
        handler.removeCallbacks(tick);
    }

    private void deliverFrame() {
        if (!enabled || disposed) return;
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        for (VideoSink sink : new ArrayList<>(sinks)) sink.onFrame(frame);
    }
}
