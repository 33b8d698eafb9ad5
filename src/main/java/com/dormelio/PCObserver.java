/*
 * Adapts the WebRTC PeerConnection.Observer callbacks to a PCObserverHandlers object. Every
 * callback is passed straight through with the same arguments, and nothing is filtered, buffered
 * or reordered. Events therefore reach the handler in the order the library reports them, and on
 * the thread it calls the observer on. The public peerConnection and type fields are neither read
 * nor written by this class.
 */
package com.dormelio;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class PCObserver implements PeerConnection.Observer {

    /**
     * Holds whatever the caller assigns; no code here sets or uses it.
     */
    public PeerConnection peerConnection;
    public int type;
    public PCObserverHandlers handlers;

    /**
     * The handler is not checked here, so a null handler makes the first callback throw
     * NullPointerException.
     */
    public PCObserver(PCObserverHandlers handlers) {
        this.handlers=handlers;
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // The library calls this once for each local candidate as gathering finds it, so the
        // handler receives candidates one at a time rather than as a batch.
        handlers.onIceCandidate(iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        handlers.onIceCandidatesRemoved(iceCandidates);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        handlers.onSignalingChange(signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        handlers.onIceConnectionChange(iceConnectionState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        handlers.onIceConnectionReceivingChange(b);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        handlers.onIceGatheringChange(iceGatheringState);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        handlers.onAddStream(mediaStream);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        handlers.onRemoveStream(mediaStream);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        handlers.onDataChannel(dataChannel);
    }

    @Override
    public void onRenegotiationNeeded() {
        handlers.onRenegotiationNeeded();
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        handlers.onAddTrack(rtpReceiver,mediaStreams);
    }

    /**
     * Implemented by the caller to receive the forwarded events; each method matches the Observer
     * method of the same name and arguments.
     */
    public interface PCObserverHandlers  {

        void onIceCandidate(IceCandidate iceCandidate);
        void onIceCandidatesRemoved(IceCandidate[] iceCandidates);
        void onSignalingChange(PeerConnection.SignalingState signalingState);
        void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState);
        void onIceConnectionReceivingChange(boolean b);
        void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState);
        void onAddStream(MediaStream mediaStream);
        void onRemoveStream(MediaStream mediaStream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
        void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams);

    }

}
