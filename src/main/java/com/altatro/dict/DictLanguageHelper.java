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

    // The companion dictionary app of the language langRes names
    private static String dictPackage(int langRes, Activity activity) {
        return "com.altatro.dict." + activity.getString(langRes);
    }

    public static boolean isDictInstalled(int langRes, Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(dictPackage(langRes, activity), 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the dictionary app when it is installed, else its page in the market (or the browser). */
    public static void launchDict(int langRes, Activity activity) {
        String pack = dictPackage(langRes, activity);
        android.content.Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pack);
        if (intent == null) {
            intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://details?id=" + pack));
            if (intent.resolveActivity(activity.getPackageManager()) == null)
                intent.setData(android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + pack));
        }
        activity.startActivity(intent);
    }
}
