/*
 * Shows the language level picker by adding LangLevelFragment to the container and asking the
 * requester for the server's levels in the background. The result is handed back through a
 * callback and moved onto the UI thread. There, a success passes the levels to the fragment and a
 * failure shows a long toast. prepareSelection and finishSelection show and hide the shared
 * progress dialog around saving. getLevelSummary reads the saved picks from default preferences.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.altatro.common.callback.CheckInCallback;
import com.altatro.ting.R;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingLanguageLevel;
import com.altatro.ting.ui.fragment.LangLevelFragment;

import java.util.Arrays;

/**
 * The language level picker: the server's levels with the user's picks, in LangLevelFragment,
 * which saves the picks and finishes this screen with RESULT_OK.
 */
public class LanguageLevelActivity extends BaseActivity {
    LangLevelFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_level);
        setupActivity();
        setActionBarTitle(getString(R.string.tool_language_tag));
        // The fragment field is assigned before the fetch starts, so the callback always has a
        // fragment to fill.
        fragment = new LangLevelFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.lang_container, fragment).commit();
        BackgroundTasks.getRequester().fetchLanguageLevels(new CheckInCallback<TingLanguageLevel[]>() {
            @Override
            public void onResult(final boolean success, final TingLanguageLevel[] levels) {
                // The callback may arrive off the main thread, and the fragment and toast need the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update once the screen is closing, so nothing touches a
                        // fragment that is being torn down.
                        if (isFinishing()) return;
                        if (success) fragment.setLanguageLevels(Arrays.asList(levels));
                        else Toast.makeText(LanguageLevelActivity.this, R.string.alert_sync_err2, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /** The picks are being saved. */
    public void prepareSelection() {
        showProgressDialog();
    }

    public void finishSelection() {
        dismissProgressDialog();
    }

    /** The picked levels' names as the Me tab shows them, "" when none. */
    public static String getLevelSummary(Context context) {
        String names = PreferenceManager.getDefaultSharedPreferences(context).getString("key_lan_tags", "");
        // Removes a single trailing comma from the stored list, so "A,B," becomes "A,B". A stored
        // "" stays "".
        return names.endsWith(",") ? names.substring(0, names.length() - 1) : names;
    }
}
