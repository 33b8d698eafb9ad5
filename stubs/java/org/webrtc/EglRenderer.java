// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
