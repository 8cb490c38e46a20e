package com.altatro.ting.service;

import android.os.Binder;
import android.preference.PreferenceManager;

/**
 * What a bound client gets from MediaPlayerService. It also follows the playing position on the
 * service's progress tick: the current sentence, the A-B range, the end of a sentence range, the
 * study repeat and the line repeat of each sentence and the listen log kept for a crash.
 */
public class PlayerBinder extends Binder {
    /** Ticks (300 ms each) between two saves of the listen log. */
    static final int SAVE_LOG_TICKS = 30;

    private final MediaPlayerService service;
    private int ticks;

    public PlayerBinder(MediaPlayerService service) {
        this.service = service;
    }

    public MediaPlayerService getService() {
        return service;
    }

    /** Called on each progress tick while the player plays. */
    void updateProgress() {
        MediaPlayerService s = service;
        if (s.currentArticle == null || s.currentArticle.timestamps == null
                || s.currentArticle.timestamps.length == 0 || !s.isPlaying()) {
            return;
        }
        if (++ticks % SAVE_LOG_TICKS == 0) {
            s.saveListenLog();
        }
        int position = s.player.getPlayer().getCurrentPosition();
        if (s.seekState == 2 && position >= s.seekEndPosition) {
            s.seekPlayer(s.seekStartPosition, false);
            return;
        }
        if (s.rangeEnd >= 0 && position >= s.rangeEnd) {
            s.pausePlayback(false);
            return;
        }
        int index = s.findSentenceIndex(s.currentArticle, position);
        boolean seeked = s.seekFromUser;
        s.seekFromUser = false;
        // In study repeat the end of a sentence that was played through pauses for its repeat.
        if (s.playState == MediaPlayerService.STATUS_PLAYING && !seeked
                && s.lastSentenceIndex >= 0 && index != s.lastSentenceIndex) {
            s.repeatCurrentSentence(1);
            return;
        }
        // Line repeat: a sentence played through plays key_studyLineRepeatLevel more times.
        if (!seeked && s.lastSentenceIndex >= 0 && index != s.lastSentenceIndex && s.repeatStart
                < PreferenceManager.getDefaultSharedPreferences(s).getInt("key_studyLineRepeatLevel", 0)) {
            s.repeatStart++;
            s.seekPlayer(s.currentArticle.timestamps_millisecond.get(s.lastSentenceIndex), false);
            return;
        }
        index = Math.min(index, s.currentArticle.timestamps.length - 1);
        if (index != s.sentenceIndex) {
            s.sentenceIndex = s.lastSentenceIndex = index;
            s.repeatStart = 0;
            s.handler.post(s.highlightRunnable);
        }
    }
}
