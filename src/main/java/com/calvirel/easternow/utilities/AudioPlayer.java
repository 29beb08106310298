/*
 * Plays short sound resources through a lazily created shared instance. Sound plays only when the
 * soundEffects preference is false and the ringer is in normal mode. Each call creates a new
 * MediaPlayer, which MediaListener frees when playback ends.
 */
package com.calvirel.easternow.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.calvirel.easternow.app.Preferences;

public class AudioPlayer {

    private static AudioPlayer sPlayer;
    private Context mContext;
    private Preferences prefs;
    private MediaPlayer mp;
    private AudioManager aManager;

    public AudioPlayer(Context context) {
        mContext = context;
        aManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        prefs = Preferences.getInstance(mContext);
    }

    /**
     * Only the first caller's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static AudioPlayer getInstance(Context context) {
        if(sPlayer == null) {
            sPlayer = new AudioPlayer(context);
        }
        return sPlayer;
    }

    public void playSound(int resId) {
        Boolean soundEffectsOff = prefs.getBoolean("com.calvirel.easternow.soundEffects");
        if (!soundEffectsOff && aManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // The field is overwritten on each call, so overlapping sounds each play on their own
            // player and are freed by their own listener.
            mp = MediaPlayer.create(mContext, resId);
            mp.setOnCompletionListener(new MediaListener());
            mp.start();
        }
    }
}
