/*
 * Builds the reader settings screen as a sectioned list: the adapter asks this fragment, through
 * the callback interface it implements, for section and row counts, headers, row views and click
 * handling. Check box and slider rows are built once in onActivityCreated, and each is bound to a
 * key in the default SharedPreferences. Detail rows are rebuilt on every request from the current
 * preferences, and tapping one opens another activity. Non-VIP accounts get an extra purchase
 * section first, and every callback shifts the section index so the remaining sections line up.
 * The speed control switch goes through a confirmation dialog and a Handler, with a flag that
 * stops the handler's own check change from prompting again.
 */
package com.altatro.ting.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;
import com.altatro.ting.ui.BaseActivity;
import com.altatro.ting.ui.CustomAlertDialog;
import com.altatro.ting.ui.PurchaseActivity;
import com.altatro.ting.ui.ReaderDisplaySettingActivity;
import com.altatro.ting.ui.ReaderSettingListActivity;
import com.altatro.ting.ui.ReaderSettingType;
import com.altatro.ting.ui.adapter.SettingListAdapter;
import com.altatro.ting.ui.adapter.SettingListCallback;
import com.altatro.ting.ui.adapter.SettingListItem;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.Navigator;

import java.util.Arrays;
import java.util.List;

/**
 * Acts both as the list fragment and as the SettingListCallback that SettingListAdapter calls for
 * structure, row views and clicks.
 */
public class ReaderSettingFragment extends SherlockListFragment implements
        SettingListCallback {

    /**
     * Created at the end of onActivityCreated, so it stays null until then; onResume checks for
     * that.
     */
    private SettingListAdapter adapter;

    /**
     * Taken from the hosting activity in onActivityCreated and used by every create...Row helper
     * and by getHeaderView.
     */
    private LayoutInflater inflater;

    /**
     * This row and the row fields below it are inflated once and handed back unchanged by
     * getRowView, so a check box keeps its state while the list redraws and can be reached again
     * in onItemClick.
     */
    private View tapCaptureRow;

    private View autoSpeakRow;

    private View autoAddWordRow;

    private View playerVolumeRow;

    private View keepScreenOnRow;

    private View fontSizeRow;

    private View splitScreenRow;

    private View highlightCenterRow;

    private View deskLrcRow;

    private View autoPlayRow;

    private View legacyPlayerRow;

    /**
     * Built like the other check box rows; the speed handler finds its check box through this
     * field.
     */
    View speedControlRow;
    private View lightSliderRow;

    /**
     * Default SharedPreferences of the hosting activity, assigned in onActivityCreated; every
     * method that reads or writes a setting relies on that having run first.
     */
    SharedPreferences prefs;

    /**
     * Set by the handler just before it changes the speed check box, so the change listener it
     * triggers skips showSpeedSwitchDialog; that listener then clears the flag.
     */
    boolean speedSwitchPending;

    private static boolean sPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the list's dividers between rows.
        getListView().setDividerHeight(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        inflater = LayoutInflater.from(getSherlockActivity());
        // Must be assigned before any row is built, because each row's initial check state is read
        // from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());

        // 创建选择行
        tapCaptureRow = createCheckboxRow(getString(R.string.reader_setting_tapmode), false,
                prefs.getBoolean("key_tapCaptureMode", true), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("key_tapCaptureMode", isChecked).commit();
                    }
                });
        autoSpeakRow = createCheckboxRow(getString(R.string.reader_setting_autospeak), false,
                prefs.getBoolean("key_autoSpeak", false), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("key_autoSpeak", isChecked).commit();
                    }
                });
        autoAddWordRow = createCheckboxRow(getString(R.string.reader_setting_autoddwordlist), false,
                prefs.getBoolean("key_autoAddWordList", false), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("key_autoAddWordList", isChecked).commit();
                    }
                });

        // Each check box listener writes its state straight to its key with commit, so the change
        // is saved before the callback returns.
        playerVolumeRow = createCheckboxRow(getString(R.string.reader_setting_ctrlplay), false,
                prefs.getBoolean("key_player_volume_open", false), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("key_player_volume_open", isChecked).commit();
                    }
                });
        // The default (true here) applies only when the key has never been written; it must match
        // the default used wherever else the key is read.
        keepScreenOnRow = createCheckboxRow(getString(R.string.reader_setting_keep_screen_on), false,
                prefs.getBoolean("reader_setting_keep_screen_on", true), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("reader_setting_keep_screen_on", isChecked).commit();
                    }
                });
        autoPlayRow = createCheckboxRow(getString(R.string.reader_setting_autoplay), false,
                prefs.getBoolean("reader_setting_auto_play", true), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("reader_setting_auto_play", isChecked).commit();
                    }
                });
        // Unlike the other check boxes, this one goes through setDeskLrcEnabled, which ignores a
        // value that is already stored and may show a device-specific tip.
        deskLrcRow = createCheckboxRow(getString(R.string.reader_setting_desk_lrc), false,
                prefs.getBoolean("reader_setting_desk_lrc", false), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setDeskLrcEnabled(isChecked);
                    }
                });
        highlightCenterRow = createCheckboxRow(getSherlockActivity().getString(R.string.reader_setting_highlight_center), false,
                prefs.getBoolean("key_player_highlight_center", false), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("key_player_highlight_center", isChecked).commit();
                    }
                });

        splitScreenRow = createCheckboxRow(getSherlockActivity().getString(R.string.reader_setting_sp), false,
                prefs.getBoolean("key_player_split_screen", true), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("key_player_split_screen", isChecked).commit();
                    }
                });

        // A toast is shown on every change, before the new value is saved.
        legacyPlayerRow = createCheckboxRow(getSherlockActivity().getString(R.string.reader_setting_use_legacy), false,
                prefs.getBoolean("key_use_legacy_player", false), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Toast.makeText(getActivity(), getString(R.string.reader_setting_use_legacy_info), Toast.LENGTH_SHORT).show();
                        prefs.edit().putBoolean("key_use_legacy_player", isChecked).commit();
                    }
                });
        // Max 255 and a starting value of 127; onResume moves the bar to the last applied
        // brightness when one exists.
        lightSliderRow = createSliderRow(getString(R.string.reader_setting_light), 255, 127,
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Brightness is clamped to at least 10 so the screen cannot go fully dark;
                        // e.g. releasing the bar at 3 applies and stores 10, while the bar itself
                        // still shows 3.
                        int progress = Math.max(10, seekBar.getProgress());
                        Navigator.setScreenBrightness(getSherlockActivity(), progress);
                        // The value is kept in the static BaseActivity.screenBrightness as well as
                        // in preferences, and onResume reads the static copy.
                        BaseActivity.screenBrightness = progress;
                        PreferenceManager.getDefaultSharedPreferences(getSherlockActivity())
                                .edit().putInt("key_player_screen_light", progress).commit();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Only the release of the thumb applies brightness; intermediate progress is
                    // ignored.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }
                });
        // A max of 6 gives seven positions, 0 to 6, stored as an index; the default index is 3.
        fontSizeRow = createSliderRow(getString(R.string.reader_setting_fontsize), 6,
                prefs.getInt("key_player_font_size_index", 3),
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Only the final position is saved, on release; this local prefs hides the
                        // field of the same name.
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(getSherlockActivity());
                        prefs.edit()
                                .putInt("key_player_font_size_index", seekBar.getProgress())
                                .commit();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }
                });

        // Its listener always defers to showSpeedSwitchDialog, so toggling the box saves nothing
        // by itself; the preference is only written if the dialog is confirmed.
        speedControlRow = createCheckboxRow(getSherlockActivity().getString(R.string.reader_setting_spctrl),
                false, prefs.getBoolean("key_speedControl", true), false,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The dialog is skipped while speedSwitchPending is set, which is the case
                        // when the handler itself changed the box.
                        showSpeedSwitchDialog();
                        // Cleared after each call, so only the one check change made by the
                        // handler is skipped.
                        speedSwitchPending = false;
                    }
                });
        // The adapter is attached only after every row field exists, since getRowView returns
        // those fields directly.
        adapter = new SettingListAdapter(this);
        setListAdapter(adapter);
        // Item clicks go to the adapter's listener, which reports them back through onItemClick.
        getListView().setOnItemClickListener(adapter.itemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the brightness saved by the slider when coming back to this screen; 0 means
        // the slider has not set one, so the system level is left alone.
        if (BaseActivity.screenBrightness > 0) {
            SeekBar bar = (SeekBar) lightSliderRow.findViewById(R.id.setting_slider_seekbar);
            bar.setProgress(BaseActivity.screenBrightness == 0 ? Navigator.getScreenBrightness(getSherlockActivity()) : BaseActivity.screenBrightness);
            Navigator.setScreenBrightness(getSherlockActivity(), BaseActivity.screenBrightness == 0 ? Navigator.getScreenBrightness(getSherlockActivity()) : BaseActivity.screenBrightness);
        }
        // Rebuilding rows after a return from ReaderSettingListActivity or another screen lets
        // detail rows show the choice just made there.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getSectionCount() {
        // Non-VIP accounts have one extra section, the purchase row, ahead of the four shared
        // ones.
        return AccountUtils.isVip() ? 4 : 5;
    }

    // Number of rows in the given section
    @Override
    public int getRowCount(int section) {
        // Non-VIP accounts get one extra leading section. Shifting the index down by one maps that
        // section to -1, so sections 0 to 3 mean the same rows for both kinds of account.
        // getRowView, getHeaderView and onItemClick apply the same shift and must stay in step with
        // this table and with getSectionCount.
        if (!AccountUtils.isVip())
            section--;

        switch (section) {
            case -1:
                return 1;
            case 0:
                return 5;
            case 1:
                return 6;
            case 2:
                return Navigator.splitScreenAvailable ? 6 : 5;
            case 3:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public View getRowView(SettingListItem item) {
        View result = null;

        // The shift is written into the passed item itself, not a copy, and matches getRowCount,
        // so -1 is the purchase row.
        if (!AccountUtils.isVip())
            item.section--;

        if (item.section == -1) {
            result = createDetailRow(
                    getString(R.string.reader_setting_vip), null, false, true);
        } else if (item.section == 0) {
            switch (item.row) {
                case 0:
                    List<String> lrcTypeList = Arrays.asList(getResources()
                            .getStringArray(R.array.reader_setting_sentence_mode));
                    // The stored mode is an index into the sentence mode string array, and that
                    // array's entry becomes the row's detail text.
                    String detail = lrcTypeList.get(prefs.getInt("key_media_lrc_mode", 0));


                    // When the launching activity's intent marks the content as having no
                    // translation, a fixed text replaces the stored mode.
                    if (getActivity().getIntent().getBooleanExtra("noTranslation", false)) {
                        detail = getString(R.string.reader_setting_translate_empty);
                    }

                    result = createDetailRow(
                            getString(R.string.reader_setting_translate), detail, true, true);
                    break;
                case 1:
                    List<String> list = Arrays.asList(getResources().getStringArray(
                            R.array.reader_setting_word_level));
                    int index = prefs.getInt("key_wordExpLevel", 0);
                    // A stored level of 4 with only four entries in the array is moved to index 3,
                    // the last entry, and written back so later reads agree; e.g. 4 becomes 3.
                    if (index == 4 && list.size() <= 4) {
                        index--;
                        prefs.edit().putInt("key_wordExpLevel", index).commit();
                    }
                    detail = list.get(index);

                    result = createDetailRow(
                            getString(R.string.reader_setting_wordexplevel), detail, true, true);
                    break;
                case 2:
                    result = tapCaptureRow;
                    break;
                case 3:
                    result = autoSpeakRow;
                    break;
                case 4:
                    result = autoAddWordRow;
                    break;
            }
        } else if (item.section == 1) {
            switch (item.row) {
                case 0:
                    result = playerVolumeRow;
                    break;
                case 1:
                    result = keepScreenOnRow;
                    break;
                case 2:
                    result = autoPlayRow;
                    break;
                case 3:
                    result = deskLrcRow;
                    break;
                case 4:
                    Arrays.asList(getResources().getStringArray(
                            R.array.reader_setting_player_rep_count));

                    result = createDetailRow(
                            getString(R.string.reader_setting_repeatcount), null, true, true);
                    break;
                case 5:
                    // While a sleep countdown is running, the row shows the remaining time instead
                    // of the chosen option.
                    if (EudicApplication.sleepCountdown > 0) {
                        result = createDetailRow(
                                getString(R.string.reader_setting_timer),
                                EudicApplication.formatSleepCountdown(), true, false);
                    } else {
                        // The options are listed in the order the stored key_sleepState index
                        // refers to: 0 is disabled, then fifteen minutes, half an hour and an
                        // hour, and 4 is the last option.
                        List<String> list = Arrays.asList(getString(R.string.reader_setting_disable),
                                getString(R.string.reader_setting_timer_fifteen),
                                getString(R.string.reader_setting_timer_half),
                                getString(R.string.reader_setting_timer_hour),
                                getString(R.string.reader_setting_timer_ni));
                        int index = prefs.getInt("key_sleepState", 0);
                        String detail = list.get(index);
                        result = createDetailRow(
                                getString(R.string.reader_setting_timer), detail, true, false);
                    }

                    break;
            }
        } else if (item.section == 2) {
            switch (item.row) {
                case 0:
                    result = fontSizeRow;
                    break;
                case 1:
                    result = lightSliderRow;
                    break;
                case 2:
                    List<String> list = Arrays.asList(getResources().getStringArray(
                            R.array.reader_setting_theme));
                    // The theme name is found by the index Navigator reports for the activity, not
                    // from a key read here.
                    String detail = list.get(Navigator.getThemeIndex(getActivity()));

                    result = createDetailRow(
                            getString(R.string.reader_setting_theme), detail, true, false);
                    break;
                case 3:
                    result = createDetailRow(
                            getString(R.string.reader_display_setting), null, true, false);
                    break;
                case 4:
                    result = highlightCenterRow;
                    break;
                case 5:
                    // Row 5 is the last row of this section, and getRowCount shows it only when
                    // Navigator.splitScreenAvailable is true.
                    result = splitScreenRow;
                    break;
            }
        } else if (item.section == 3) {
            // The advanced section has one row, so the row number is not checked.
            result = legacyPlayerRow;
        }

        return result;
    }

    @Override
    public View getHeaderView(int index) {
        View result;

        result = inflater.inflate(R.layout.setting_header, null);

        TextView textView = (TextView) result.findViewById(R.id.text);
        if (!AccountUtils.isVip())
            index--;
        // This uses the same shift as getRowCount. Index -1 is the purchase section's header,
        // which only non-VIP accounts see.
        if (index == -1) {
            textView.setText(getString(R.string.reader_setting_section_vip));
        } else if (index == 0) {
            textView.setText(getString(R.string.reader_setting_section_trans));
        } else if (index == 1) {
            textView.setText(getString(R.string.reader_setting_section_play));
        } else if (index == 2) {
            textView.setText(getString(R.string.reader_setting_section_display));
        } else if (index == 3) {
            textView.setText(getString(R.string.reader_setting_section_advanced));
        }

        return result;
    }

    @Override
    public void onItemClick(SettingListItem item) {
        CheckBox checkBox;
        boolean isChecked;
        // Read once so the shift and the VIP gates below use the same answer for the whole click.
        boolean vip = AccountUtils.isVip();
        // Same in-place shift as getRowView, so section and row numbers match the rows that were
        // shown.
        if (!vip)
            item.section--;

        // The purchase row opens PurchaseActivity directly.
        if (item.section == -1) {
            Intent intent = new Intent(getSherlockActivity(), PurchaseActivity.class);
            startActivity(intent);
        } else if (item.section == 0) {
            switch (item.row) {
                case 0:
                    openSettingList(ReaderSettingType.ARTICLELRC);
                    break;
                case 1:
                    // The word level list and the repeat count list open only for VIP accounts;
                    // other accounts get the purchase prompt.
                    if (vip)
                        openSettingList(ReaderSettingType.WORDLEVELMODE);
                    else
                        showVipDialog();
                    break;
                case 2:
                    // A tap anywhere on a check box row flips its box; setChecked also runs the
                    // box's listener, which saves the same value, and the explicit write below
                    // then stores it again.
                    checkBox = (CheckBox) tapCaptureRow.findViewById(R.id.setting_check);
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    prefs.edit().putBoolean("key_tapCaptureMode", !isChecked).commit();
                    break;
                case 3:
                    checkBox = (CheckBox) autoSpeakRow.findViewById(R.id.setting_check);
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    prefs.edit().putBoolean("key_autoSpeak", !isChecked).commit();
                    break;
                case 4:
                    checkBox = (CheckBox) autoAddWordRow.findViewById(R.id.setting_check);
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    prefs.edit().putBoolean("key_autoAddWordList", !isChecked).commit();
                    break;
            }
        } else if (item.section == 1) {
            switch (item.row) {
                case 0:
                    checkBox = (CheckBox) playerVolumeRow.findViewById(R.id.setting_check);
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    prefs.edit().putBoolean("key_player_volume_open", !isChecked).commit();
                    break;
                case 1:
                    checkBox = (CheckBox) keepScreenOnRow.findViewById(R.id.setting_check);
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    prefs.edit().putBoolean("reader_setting_keep_screen_on", !isChecked).commit();
                    break;
                case 2:
                    checkBox = (CheckBox) autoPlayRow.findViewById(R.id.setting_check);
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    prefs.edit().putBoolean("reader_setting_auto_play", !isChecked).commit();
                    break;
                case 3:
                    checkBox = (CheckBox) deskLrcRow.findViewById(R.id.setting_check);
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    // setChecked has already run the listener, which saved the new value, so this
                    // call finds the value unchanged and returns early, and the tip is not shown
                    // twice.
                    setDeskLrcEnabled(!isChecked);
                    break;
                case 4:
                    if (vip)
                        openSettingList(ReaderSettingType.STUDYREPEAT);
                    else
                        showVipDialog();
                    break;
                case 5:
                    openSettingList(ReaderSettingType.SLEEPMODE);
                    break;
            }
        } else if (item.section == 2) {
            switch (item.row) {
                // Rows 0 and 1 here are the sliders, which take input only through their seek
                // bars, so no case handles them.
                case 2:
                    openSettingList(ReaderSettingType.THEMEMODE);
                    break;
                case 3:
                    Intent intent = new Intent(getSherlockActivity(),
                            ReaderDisplaySettingActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    checkBox = (CheckBox) highlightCenterRow.findViewById(R.id.setting_check);
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    prefs.edit().putBoolean("key_player_highlight_center", !isChecked).commit();
                    break;
                case 5:
                    checkBox = (CheckBox) splitScreenRow.findViewById(R.id.setting_check);
                    // Writes through a freshly fetched default SharedPreferences, which names the
                    // same file as the prefs field.
                    SharedPreferences defaultPrefs = PreferenceManager
                            .getDefaultSharedPreferences(getSherlockActivity());
                    isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    defaultPrefs.edit().putBoolean("key_player_split_screen", !isChecked).commit();
                    break;
            }
        } else if (item.section == 3) {
            // The single advanced row is the legacy player switch, but a tap skips the toast that
            // its check box listener shows.
            checkBox = (CheckBox) legacyPlayerRow.findViewById(R.id.setting_check);
            isChecked = checkBox.isChecked();
            checkBox.setChecked(!isChecked);
            prefs.edit().putBoolean("key_use_legacy_player", !isChecked).commit();
        }
    }

    /**
     * Saves the floating lyrics setting only when it differs from the stored one, and shows a tip
     * after enabling it.
     */
    private void setDeskLrcEnabled(boolean isChecked) {
        // The row's tap and its check box's listener both come here; the second changes nothing.
        if (prefs.getBoolean("reader_setting_desk_lrc", false) == isChecked) {
            return;
        }
        prefs.edit().putBoolean("reader_setting_desk_lrc", isChecked).commit();
        // The extra tip is only shown when enabling on devices whose Build.BRAND contains XIAOMI,
        // compared without case.
        if (isChecked && Build.BRAND.toUpperCase().contains("XIAOMI")) {
            new CustomAlertDialog(getActivity())
                    .setMessage(getString(R.string.desk_lrc_tip, getString(R.string.app_name)))
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .create().show();
        }
    }

    /**
     * Explains that the feature needs VIP; OK opens PurchaseActivity and cancel only closes the
     * dialog.
     */
    private void showVipDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getSherlockActivity()).create();
        alertDialog.setTitle(getString(R.string.article_download_alert_vip_title));
        alertDialog.setMessage(getString(R.string.article_download_alert_vip_msg_buy));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getSherlockActivity(), PurchaseActivity.class);
                        startActivity(intent);
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Inflates a row with a title and a check box; a true enable hides the box and grays the
     * title, and isVip shows the row's VIP mark.
     */
    private View createCheckboxRow(String title, boolean enable, boolean isChecked,
                                   boolean isVip, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        View result = inflater.inflate(R.layout.setting_row_checkbox, null);

        TextView text = (TextView) result.findViewById(R.id.text);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) text
                .getLayoutParams();
        // Each call inflates a new view, so the 20 pixel top margin is added once per row and does
        // not build up.
        params.topMargin += 20;
        text.requestLayout();

        text.setText(title);

        CheckBox checkBox = (CheckBox) result.findViewById(R.id.setting_check);
        // The check box is hidden when enable is true and shown otherwise; every caller here
        // passes false, so every box is visible.
        checkBox.setVisibility(enable ? View.GONE : View.VISIBLE);
        checkBox.setChecked(isChecked);
        // Set after setChecked, so the initial state does not fire the listener or write the
        // preference again.
        checkBox.setOnCheckedChangeListener(checkedChangeListener);

        if (enable)
            text.setTextColor(Color.GRAY);

        result.findViewById(R.id.row_vip).setVisibility(isVip ? View.VISIBLE : View.GONE);

        return result;
    }

    /**
     * Inflates a title row; if isDetail is true the detail text is set (it may be null), and vip
     * controls whether the VIP image is shown.
     */
    private View createDetailRow(String title, String detailText, boolean isDetail, boolean vip) {
        View result = inflater.inflate(R.layout.setting_row, null);

        TextView text = (TextView) result.findViewById(R.id.text);
        text.setText(title);

        // When isDetail is false the detail view keeps whatever the layout defines.
        if (isDetail) {
            TextView detail = (TextView) result.findViewById(R.id.detailtext);
            detail.setText(detailText);
        }

        ImageView vipImageView = (ImageView) result.findViewById(R.id.row_vip);
        vipImageView.setVisibility(vip ? View.VISIBLE : View.GONE);

        // For VIP accounts the visible VIP image is switched to the cellvip drawable; other
        // accounts see the layout's own image.
        if (AccountUtils.isVip()) {
            vipImageView.setImageResource(R.drawable.cellvip);
        }

        // Every detail row shows the corner view, whether or not it leads anywhere.
        result.findViewById(R.id.cate_corner).setVisibility(View.VISIBLE);

        return result;
    }

    /**
     * Builds a titled seek bar row with the given range and initial value; the listener is
     * attached last, so setting the initial progress does not reach it.
     */
    private View createSliderRow(String title, int maxValue, int curValue,
                                 SeekBar.OnSeekBarChangeListener progressChangedListener) {
        View result = inflater.inflate(R.layout.setting_slider, null);

        TextView textView = (TextView) result.findViewById(R.id.setting_slider_text_view);
        textView.setText(title);

        SeekBar seekBar = (SeekBar) result.findViewById(R.id.setting_slider_seekbar);
        // SeekBar ranges are 0 to max, so a max of 6 gives seven steps.
        seekBar.setMax(maxValue);
        seekBar.setProgress(curValue);

        if (seekBar != null && progressChangedListener != null) {
            seekBar.setOnSeekBarChangeListener(progressChangedListener);
        }

        return result;
    }

    /**
     * Opens the shared list activity for one kind of setting.
     */
    private void openSettingList(ReaderSettingType mode) {
        Intent intent = new Intent(getSherlockActivity(), ReaderSettingListActivity.class);
        // The mode is passed through a static field, not the Intent, so it must be assigned before
        // startActivity.
        ReaderSettingListActivity.mode = mode;
        startActivity(intent);
    }



    /**
     * Asks the user to confirm switching speed control, and reports the answer to the handler:
     * message 1 for OK, 0 for cancel or for closing the dialog another way.
     */
    final void showSpeedSwitchDialog() {
        try {
            // When the handler itself changed the check box, no dialog is shown; any exception
            // while building or showing the dialog is caught and dropped.
            if (!speedSwitchPending) {
                AlertDialog alertDialog = new AlertDialog.Builder(getSherlockActivity()).create();
                alertDialog.setTitle(getString(R.string.readersetting_switchspeed_title));
                alertDialog.setMessage(getString(R.string.readersetting_switchspeed_msg));

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(1);
                            }
                        });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(0);
                            }
                        });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing with back or outside the dialog counts as cancel, so the box
                        // is restored just as with the cancel button.
                        handler.sendEmptyMessage(0);
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Created with the fragment on the thread that builds it, and processes the choice from the
     * speed dialog against the current box and the stored preference.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Reads the check state after the user's tap, which has already toggled the box.
            CheckBox checkBox = (CheckBox) speedControlRow.findViewById(R.id.setting_check);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getSherlockActivity());
            boolean ischeck = checkBox.isChecked();
            boolean oldStatus = prefs.getBoolean("key_speedControl", true);
            // Set before any setChecked below, so the listener that change triggers sees the flag
            // and skips the dialog.
            speedSwitchPending = true;
            switch (msg.what) {
                case 0:
                    // On cancel the box is set back to the stored value, so the preference and the
                    // box agree again.
                    if (oldStatus) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    break;
                case 1:
                    try {
                        // On OK the stored value is inverted; e.g. stored true is saved as false,
                        // and the hosting activity is then closed.
                        checkBox.setChecked(!ischeck);
                        prefs.edit().putBoolean("key_speedControl", !oldStatus).commit();
                        // Finishing the activity leaves this screen right after the setting
                        // changes; any error from this step is only logged.
                        getSherlockActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

}
