// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

import android.graphics.Color;

/**
 * Offer/answer and ICE without a network: descriptions are text naming the sender's picture
 * colour (a=x-picture:RRGGBB). After both descriptions are set and one remote candidate is added,
 * the connection turns CONNECTED and the remote stream, showing the remote picture, is added.
 */
public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        void onIceConnectionReceivingChange(boolean receiving);
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        void onIceCandidatesRemoved(IceCandidate[] candidates);
        void onAddStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final String PICTURE = "a=x-picture:";
    private final Observer observer;
    private MediaStream localStream;
    private MediaStream remoteStream;
    private SessionDescription local;
    private SessionDescription remote;
    private boolean remoteCandidate = false;
    private boolean closed = false;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        localStream = stream;
        return true;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remote == null || remote.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) { sdpObserver.onSetFailure("closed"); return; }
        local = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("video", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp.description.indexOf(PICTURE) < 0) { sdpObserver.onSetFailure("unreadable description"); return; }
        remote = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remote == null) return false;
        remoteCandidate = true;
        connectIfReady();
        return true;
    }

    public void close() {
        if (closed) return;
        closed = true;
        if (remoteStream != null) {
            for (VideoTrack track : remoteStream.videoTracks) track.dispose();
            observer.onRemoveStream(remoteStream);
        }
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        observer.onSignalingChange(SignalingState.CLOSED);
    }

    public void dispose() {
        close();
    }

    private void connectIfReady() {
        if (closed || remoteStream != null || local == null || remote == null || !remoteCandidate) return;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        String d = remote.description;
        int at = d.indexOf(PICTURE) + PICTURE.length();
        remoteStream = new MediaStream("remote");
        remoteStream.addTrack(new VideoTrack(Color.parseColor("#" + d.substring(at, at + 6))));
        remoteStream.addTrack(new AudioTrack());
        observer.onAddStream(remoteStream);
    }

    private String describe() {
        int color = Color.BLACK;
        if (localStream != null && !localStream.videoTracks.isEmpty()) color = localStream.videoTracks.get(0).getColor();
        return "v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" + PICTURE + String.format("%06X", color & 0xFFFFFF) + "\r\n";
    }
}
