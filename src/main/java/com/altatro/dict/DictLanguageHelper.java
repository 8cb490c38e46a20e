package com.altatro.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.altatro.ting.R;

/**
 * Opens the dictionary on a word: its entry in the word library, in a dialog. langRes names the
 * dictionary's language; the library here holds the app language's entries.
 */
public class DictLanguageHelper {
    public static void searchWord(final String word, int langRes, final Activity activity) {
        DictLookup.lookup(activity, word, false, false, new DictQueryListener() {
            public void onStart() {
            }

            public void onResult(boolean success, DBIndex item, String desc) {
                new AlertDialog.Builder(activity).setTitle(word)
                        .setMessage(TextUtils.isEmpty(desc) ? activity.getString(R.string.dict_no_explanation) : desc)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void openLanguage(String word, int langRes, Activity activity) {
        searchWord(word, langRes, activity);
    }
}
