// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

/** No data channels are opened by the app; the type exists for PeerConnection.Observer. */
public class DataChannel {
}
