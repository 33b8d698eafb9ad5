// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);
    void onSetSuccess();
    void onCreateFailure(String error);
    void onSetFailure(String error);
}
