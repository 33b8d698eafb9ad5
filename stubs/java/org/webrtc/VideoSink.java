// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

import android.graphics.Bitmap;

/** Receives the frames of a VideoTrack; a frame here is a plain bitmap. */
public interface VideoSink {
    void onFrame(Bitmap frame);
}
