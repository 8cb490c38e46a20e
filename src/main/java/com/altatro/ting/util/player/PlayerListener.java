package com.altatro.ting.util.player;

/**
 * What a player reports back to MediaPlayerService. The first argument of onInfo and onError is
 * the player that reports.
 */
public interface PlayerListener {
    boolean onInfo(Object mediaPlayer, int what, int extra);

    boolean onError(Object mediaPlayer, int what, int extra);

    void onPlaybackCompleted();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onPrepared();
}
