package com.altatro.ting.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.altatro.ting.R;
import com.altatro.ting.ui.PurchaseActivity;

/**
 * Screen helpers shared by the app's activities and fragments.
 */
public class Navigator {
    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    // issue 13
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
}
