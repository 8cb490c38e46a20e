/*
 * Builds the tools tab: a header holding the account name, avatar, VIP button, check-in and
 * statistics links, above a list of three fixed function rows, one row per configured ad, and
 * three option rows. onCreateView runs initView, initData and initListeners in that order, because
 * the header views must exist before updateUserInfo fills them and models must be built before the
 * adapter wraps them. The lists groups, models, adModels and icons are shared state, and the
 * row-type and ad-index arithmetic in getItemType, convert and updateRedPoint depends on their
 * layout. Local broadcasts about VIP, login and check-in changes re-run initLayout through
 * StatusReceiver, and onDestroyView removes that registration.
 */
package com.altatro.ting.ui.fragment;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.altatro.common.callback.CheckInCallback;
import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.AvatarDownloader;
import com.altatro.dict.util.NetworkUtils;
import com.altatro.ting.R;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.AdResponseModel;
import com.altatro.ting.io.model.SimpleModel;
import com.altatro.ting.io.model.TingLanguageLevel;
import com.altatro.ting.service.MediaPlayerService;
import com.altatro.ting.ui.ClockManagerActivity;
import com.altatro.ting.ui.CommonWebViewActivity;
import com.altatro.ting.ui.LanguageLevelActivity;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.PurchaseActivity;
import com.altatro.ting.ui.SettingListActivity;
import com.altatro.ting.ui.SuggestionActivity;
import com.altatro.ting.ui.TabActivity;
import com.altatro.ting.ui.adapter.CommonAdapter;
import com.altatro.ting.ui.adapter.ViewHolder;
import com.altatro.ting.ui.view.CircularImageView;
import com.altatro.ting.ui.view.SuggestionGuideActivity;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.Analytics;
import com.altatro.ting.util.LastSeenStore;
import com.altatro.ting.util.ShareHelper;
import com.altatro.ting.util.UrlUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ToolFragment extends UserInfoBaseFragment implements View.OnClickListener {
    private ListView listView;
    CommonAdapter<SimpleModel> adapter;
    private List<SimpleModel> models;
    private LinearLayout header;
    private ImageButton vipButton;
    /**
     * Holds the function, ad and option title arrays in that order, so groups.get(0).length is the
     * list position of the first ad and groups.get(1).length is the ad count.
     */
    List<String[]> groups;
    private int[] icons;
    TextView checkinText;
    private View checkView;
    private View statisticsView;
    /**
     * Null when AppConfig has no ads yet, in which case the ad group is empty and onHiddenChanged
     * retries the load.
     */
    List<AdResponseModel> adModels;
    /**
     * Created lazily by updateRedPoint on the first row bind, so the ad click handler null-checks
     * it.
     */
    LastSeenStore prefs;

    /**
     * The values after typeAd are consecutive so that getItemType can compute the three trailing
     * row types by subtracting an offset from the position.
     */
    private final int typeSetting = 0;
    private final int typeLanguage = 1;
    private final int typeAlarm = 2;
    private final int typeAd = 3;
    private final int typeVip = 4;
    private final int typeSuggestion = 5;
    private final int typeSuggestionGuide = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool, container, false);
        // initData needs the header views that initView looks up, and initListeners needs the
        // models that initData builds.
        initView(view, inflater);
        initData();
        initListeners();
        Analytics.trackPage(getActivity());
        return view;
    }

    private void initView(View view, LayoutInflater inflater){
        initHeader(inflater);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        // The header is added before initListeners calls setAdapter, which older ListView versions
        // require.
        listView.addHeaderView(header);
    }

    private void initHeader(LayoutInflater inflater){
        header = (LinearLayout) inflater.inflate(R.layout.layout_tool_header, null);
        editTextNickname = (TextView) header.findViewById(R.id.id_tool_username);
        vipButton = (ImageButton) header.findViewById(R.id.tool_userInfo_vip);
        imageViewHead = (CircularImageView) header.findViewById(R.id.tool_userInfo_icon);
        checkView = header.findViewById(R.id.check);
        checkinText = (TextView) header.findViewById(R.id.check_text);
        statisticsView = header.findViewById(R.id.statistics);
    }

    private void fetchLanguageLevels() {
        // The application context is captured so the preference write below does not depend on the
        // fragment still being attached when the callback runs.
        final Context context = getActivity().getApplicationContext();
        BackgroundTasks.getRequester().fetchLanguageLevels(new CheckInCallback<TingLanguageLevel[]>() {
            @Override
            public void onResult(boolean good, TingLanguageLevel[] data) {
                if (data != null) {
                    StringBuilder sb = new StringBuilder();
                    // Joins the names of enabled levels with a trailing comma: for enabled A,
                    // disabled B and enabled C the stored string is "A,C,", and an empty array
                    // stores an empty string.
                    for (TingLanguageLevel level : data) {
                        if (level.enabled)
                            sb.append(level.name).append(",");
                    }
                    android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_lan_tags", sb.toString()).commit();
                    final Activity activity = getActivity();
                    // adapter can still be null on the first call from initData, which runs before
                    // initListeners creates it, and the activity is gone if the fragment detached
                    // meanwhile.
                    if (adapter != null && activity != null) {
                        // The redraw is posted to the UI thread because the list adapter must only
                        // be changed there.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    private void updateUserInfo() {
        if (AccountUtils.isLoggedIn()) {
            editTextNickname.setText(AccountUtils.getNickname());
            vipButton.setImageResource(AccountUtils.isVip() ? R.drawable.tool_vip_icon_normal : R.drawable.tool_vip_icon_open);
            final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final int lastDay = prefs.getInt("key_ting_update_avatar", 0);
            // The avatar is downloaded again when the stored day of year differs from today or the
            // cached file is missing, so at most one refresh a day while the file exists.
            if (lastDay != today || !new File(Analytics.getAvatarPath()).exists()) {
                //account info outdated, try update;
                AvatarDownloader.getInstance().execute(new ResultCallback<String>() {
                    @Override
                    public void onResult(boolean good, String data) {
                        // Nothing to show once the fragment has left its activity.
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The day is recorded only after the download callback fires,
                                // whatever its result, and the freshly written file is then loaded
                                // into the header.
                                prefs.edit().putInt("key_ting_update_avatar", today).commit();
                                Picasso.with(activity).load(new File(Analytics.getAvatarPath())).placeholder(R.drawable.head_portrait_empty).into(imageViewHead);
                            }
                        });
                    }
                });
            }
            // The cached file is shown at once, with the empty-portrait placeholder when it is
            // missing, without waiting for the download.
            Picasso.with(getActivity()).load(new File(Analytics.getAvatarPath())).placeholder(R.drawable.head_portrait_empty).into(imageViewHead);
        } else {
            vipButton.setImageResource(R.drawable.tool_vip_icon_open);
            editTextNickname.setText(getString(R.string.tool_username_login_false));
            imageViewHead.setImageResource(R.drawable.head_portrait_empty);
        }
        // The check-in label is set whether or not the user is logged in.
        if (AccountUtils.isCheckedIn()) {
            checkinText.setText(getString(R.string.tool_checkin_info, AccountUtils.getCheckinDays()));
        } else {
            checkinText.setText(R.string.tool_check);
        }
    }

    /**
     * Only redraws the rows; it does not touch the header views.
     */
    public void loadUserInfo() {
        adapter.notifyDataSetChanged();
    }

    @Override
    void initLayout() {
        updateUserInfo();
        fetchLanguageLevels();
        adapter.notifyDataSetChanged();
    }

    /**
     * One instance is kept for the fragment's lifetime so the same object can be both registered
     * and unregistered.
     */
    private BroadcastReceiver statusReceiver = new StatusReceiver(this);

    /** Undoes the registration that initListeners makes with each new view. */
    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration made in initListeners each time
        // onCreateView runs, so a recreated view never leaves a second registration behind.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_userInfo_icon) {
            onUserIconClicked();

        } else if (id == R.id.id_tool_username) {//更改昵称
            if (AccountUtils.isLoggedIn()) {
                showChangeNicknameDialog();
            }

        } else if (id == R.id.tool_userInfo_vip) {//点击vip按钮
            onVipClicked();

        } else if (id == R.id.check) {
            // Tapping check-in while already checked in does nothing.
            if (!AccountUtils.isLoggedIn()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else if (!AccountUtils.isCheckedIn()) {
                doCheckin();
            }

        } else if (id == R.id.statistics) {
            if (!AccountUtils.isLoggedIn()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // The braced placeholders are left in the URL and passed on to
                // CommonWebViewActivity as they are.
                CommonWebViewActivity.start(getString(R.string.url_web_base) + "/ting/statistics?userid={userid}&version={version}&token={token}", getActivity());
            } else {
                Toast.makeText(getActivity(), R.string.alert_sync_err2, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * VIP members go to the VIP center, logged-in non-members to the purchase screen and
     * logged-out users to login.
     */
    private void onVipClicked() {
        if (AccountUtils.isLoggedIn()) {
            if (AccountUtils.isVip())
                AccountUtils.openVipCenter(getActivity());
            else
                openActivity(PurchaseActivity.class);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    private void onUserIconClicked() {
        if (!AccountUtils.isLoggedIn()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            showChangeHeadIconDialog();
        }
    }

    /**
     * updateUserInfo and fetchLanguageLevels run before the adapter exists, and loadAds must
     * precede buildItems, which sizes the ad group from adModels.
     */
    private void initData() {
        updateUserInfo();
        fetchLanguageLevels();
        adModels = loadAds();
        models = new ArrayList<SimpleModel>();
        buildItems();
    }

    private void initListeners() {
        IntentFilter filter = new IntentFilter("com.altatro.ting.vip_status_changed");
        filter.addAction("com.altatro.login_success");
        filter.addAction("com.altatro.ting.check_in_status_changed");
        // Registered with every new view, so the three actions trigger a full initLayout refresh
        // until onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, filter);
        // The adapter keeps the same models list, which is why buildItems clears and refills it
        // rather than replacing it.
        adapter = new CommonAdapter<SimpleModel>(getActivity(), models, R.layout.layout_tool_listview_item) {
            @Override
            public void convert(ViewHolder helper, final SimpleModel item, final int position) {
                // The type is computed once per bind and captured by the click listener below, so
                // the handler acts on the row as it was bound.
                final int itemType = getItemType(position);
                Log.d("mappostion", "type" + itemType);
                // The alarm row is the last fixed function row, so its divider line is hidden.
                if (itemType == typeAlarm) {
                    helper.getView(R.id.divider_line).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.divider_line).setVisibility(View.VISIBLE);
                }
                // The split line marks the start of each group: the settings row, the first ad at
                // position 3 and the VIP row.
                if (itemType == typeVip || (itemType == typeAd && position == 3) || itemType == typeSetting) {
                    helper.getView(R.id.id_tool_item_splitLine).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.id_tool_item_splitLine).setVisibility(View.GONE);
                }
                helper.setImageResource(R.id.tool_item_image, item.getImageResId());
                helper.setText(R.id.tool_item_more_info, "");
                if (itemType == typeAd) {
                    // Ads start right after the three function rows, so position 3 maps to
                    // adModels index 0 and position 4 to index 1.
                    int mapPosition = position - groups.get(0).length;
                    helper.setText(R.id.tool_item_text, adModels.get(mapPosition).title);
                } else if (AccountUtils.isVip() && itemType == typeVip) {
                    helper.setText(R.id.tool_item_text, getString(R.string.vip_user));
                } else if (itemType == typeLanguage) {
                    String summary = LanguageLevelActivity.getLevelSummary(getActivity());
                    helper.setText(R.id.tool_item_more_info, summary);
                    helper.setText(R.id.tool_item_text, item.getText());
                } else {
                    helper.setText(R.id.tool_item_more_info, "");
                    helper.setText(R.id.tool_item_text, item.getText());
                }
                updateRedPoint(position, (ImageView) helper.getView(R.id.red_point));
                helper.getView(R.id.id_layout_tool_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (itemType) {
                            case typeSetting:
                                openActivity(SettingListActivity.class);
                                break;
                            case typeLanguage:
                                ((TabActivity) getActivity()).loadLanguageLevels(false);
                                break;
                            case typeAlarm:
                                openActivity(ClockManagerActivity.class);
                                break;
                            case typeAd:
                                // Ad links need a login, and tapping while logged out shows a
                                // notice and then opens the login screen.
                                if (!AccountUtils.isLoggedIn()) {
                                    Toast.makeText(getActivity(), R.string.article_sub_login, Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    return;
                                }
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    int mapPosition = position - groups.get(0).length;
                                    // Recording the URL under key_activity_url and redrawing lets
                                    // updateRedPoint compare this ad's URL against the stored
                                    // value and update its dot.
                                    if (prefs != null) {
                                        prefs.save("key_activity_url", adModels.get(mapPosition).source_url);
                                        adapter.notifyDataSetChanged();
                                    }
                                    CommonWebViewActivity.start(adModels.get(position - groups.get(0).length).source_url, getActivity());
                                } else {
                                    Toast.makeText(getActivity(), R.string.alert_sync_err2, Toast.LENGTH_LONG).show();
                                }
                                break;
                            case typeVip:
                                openActivity(PurchaseActivity.class);
                                break;
                            case typeSuggestion:
                                SuggestionActivity.start(getActivity(), true);
                                break;
                            case typeSuggestionGuide:
                                SuggestionGuideActivity.start(getActivity());
                                break;
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        vipButton.setOnClickListener(this);
        imageViewHead.setOnClickListener(this);
        editTextNickname.setOnClickListener(this);
        checkView.setOnClickListener(this);
        statisticsView.setOnClickListener(this);
    }

    private List<AdResponseModel> loadAds() {
        return AppConfig.getAds();
    }

    private void buildItems() {
        String[] adArray;
        // With no ads the middle group is an empty array, so positions 3 to 5 become the VIP,
        // want-to-listen and feedback rows.
        if (adModels == null) {
            adArray = new String[0];
        } else {
            adArray = new String[adModels.size()];
            int i = 0, size = adModels.size();
            while (i < size) {
                adArray[i] = adModels.get(i).title;
                i++;
            }
        }
        String[] func = new String[] {
            getString(R.string.tool_setting), getString(R.string.tool_language_tag), getString(R.string.tool_alarmclock)
        };
        String[] opts = new String[] {
            getString(R.string.tool_tingvip), getString(R.string.tool_I_want_listen), getString(R.string.tool_feedback)
        };
        // One icon per row in display order; for example with two ads the array has 8 entries: 0
        // to 2 function icons, 3 and 4 the shared ad icon, 5 to 7 the option icons.
        icons = new int[func.length + adArray.length + opts.length];
        icons[0] = R.drawable.userinfo_setting_icon;
        icons[1] = R.drawable.userinfo_tag_icon;
        icons[2] = R.drawable.userinfo_alarm_icon;
        for (int i = 3; i < (adArray.length + func.length); i++)
            icons[i] = R.drawable.userinfo_share_icon;
        // Starts right after the last ad, so the three option icons always fill the final three
        // slots.
        int i = func.length + adArray.length;
        icons[i++] = R.drawable.userinfo_vip_icon;
        icons[i++] = R.drawable.userinfo_want_icon;
        icons[i++] = R.drawable.userinfo_advice_icon;

        groups = new ArrayList<String[]>();
        // models is cleared in place and groups replaced before refilling, so a rebuild from
        // onHiddenChanged does not duplicate rows.
        models.clear();
        groups.add(func);
        groups.add(adArray);
        groups.add(opts);
        int mappedImageIndex = 0;
        // Walking the groups in order keeps each model's icon index aligned with the icons array
        // built above.
        for (String[] arr : groups) {
            for (String str : arr) {
                SimpleModel item = new SimpleModel(str, icons[mappedImageIndex++]);
                models.add(item);
            }
        }
    }

    // maps a list position to its item type; ad items share one type
    private int getItemType(int position) {
        int itemType;
        if (position == 0)
            itemType = typeSetting;
        else if (position == 1)
            itemType = typeLanguage;
        else if (position == 2)
            itemType = typeAlarm;
        else if (position <= groups.get(1).length + 2)
            itemType = typeAd;
        else {
            // Past the ads the type is the position minus (ad count - 1): with two ads, positions
            // 5, 6 and 7 give 4, 5 and 6, that is VIP, suggestion and suggestion guide; with no
            // ads, position 3 gives 4.
            itemType = position - (groups.get(1).length - 1);
        }
        return itemType;
    }

    private boolean hasEnoughListenTime(){
        long millis;
        // A running play timer is stopped first and only the stored listen total is used;
        // otherwise the timer's elapsed time is added to that total.
        if (MediaPlayerService.playTimer.isRunning()) {
            MediaPlayerService.playTimer.stop();
            millis = AccountUtils.getListenMillis();
        } else {
            millis = AccountUtils.getListenMillis() + MediaPlayerService.playTimer.getElapsed();
        }
        // Integer division truncates, so 299999 ms gives 4 minutes and fails while 300000 ms gives
        // 5 and passes; at least five whole minutes are needed.
        long minutes = millis / 1000 / 60;
        return minutes > 4;
    }

    private void doCheckin() {
        // Listening time is checked before connectivity, so a user short on time sees the
        // listening alert even when offline.
        if (!hasEnoughListenTime()) {
            Toast.makeText(getActivity(), R.string.tool_checkin_alert, Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.alert_sync_err2, Toast.LENGTH_LONG).show();
            return;
        }
        Runnable onDone = new Runnable() {
            @Override
            public void run() {
                // The check-in result can arrive after the fragment has detached, when getString
                // and the views can no longer be used.
                if (getActivity() == null) return;
                String days = AccountUtils.getCheckinDays();
                checkinText.setText(getString(R.string.tool_checkin_info, days));
                // The day count must be a decimal integer string for parseInt.
                int value = Integer.parseInt(days);
                // The share prompt appears on every fifth day count, for example 5, 10 and 15.
                if (value % 5 == 0) {
                    showShareDialog();
                }
            }
        };
        AccountUtils.checkIn(getActivity(), onDone);
    }

    final void showShareDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.checkin_share)
                .setPositiveButton(R.string.checkin_share_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareCheckin();
                    }
                })
                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }

    final void shareCheckin() {
        String url = getString(R.string.url_web_base) + "/ting/statistics?userid={userid}&version={version}&token={token}";
        // The sharing flag is appended after signing, so it is not part of the signed URL.
        url = UrlUtils.signUrl(url);
        url += "&sharing=true";
        BackgroundTasks.request(url, new Callback() {
            // Failures are ignored, so nothing is shown when the request fails.
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response resp) throws IOException {
                String title = String.format(getString(R.string.checkin_share_title), getString(R.string.app_name));
                ShareHelper share = ShareHelper.create(getActivity());
                share.setListener(new SnsPostListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
                    }
                });
                String content;
                // The response body becomes both the link and the content passed to the share
                // helper and the count-based message.
                content = resp.body().string();
                String message = String.format(getString(R.string.checkin_share_content), AccountUtils.getCheckinDays(), getString(R.string.LANGUAGE_CN), content);
                share.share(title, message, message, content, "");
                share.show();
                share.clear();
            }
        });
    }

    private void updateRedPoint(int position, ImageView redPoint) {
        // The store is created on first use here because every row bind passes through this
        // method.
        if (prefs == null) prefs = new LastSeenStore(getActivity());
        if (getItemType(position) == typeAd) {
            int mapPosition = position - groups.get(0).length;
            String url = adModels.get(mapPosition).source_url;
            // Only ad rows can show the dot; it is visible while the store reports this ad's URL
            // as changed against key_activity_url.
            boolean has = prefs.hasChanged("key_activity_url", url);
            if (has) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
        }else{
            redPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Ads missing at creation are retried each time visibility changes, and the rows are
        // rebuilt only once a list is available.
        if (adModels == null) {
            adModels = loadAds();
            if (adModels != null) {
                buildItems();
                adapter.notifyDataSetChanged();
            }
        }
        super.onHiddenChanged(hidden);
    }
}
