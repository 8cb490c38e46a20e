/*
 * Shared base for list items such as articles, channels, radio, ads, videos, categories and tags.
 * It holds the common fields and the integer codes for purchase type and state, item type, item
 * action and offline cache state. Subclasses call writeContentValues to fill a database row and
 * readFromCursor to fill the fields back from a cursor in the matching column order. Dates are
 * stored as epoch milliseconds, and booleans are read back as ints above 0. downloadCount and
 * needPurchase derive a display count and a purchase check from these fields.
 */
package com.altatro.ting.io.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;
import com.altatro.ting.util.AccountUtils;

import java.util.Date;

public abstract class TingBaseModel {

    /**
     * Codes for purchase_type; needPurchase compares against PURCHASE_TYPE_VIP.
     */
    public static final int PURCHASE_TYPE_FREE = 0;
    public static final int PURCHASE_TYPE_VIP = 1;

    public static final int STATE_NOT_PURCHASED = 0;
    public static final int STATE_PURCHASED = 1;

    /**
     * Codes for item_type; downloadCount and the TingArticleModel checks compare against them.
     */
    public static final int ITEM_TYPE_DEFAULT = 0;
    public static final int ITEM_TYPE_CHANNEL = 1;
    public static final int ITEM_TYPE_RADIO = 2;
    public static final int ITEM_TYPE_AD = 3;
    public static final int ITEM_TYPE_VIDEO = 4;
    public static final int ITEM_TYPE_CATEGORY = 5;
    public static final int ITEM_TYPE_TAG = 6;

    public static final int ITEM_ACTION_OPEN_ARTICLE = 0;
    public static final int ITEM_ACTION_OPEN_CHANNEL = 1;
    public static final int ITEM_ACTION_OPEN_CATEGORY = 2;
    public static final int ITEM_ACTION_OPEN_TAG = 3;
    public static final int ITEM_ACTION_OPEN_WEB_URL = 4;
    public static final int ITEM_ACTION_OPEN_INTERNAL_URL = 5;
    public static final int ITEM_ACTION_OPEN_HISTORY = 6;

    /**
     * Codes for the offline_cache field of TingArticleModel.
     */
    public static final int OFFLINE_CACHE_UNAVAILABLE = 0;
    public static final int OFFLINE_CACHE_PENDING = 1;
    public static final int OFFLINE_CACHE_COMPLETE = 2;
    public static final int OFFLINE_CACHE_PAUSED = 3;

    /**
     * Column positions used by readFromCursor. Position 0 is never read, and positions 21 to 24
     * hold the big-picture flag and the three author columns.
     */
    public static final int PROJECTION_INDEX_TING_UUID = 1;
    public static final int PROJECTION_INDEX_TING_PARENT_UUID = 2;
    public static final int PROJECTION_INDEX_TING_TITLE = 3;
    public static final int PROJECTION_INDEX_TING_SPECIAL_TITLE = 4;
    public static final int PROJECTION_INDEX_TING_EXCERPT = 5;
    public static final int PROJECTION_INDEX_TING_CREATE_TIME = 6;
    public static final int PROJECTION_INDEX_TING_UPDATE_TIME = 7;
    public static final int PROJECTION_INDEX_TING_HAS_IMAGE = 8;
    public static final int PROJECTION_INDEX_TING_URL_THUMBNAIL = 9;
    public static final int PROJECTION_INDEX_TING_URL_ORIGIN = 10;
    public static final int PROJECTION_INDEX_TING_LANGUAGE = 11;
    public static final int PROJECTION_INDEX_TING_SOURCE_URL = 12;
    public static final int PROJECTION_INDEX_TING_CHILD_COUNT = 13;
    public static final int PROJECTION_INDEX_TING_PURCHASE_TYPE = 14;
    public static final int PROJECTION_INDEX_TING_PURCHASE_STATUS = 15;
    public static final int PROJECTION_INDEX_TING_META = 16;
    public static final int PROJECTION_INDEX_TING_ITEM_TYPE = 17;
    public static final int PROJECTION_INDEX_TING_ITEM_ACTION = 18;
    public static final int PROJECTION_INDEX_TING_ACTION_DATA = 19;
    public static final int PROJECTION_INDEX_TING_DOWNLOAD_COUNT = 20;
    public static final int PROJECTION_INDEX_TING_BIG_PIC = 21;
    public static final int PROJECTION_INDEX_TING_CHANNEL_AUTHOR_ID = 22;
    public static final int PROJECTION_INDEX_TING_CHANNEL_AUTHOR_NAME = 23;
    public static final int PROJECTION_INDEX_TING_CHANNEL_AUTHOR_AVATAR = 24;

    public String uuid;
    public String parent_uuid;
    public String title;
    public String specialtitle;
    public String excerpt;
    public Date create_time;
    public Date update_time;
    public boolean has_image;
    public String image_url_thumbnail;
    public String image_url_origin;
    public String language;
    public String source_url;
    public int child_count;
    public int purchase_type;
    public int user_purchase_status;
    public String meta;
    public int item_type;
    public int item_action;
    public String action_data;
    public int download_count;
    public boolean display_big_pic;

    /**
     * Written only when non-null, and rebuilt on read only when the author id column is non-empty,
     * so it can stay null.
     */
    public AuthorInfo author_info;

    /**
     * Ads show the native_ad_tx string. Counts of 100000 or more are shown in units of ten
     * thousand, rounded, plus the download_count suffix: 125000 becomes 12.5, which rounds to 13,
     * so 13 plus the suffix. Smaller counts print as they are, so 99999 stays 99999.
     */
    public String downloadCount() {
        return item_type == ITEM_TYPE_AD ?
                JniApi.appcontext.getString(R.string.native_ad_tx) :
                (download_count >= 100000 ?
                        (Math.round(download_count / 10000f) + JniApi.appcontext.getString(R.string.download_count)) :
                        (String.valueOf(download_count)));
    }

    /**
     * True only for a VIP item not yet bought by a user who is not VIP. purchase_type 1,
     * user_purchase_status 0 and no VIP account give true; a free item is never flagged.
     */
    public boolean needPurchase() {
        return (purchase_type == PURCHASE_TYPE_VIP && user_purchase_status == STATE_NOT_PURCHASED) && (!AccountUtils.isVip());
    }

    /**
     * create_time and update_time must be set, since getTime on null throws NullPointerException.
     * TingArticleModel calls this before adding its own columns.
     */
    protected void writeContentValues(ContentValues values) {
        values.put("uuid", uuid);
        values.put("parent_uuid", parent_uuid);
        byte[] titleData;
        // title is stored as the bytes from JniApi.textToBytes. A null result leaves the title column
        // out.
        titleData = JniApi.textToBytes(title);
        if(null != titleData){
            values.put("title", titleData);
        }
        values.put("specialtitle", specialtitle);
        values.put("excerpt", excerpt);
        values.put("create_time", create_time.getTime());
        values.put("update_time", update_time.getTime());
        values.put("has_image", has_image);
        values.put("image_url_thumbnail", image_url_thumbnail);
        values.put("image_url_origin", image_url_origin);
        values.put("language", language);
        values.put("source_url", source_url);
        values.put("child_count", child_count);
        values.put("purchase_type", purchase_type);
        values.put("user_purchase_status", user_purchase_status);
        values.put("meta", meta);
        values.put("item_type", item_type);
        values.put("item_action", item_action);
        values.put("action_data", action_data);
        values.put("download_count", download_count);
        values.put("display_big_pic", display_big_pic);
        // With no author_info, the three author keys are left out rather than set to null.
        if (null != author_info) {
            values.put("author_id", author_info.user_id);
            values.put("author_name", author_info.nick_name);
            values.put("author_avatar", author_info.avatar_url);
        }
    }

    /**
     * Positions 1 to 20 follow the PROJECTION order in TingArticleModel, and title is decoded with
     * JniApi.bytesToText.
     */
    protected void readFromCursor(Cursor cursor) {
        uuid = cursor.getString(PROJECTION_INDEX_TING_UUID);
        parent_uuid = cursor.getString(PROJECTION_INDEX_TING_PARENT_UUID);
        title = JniApi.bytesToText(cursor.getBlob(PROJECTION_INDEX_TING_TITLE));
        specialtitle = cursor.getString(PROJECTION_INDEX_TING_SPECIAL_TITLE);
        excerpt = cursor.getString(PROJECTION_INDEX_TING_EXCERPT);
        create_time = new Date(cursor.getLong(PROJECTION_INDEX_TING_CREATE_TIME));
        update_time = new Date(cursor.getLong(PROJECTION_INDEX_TING_UPDATE_TIME));
        has_image = cursor.getInt(PROJECTION_INDEX_TING_HAS_IMAGE) > 0;
        image_url_thumbnail = cursor.getString(PROJECTION_INDEX_TING_URL_THUMBNAIL);
        image_url_origin = cursor.getString(PROJECTION_INDEX_TING_URL_ORIGIN);
        language = cursor.getString(PROJECTION_INDEX_TING_LANGUAGE);
        source_url = cursor.getString(PROJECTION_INDEX_TING_SOURCE_URL);
        child_count = cursor.getInt(PROJECTION_INDEX_TING_CHILD_COUNT);
        // These two reads use the literal positions 14 and 15, equal to
        // PROJECTION_INDEX_TING_PURCHASE_TYPE and _STATUS, so changing those constants does not
        // move them.
        purchase_type = cursor.getInt(14);
        user_purchase_status = cursor.getInt(15);
        meta = cursor.getString(PROJECTION_INDEX_TING_META);
        item_type = cursor.getInt(PROJECTION_INDEX_TING_ITEM_TYPE);
        item_action = cursor.getInt(PROJECTION_INDEX_TING_ITEM_ACTION);
        action_data = cursor.getString(PROJECTION_INDEX_TING_ACTION_DATA);
        download_count = cursor.getInt(PROJECTION_INDEX_TING_DOWNLOAD_COUNT);
        display_big_pic = cursor.getInt(PROJECTION_INDEX_TING_BIG_PIC) > 0;

        String channel_author_id = cursor.getString(PROJECTION_INDEX_TING_CHANNEL_AUTHOR_ID);
        // An empty or null author id leaves author_info unchanged, which is null on a freshly
        // built object.
        if(!TextUtils.isEmpty(channel_author_id)) {
            author_info = new AuthorInfo();
            author_info.user_id = channel_author_id;
            author_info.nick_name = cursor.getString(PROJECTION_INDEX_TING_CHANNEL_AUTHOR_NAME);
            author_info.avatar_url = cursor.getString(PROJECTION_INDEX_TING_CHANNEL_AUTHOR_AVATAR);
        }
    }
}
