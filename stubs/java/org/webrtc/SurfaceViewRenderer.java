// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shows the last frame it received and hands frames, scaled, to its frame listeners. */
public class SurfaceViewRenderer extends ImageView implements VideoSink {
    private final Map<EglRenderer.FrameListener, Float> listeners = new HashMap<>();
    private int frames = 0;

    public SurfaceViewRenderer(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        listeners.put(listener, scale);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        listeners.remove(listener);
    }

    public int getFrameCount() {
        return frames;
    }

    public void clearImage() {
        setImageBitmap(null);
    }

    @Override
    public void onFrame(Bitmap frame) {
        frames++;
        setImageBitmap(frame);
        List<Map.Entry<EglRenderer.FrameListener, Float>> entries = new ArrayList<>(listeners.entrySet());
        for (Map.Entry<EglRenderer.FrameListener, Float> e : entries) {
            int w = Math.max(1, Math.round(frame.getWidth() * e.getValue()));
            int h = Math.max(1, Math.round(frame.getHeight() * e.getValue()));
            e.getKey().onFrame(Bitmap.createScaledBitmap(frame, w, h, true));
        }
    }
}
