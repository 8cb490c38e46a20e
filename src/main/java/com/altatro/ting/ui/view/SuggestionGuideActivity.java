/*
 * Shows the rows of a string array as a plain list and opens a screen chosen by the tapped row's
 * position.
 */
package com.altatro.ting.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altatro.ting.R;
import com.altatro.ting.ui.CustomKFBaseActivity;
import com.altatro.ting.ui.CustomKFFeedBackListActivity;
import com.altatro.ting.ui.SuggestionActivity;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.view.ChatDialog;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.ZaldaRixActivity;

/**
 * The feedback entry: the help centre, my feedback and the suggestion form. Being a help-desk
 * screen, it signs the user in to the help desk on the way in.
 */
public class SuggestionGuideActivity extends CustomKFBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Starts it from any context; a context that is not an activity may also need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context from) {
        from.startActivity(new Intent(from, SuggestionGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestion_guide_activity);
        setActionBarTitle(getString(R.string.suggest_guide_title));
        ListView list = (ListView) findViewById(R.id.suggestion_guide_list);
        // Each row is a plain text line of simple_list_item_1, and this activity handles the taps.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.suggest_guide_rows)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of suggest_guide_rows: 0 is the help centre, 1 the feedback
        // list and 3 the live chat, while any other position, including 2, opens the suggestion
        // form.
        switch (position) {
            case 0:
                startActivity(new Intent(this, HelpCenterTypeActivity.class));
                break;
            case 1:
                CustomKFFeedBackListActivity.launchFeedBackList(this);
                break;
            case 3:
                // The live chat, once the help-desk sign-in has succeeded
                if (SDKPreference.isLoginSuccess(this)) {
                    startActivity(new Intent(this, ZaldaRixActivity.class));
                } else {
                    // Otherwise a dialog shows the failure text kept in SDKPreference, with one
                    // button that has no listener.
                    new ChatDialog(this).setTitle("温馨提示").setMessage(SDKPreference.getFailureInfo(this)).setRightButton("确定", null).show();
                }
                break;
            default:
                // Any row without its own case lands here, so added rows open the suggestion form
                // until they are handled above.
                SuggestionActivity.start(this, false);
                break;
        }
    }
}
