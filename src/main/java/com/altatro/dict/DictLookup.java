package com.altatro.dict;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.altatro.dict.util.JniApi;

/**
 * Looks a word up in the word library: the explanation saved with it, the word entry before a
 * sentence of the same text.
 */
public class DictLookup {
    /**
     * Reports onStart, then onResult with the entry and its explanation (success when there is
     * one). Unless skipHistory, the look-up goes into the history. With async the result comes in a
     * later turn of the main thread.
     */
    public static void lookup(Context context, String word, boolean skipHistory, boolean async,
            final DictQueryListener listener) {
        listener.onStart();
        final DBIndex idx = new DBIndex();
        idx.word = word;
        String desc = null;
        Cursor c = JniApi.ptr_Customize().getReadableDatabase().rawQuery(
                "SELECT type, note FROM item WHERE word = ? AND note <> '' ORDER BY type", new String[] {word});
        if (c.moveToFirst()) {
            idx.RecordType = c.getInt(0);
            desc = c.getString(1);
        }
        c.close();
        if (!skipHistory) DictSyncManager.addHistory(word);
        final String result = desc;
        if (async) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onResult(result != null, idx, result);
                }
            });
        } else {
            listener.onResult(result != null, idx, result);
        }
    }
}
