/*
 * Stand-in for the lock screen host's SDK (com.xlocker.core.sdk), which is not to be had:
 * the host's sound settings, read from the system settings, the app's preferences and AudioManager.
 */
package com.xlocker.core.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class GlobalSettings {

    public static final String KEY_STREAM_TYPE = "lockscreen_sound_stream";

    /** The system setting lockscreen_sounds_enabled, on when unset. */
    public static boolean isLockscreenSoundEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "lockscreen_sounds_enabled", 1) != 0;
    }

    /** The stream that lock-screen sounds play on. */
    public static int getStreamType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_STREAM_TYPE, AudioManager.STREAM_SYSTEM);
    }

    /** That stream's volume as a fraction of its maximum. */
    public static float getSoundVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int stream = getStreamType(context);
        return (float) audioManager.getStreamVolume(stream) / audioManager.getStreamMaxVolume(stream);
    }
}
