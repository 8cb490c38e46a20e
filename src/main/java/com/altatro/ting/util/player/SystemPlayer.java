/*
 * Puts one platform MediaPlayer behind IPlayer. Each control call goes straight to that player,
 * and the constructor makes this object all six of its listeners, so every callback reaches the
 * PlayerListener. Callers must keep MediaPlayer's own call order (setDataSource, then prepare or
 * prepareAsync, then start), because nothing here checks state. The player is created with the
 * wrapper and never replaced, so after release a new SystemPlayer is needed.
 */
package com.altatro.ting.util.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The platform MediaPlayer. It plays at normal speed only.
 */
public class SystemPlayer implements IPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener {
    protected final MediaPlayer player = new MediaPlayer();
    protected final PlayerListener listener;

    public SystemPlayer(Context context, PlayerListener listener) {
        this.listener = listener;
        // Set before any data source, because MediaPlayer accepts the stream type only before it
        // is prepared.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
    }

    /**
     * Calls made on this player change the same state the wrapper drives.
     */
    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public void start() { player.start(); }

    public void pause() { player.pause(); }

    public void stop() { player.stop(); }

    public void reset() { player.reset(); }

    public void release() { player.release(); }

    public void prepare() throws IOException { player.prepare(); }

    public void prepareAsync() { player.prepareAsync(); }

    public void seekTo(int msec) { player.seekTo(msec); }

    public int getCurrentPosition() { return player.getCurrentPosition(); }

    public int getDuration() { return player.getDuration(); }

    public boolean isPlaying() { return player.isPlaying(); }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public boolean canSetSpeed() {
        return false;
    }

    /**
     * Always throws; canSetSpeed returning false tells callers not to get here.
     */
    public void setPlaybackSpeed(float speed) {
        throw new UnsupportedOperationException("the platform player plays at normal speed only");
    }

    @Override
    public void onPrepared(MediaPlayer mp) { listener.onPrepared(); }

    @Override
    public void onCompletion(MediaPlayer mp) { listener.onPlaybackCompleted(); }

    /**
     * Passes the wrapper rather than the MediaPlayer. A false result makes MediaPlayer also report
     * completion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) { return listener.onError(this, what, extra); }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) { return listener.onInfo(this, what, extra); }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) { listener.onBufferingUpdate(percent); }

    @Override
    public void onSeekComplete(MediaPlayer mp) { listener.onSeekComplete(); }
}
