/*
 * Stand-in for the ExoPlayer-based speed-capable player class (com.google.android.exoplayer.j_2),
 * which is not served. It plays through the platform MediaPlayer and changes speed with its
 * playback parameters (Android 6 and later); a speed set before playback is applied on start.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.PlaybackParams;
import android.os.Build;

import com.altatro.ting.util.player.PlayerListener;
import com.altatro.ting.util.player.SystemPlayer;

public class j_2 extends SystemPlayer {
    private float speed = 1.0f;

    public j_2(Context context, PlayerListener listener) {
        super(context, listener);
    }

    @Override
    public boolean canSetSpeed() {
        return Build.VERSION.SDK_INT >= 23;
    }

    @Override
    public void start() {
        super.start();
        applySpeed();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) applySpeed();
    }

    public float getPlaybackSpeed() {
        return speed;
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23) player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }
}
