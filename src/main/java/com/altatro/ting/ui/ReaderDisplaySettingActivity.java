/*
 * Lets the user choose the reader's text alignment and font, stored in default shared preferences
 * under "key_reader_align" and "key_reader_font". initViews builds every checkbox row up front:
 * two alignment rows, then six font rows, in the order they fill allCheckBoxes. It then splits
 * them into per-section lists by index. The activity serves as the SettingListCallback for
 * SettingListAdapter, returning the prebuilt rows by section and row. A tap clears that section's
 * boxes, checks the chosen one and commits the value at once.
 */
package com.altatro.ting.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.altatro.ting.R;
import com.altatro.ting.ui.adapter.SettingListAdapter;
import com.altatro.ting.ui.adapter.SettingListCallback;
import com.altatro.ting.ui.adapter.SettingListItem;

import java.util.ArrayList;
import java.util.List;

public class ReaderDisplaySettingActivity extends BaseActivity implements SettingListCallback {

    /**
     * Stored alignment values; any stored value other than "justify" is shown as left-aligned.
     */
    public static final String ALIGN_JUSTIFY = "justify";
    public static final String ALIGN_LEFT = "left";

    private LayoutInflater inflater;
    private View justifyView;
    private View leftAlignView;

    private View defaultFontView;
    private View arialView;
    private View verdanaView;
    private View timesNewRomanView;
    private View courierNewView;
    private View georgiaView;

    private List<CheckBox> alignCheckBoxes = new ArrayList<CheckBox>();
    private List<CheckBox> fontCheckBoxes = new ArrayList<CheckBox>();

    private List<CheckBox> allCheckBoxes = new ArrayList<CheckBox>();

    private SharedPreferences preferences;

    /**
     * Row index in the font section maps directly to this array, and the name itself is the stored
     * preference value.
     */
    private String[] fontNames = new String[] { "Default", "Arial", "Verdana", "Times New Roman", "Courier New",
            "Georgia" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_readerdisplaysetting);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setTitle(getString(R.string.reader_display_setting));
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        // A missing preference defaults to left, so exactly one alignment row starts checked.
        boolean isJustify = ALIGN_JUSTIFY.equals(preferences.getString("key_reader_align", ALIGN_LEFT));
        justifyView = createRow(getString(R.string.reader_display_align_justify), isJustify);
        leftAlignView = createRow(getString(R.string.reader_display_align_left), !isJustify);

        String currentFont = preferences
                .getString("key_reader_font", fontNames[0]);
        // If the stored font matches none of the names, no font row starts checked until the user
        // picks one.
        defaultFontView = createRow(fontNames[0], fontNames[0].equals(currentFont));
        arialView = createRow(fontNames[1], fontNames[1].equals(currentFont));
        verdanaView = createRow(fontNames[2], fontNames[2].equals(currentFont));
        timesNewRomanView = createRow(fontNames[3], fontNames[3].equals(currentFont));
        courierNewView = createRow(fontNames[4], fontNames[4].equals(currentFont));
        georgiaView = createRow(fontNames[5], fontNames[5].equals(currentFont));

        // These indices rely on the createRow call order above (align rows 0–1, font rows 2–7);
        // adding or reordering rows means updating them.
        alignCheckBoxes.add(allCheckBoxes.get(0));
        alignCheckBoxes.add(allCheckBoxes.get(1));
        
        fontCheckBoxes.add(allCheckBoxes.get(2));
        fontCheckBoxes.add(allCheckBoxes.get(3));
        fontCheckBoxes.add(allCheckBoxes.get(4));
        fontCheckBoxes.add(allCheckBoxes.get(5));
        fontCheckBoxes.add(allCheckBoxes.get(6));
        fontCheckBoxes.add(allCheckBoxes.get(7));
        
        ListView listView = (ListView) findViewById(R.id.list_item_display);
        SettingListAdapter listAdapter = new SettingListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter.itemClickListener);

      
    }

    @Override
    public int getSectionCount() {
        return 2;
    }

    @Override
    public int getRowCount(int section) {
        switch (section) {
        case 0:
            return 2;
        case 1:
            // The font row count follows fontNames, but getRowView only knows rows 0–5, so both
            // must grow together.
            return fontNames.length;
        }
        return 0;
    }

    @Override
    public View getRowView(SettingListItem item) {
        if (item.section == 0) {
            switch (item.row) {
            case 0:
                return justifyView;
            case 1:
                return leftAlignView;
            }
        } else if (item.section == 1) {
            switch (item.row) {
            case 0:
                return defaultFontView;
            case 1:
                return arialView;
            case 2:
                return verdanaView;
            case 3:
                return timesNewRomanView;
            case 4:
                return courierNewView;
            case 5:
                return georgiaView;
            }
        }
        // Reached only for a section or row outside those listed above.
        return null;
    }

    @Override
    public View getHeaderView(int section) {
        // Inflates a fresh header on every call instead of caching it.
        View headerView = inflater.inflate(R.layout.setting_header, null);
        TextView textView = (TextView) headerView.findViewById(R.id.text);

        if (section == 0) {
            textView.setText(getString(R.string.reader_display_section_align));
        } else if (section == 1) {
            textView.setText(getString(R.string.reader_display_section_font));
        }
        return headerView;
    }

    @Override
    public void onItemClick(SettingListItem item) {
        if (item.section == 0) {
            // The row index doubles as the list index: row 0 stores justify and row 1 stores left.
            CheckBox cb = alignCheckBoxes.get(item.row);
            clearAlignChecks();
            cb.setChecked(true);

            // commit writes synchronously, so the reader sees the new value as soon as this
            // returns.
            preferences.edit().putString("key_reader_align", item.row == 0 ? ALIGN_JUSTIFY : ALIGN_LEFT).commit();
        } else if (item.section == 1) {
            CheckBox cb = fontCheckBoxes.get(item.row);
            clearFontChecks();
            cb.setChecked(true);
            // Stores the displayed name itself, which must match how the reader interprets
            // "key_reader_font".
            preferences.edit().putString("key_reader_font", fontNames[item.row]).commit();
        }
    }

    // helpers
    private View createRow(String label, boolean checked) {
        View row = inflater.inflate(R.layout.setting_row_checkbox, null);
        TextView textView = (TextView) row.findViewById(R.id.text);
        ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        // Adds 20 pixels to whatever top margin the row layout already gives the label.
        ml.topMargin += 20;
        textView.requestLayout();
        textView.setText(label);
        CheckBox cb = (CheckBox) row.findViewById(R.id.setting_check);
        cb.setButtonDrawable(R.drawable.bg_checkbox_single);
        // Appending here is what gives allCheckBoxes the index order initViews depends on.
        allCheckBoxes.add(cb);

        cb.setChecked(checked);
        // Non-clickable boxes leave taps to the list's item click, so selection always goes
        // through onItemClick and its save.
        cb.setClickable(false);
        return row;
    }

    private void clearAlignChecks() {
        for (CheckBox cb : alignCheckBoxes) {
            cb.setChecked(false);
        }
    }

    private void clearFontChecks() {
        for (CheckBox cb : fontCheckBoxes) {
            cb.setChecked(false);
        }
    }
}
