package com.altatro.ting.util.player;

import java.io.IOException;

/**
 * A player as MediaPlayerService drives it: the platform player or the speed-capable one.
 */
public interface IPlayer {
    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void prepare() throws IOException;

    void prepareAsync();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void setDataSource(String path) throws IOException, IllegalStateException, IllegalArgumentException;

    boolean canSetSpeed();

    void setPlaybackSpeed(float speed);
}
