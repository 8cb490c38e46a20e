package com.altatro.ting.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingBaseModel;
import com.altatro.ting.io.model.TingCategoryModel;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingTagModel;
import com.altatro.ting.ui.ArticleListActivity;
import com.altatro.ting.ui.NetworkErrorActivity;
import com.altatro.ting.ui.PurchaseActivity;
import com.altatro.ting.ui.TingReaderActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the app's screens and answers questions about the display.
 */
public class Navigator {
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static void showNetworkError(Activity activity) {
        activity.startActivity(new Intent(activity, NetworkErrorActivity.class));
    }

    /** A hot word was picked: the keyboard makes way for the results. */
    public static void onGridItemClicked(Activity activity, GridView grid) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(grid.getWindowToken(), 0);
    }

    public static String formatTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /** A channel's article list. */
    public static void openChannel(Activity activity, TingChannelModel channel) {
        openArticleList(activity, channel);
    }

    /** The articles of a tag's channels, listed like a channel's. */
    public static void openTag(Activity activity, TingTagModel tag) {
        openArticleList(activity, tag);
    }

    /** The articles of a category's channels, listed like a channel's. */
    public static void openCategory(Activity activity, TingCategoryModel category) {
        openArticleList(activity, category);
    }

    private static void openArticleList(Activity activity, TingBaseModel source) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        intent.putExtra("channelId", source.uuid);
        intent.putExtra("childCount", source.child_count);
        intent.putExtra("title", source.title);
        activity.startActivity(intent);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A dialog with the message whose positive button opens the VIP screen. */
    public static void showVipAlert(final Activity activity, int messageRes) {
        new AlertDialog.Builder(activity).setTitle(R.string.purchase_vip_activity).setMessage(messageRes)
                .setPositiveButton(R.string.purchase_vip_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, PurchaseActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // The reader, which plays the article

    public static void openArticle(Activity activity, TingArticleModel article) {
        openArticle(activity, article.uuid, article.parent_uuid, null, article.isVideo());
    }

    /**
     * Opens the reader on an article and plays it, from the sentence time atTime ("mm:ss.xx")
     * when one is given. The channel comes with the article itself, so channelId is only the one
     * the caller knows it by.
     */
    public static void openArticle(Activity activity, String articleId, String channelId, String atTime, boolean isVideo) {
        Intent intent = new Intent(activity, TingReaderActivity.class)
                .putExtra("articleId", articleId)
                .putExtra("atTime", atTime)
                .putExtra("isVideo", isVideo);
        activity.startActivity(intent);
    }

    public static void setSoftKeyboardVisible(Activity activity, View view, boolean visible) {
        if (activity == null || view == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) manager.showSoftInput(view, 0);
        else manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Set where the reader can show the text beside the video; it offers the split-screen row. */
    public static boolean splitScreenAvailable;

    /** The setting that holds the reader's theme, an index into the array reader_setting_theme. */
    public static String getThemeKey(Context context) {
        return "key_reader_theme";
    }

    public static int getThemeIndex(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt(getThemeKey(context), 0);
    }

    /** The window's brightness, 0-255. */
    public static void setScreenBrightness(Activity activity, int brightness) {
        android.view.WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(params);
    }

    /** The system's screen brightness, 0-255 (127 when it can't be read). */
    public static int getScreenBrightness(Activity activity) {
        return android.provider.Settings.System.getInt(activity.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 127);
    }

    /** Portrait only, unless landscape is allowed (setting "KEY_SUPPORT_ORIENTATION_LANDSCAPE"). */
    public static void applyOrientation(Activity activity) {
        boolean landscape = android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("KEY_SUPPORT_ORIENTATION_LANDSCAPE", true);
        activity.setRequestedOrientation(landscape ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
