/*
 * Reports the voice-call stream volume to a VolumeHandler, once at construction and again each
 * time the observed content changes. onChange fires only after the caller registers this observer
 * with a ContentResolver. The Handler given to the constructor decides which thread onChange runs
 * on.
 */
package com.dormelio;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class SettingsContentObserver extends ContentObserver {

    VolumeHandler volumeHandler;
    Context context;

    public SettingsContentObserver(Context c, Handler handler, VolumeHandler volumeHandler) {
        super(handler);
        this.volumeHandler = volumeHandler;
        context = c;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        // The starting volume is reported from inside the constructor, before the object can be
        // registered for changes.
        this.volumeHandler.volumeAtStart(currentVolume);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The volume is read again here rather than derived from selfChange. Any change to the
        // observed content therefore produces a report of the current value, whether or not the
        // volume changed.
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        if(volumeHandler != null)
            volumeHandler.volumeChanged(currentVolume);

    }

    public interface VolumeHandler {

        void volumeAtStart(int volume);
        void volumeChanged(int volume);
    }
}
