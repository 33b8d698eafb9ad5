/*
 * Forwards SDP create and set results to an SDPObserverHandlers object. It keeps the last created
 * description so that the set-success callback can pass it on, because the library gives that
 * callback no argument.
 */
package com.dormelio;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class SDPObserver implements SdpObserver{

    public int type;
    public SDPObserverHandlers handlers;
    private SessionDescription localSdp;

    public SDPObserver(SDPObserverHandlers handlers) {
        this.handlers=handlers;
    }


    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        handlers.onCreateSuccess(sessionDescription);
        // Stored after the handler runs, so the handler sees the new description before
        // onSetSuccess can report it.
        localSdp=sessionDescription;
    }

    @Override
    public void onSetSuccess() {
        // Passes the most recently created description, or null if onCreateSuccess has not yet run
        // on this observer.
        handlers.onSetSuccess(localSdp);
    }

    @Override
    public void onCreateFailure(String s) {
        handlers.onCreateFailure(s);
    }

    @Override
    public void onSetFailure(String s) {
        handlers.onSetFailure(s);
    }

    public interface SDPObserverHandlers  {

        void onCreateSuccess(SessionDescription sessionDescription);
        void onSetSuccess(SessionDescription sessionDescription);
        void onCreateFailure(String s);
        void onSetFailure(String s);
    }

}
