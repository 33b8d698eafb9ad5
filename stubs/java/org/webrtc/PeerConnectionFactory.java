// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

/** Makes connections and tracks; the camera is a plain picture of CAMERA_COLOR. */
public class PeerConnectionFactory {
    public static final int CAMERA_COLOR = 0xFF7A8C99;

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoTrack createVideoTrack(String id) {
        return new VideoTrack(CAMERA_COLOR);
    }

    public AudioTrack createAudioTrack(String id) {
        return new AudioTrack();
    }
}
