/*
 * Holds one ad entry's text fields and builds its link: getUrl returns an empty string for a null
 * or empty source_url, otherwise the UrlUtils.format result.
 */
package com.altatro.ting.io.model;

import android.text.TextUtils;

import com.altatro.ting.util.UrlUtils;

public class AdResponseModel {
    public String type;
    public String source_url;
    public String item_action;
    public String title;
    public String excerpt;
    public String position;

    public static String getUrl(AdResponseModel ad) {
        String link = ad.source_url;
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        return UrlUtils.format(link);
    }
}
