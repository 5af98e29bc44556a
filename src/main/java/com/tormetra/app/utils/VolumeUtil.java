/*
 * Reads and sets the music stream's volume through AudioManager. Values are in the stream's own
 * steps, from 0 up to getMaxVolume, not percentages.
 */
package com.tormetra.app.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Volume of the music stream, which the player uses.
 */
public class VolumeUtil {
    private final AudioManager mAudioManager;

    public VolumeUtil(Context context) {
        // The application context is used, so this object never holds on to the activity or
        // service that created it.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setCurrentVolume(int volume) {
        // Flags 0 change the volume silently: no system volume panel and no feedback sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
