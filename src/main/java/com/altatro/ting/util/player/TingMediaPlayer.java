package com.altatro.ting.util.player;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.exoplayer.j_2;

/**
 * Holds MediaPlayerService's current player: the platform one, or the speed-capable one unless
 * the legacy player was chosen (setting "key_use_legacy_player", set after that player failed).
 */
public class TingMediaPlayer {
    private final Context context;
    private final PlayerListener listener;
    private IPlayer player;
    public boolean useLegacyPlayer;

    public TingMediaPlayer(Context context, PlayerListener listener) {
        this.context = context;
        this.listener = listener;
        useLegacyPlayer = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_use_legacy_player", false);
    }

    /** The current player, or null before createPlayer and after releasePlayer. */
    public IPlayer getPlayer() {
        return player;
    }

    public void createPlayer(boolean speedCapable) {
        releasePlayer();
        player = speedCapable && !useLegacyPlayer ? new j_2(context, listener) : new SystemPlayer(context, listener);
    }

    public boolean isSystemPlayer() {
        return player != null && player.getClass() == SystemPlayer.class;
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
