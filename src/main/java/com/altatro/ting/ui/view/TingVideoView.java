package com.altatro.ting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.altatro.ting.util.player.IPlayer;
import com.altatro.ting.util.player.SystemPlayer;

/**
 * The surface a video article plays on in the reader. It gives the player its surface once the
 * surface is there, and again when the player changes.
 */
public class TingVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private IPlayer player;
    private boolean surfaceReady;

    public TingVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public TingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPlayer(IPlayer player) {
        this.player = player;
        attach();
    }

    private void attach() {
        if (surfaceReady && player instanceof SystemPlayer)
            ((SystemPlayer) player).getMediaPlayer().setDisplay(getHolder());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        attach();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        try {
            if (player instanceof SystemPlayer) ((SystemPlayer) player).getMediaPlayer().setDisplay(null);
        } catch (IllegalStateException e) {
            // the player was released already
        }
    }
}
