/*
 * Frees each MediaPlayer once playback completes; the player cannot be reused afterwards.
 */
package com.calvirel.easternow.utilities;

import android.media.MediaPlayer;

public class MediaListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer player) {
        player.reset();
        player.release();
    }
}
