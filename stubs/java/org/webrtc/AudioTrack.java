// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM and
// whose native media engine cannot load under Robolectric: called members only, plain media work.
package org.webrtc;

/** Holds the playback volume (0 mutes); there is no audio device behind it. */
public class AudioTrack {
    private double volume = 1;

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getVolume() {
        return volume;
    }
}
