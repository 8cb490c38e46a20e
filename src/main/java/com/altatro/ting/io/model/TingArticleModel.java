/*
 * Article row model that adds per-article state to TingBaseModel, such as open count, offline
 * cache status, translation, duration, like flag, last play position and sort time, and maps it to
 * and from the local database. writeContentValues puts these columns after the base ones. The
 * Cursor constructor reads the base columns through readFromCursor, then the article columns by
 * the index constants here. The content fields html, timestamps, sentences, translation_lines,
 * wordhints and note are read or written by neither method, and getTranslation needs
 * translation_lines filled before it is called.
 */
package com.altatro.ting.io.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.altatro.dict.util.JniApi;

import java.util.Date;
import java.util.List;

public class TingArticleModel extends TingBaseModel {

    /**
     * The index constants below and in TingBaseModel are positions in this array, so reordering or
     * inserting a column shifts them; for example, open_count sits at 21.
     */
    public static final String[] PROJECTION = new String[] {
        "_id",
        "uuid",
        "parent_uuid",
        "title",
        "specialtitle",
        "excerpt",
        "create_time",
        "update_time",
        "has_image",
        "image_url_thumbnail",
        "image_url_origin",
        "language",
        "source_url",
        "child_count",
        "purchase_type",
        "user_purchase_status",
        "meta",
        "item_type",
        "item_action",
        "action_data",
        "download_count",
        "open_count",
        "offline_cache",
        "offline_cache_retry",
        "offline_cache_time",
        "has_translation",
        "translation",
        "translation_update_time",
        "duration",
        "liked",
        "last_open_time",
        "last_play_position",
        "sort_time",
    };
    public static final int PROJECTION_INDEX_ARTICLE_OPEN_COUNT = 21;
    public static final int PROJECTION_INDEX_ARTICLE_OFFLINE_CACHE = 22;
    public static final int PROJECTION_INDEX_ARTICLE_OFFLINE_CACHE_RETRY = 23;
    public static final int PROJECTION_INDEX_ARTICLE_OFFLINE_CACHE_TIME = 24;
    public static final int PROJECTION_INDEX_ARTICLE_HAS_TRANSLATION = 25;
    public static final int PROJECTION_INDEX_ARTICLE_TRANSLATION = 26;
    public static final int PROJECTION_INDEX_ARTICLE_TRANSLATION_UPDATE_TIME = 27;
    public static final int PROJECTION_INDEX_ARTICLE_DURATION = 28;
    public static final int PROJECTION_INDEX_ARTICLE_LIKED = 29;
    public static final int PROJECTION_INDEX_ARTICLE_LAST_OPEN_TIME = 30;
    public static final int PROJECTION_INDEX_ARTICLE_LAST_PLAY_POSITION = 31;
    public static final int PROJECTION_INDEX_ARTICLE_SORT_TIME  = 32;

    public String html;
    public String[] timestamps;
    public List<String> translation_lines;
    public List<String> sentences;
    public List<Integer> timestamps_millisecond;

    @LocalVarable
    public long last_open_time;
    @LocalVarable
    public int open_count;
    @LocalVarable
    public int offline_cache;
    @LocalVarable
    public int offline_cache_retry;
    @LocalVarable
    public long offline_cache_time;
    public boolean has_translation;
    public String translation;
    @LocalVarable
    public long translation_update_time;
    public int duration;
    public boolean liked;
    @LocalVarable
    public int last_play_position;

    public Date sort_time;
    public WordHintModel[] wordhints;
    @LocalVarable
    public TingNoteModel note;

    public TingArticleModel() {
    }

    @Override
    public void writeContentValues(ContentValues values) {
        super.writeContentValues(values);
        values.put("open_count", open_count);
        values.put("offline_cache", offline_cache);
        values.put("offline_cache_retry", offline_cache_retry);
        values.put("offline_cache_time", offline_cache_time);
        // Booleans are stored through put(String, Boolean) and read back as an int greater than 0.
        values.put("has_translation", has_translation);
        values.put("duration", duration);
        values.put("liked", liked);
        values.put("last_open_time", last_open_time);
        values.put("last_play_position", last_play_position);
        // An empty or null translation is left out of the values entirely. Otherwise it is stored
        // as the bytes from JniApi.textToBytes and read back with JniApi.bytesToText.
        if(!TextUtils.isEmpty(translation)) {
            values.put("translation", JniApi.textToBytes(translation));
        }
        // Stored as epoch milliseconds; a null sort_time leaves the column out.
        if(null != sort_time) {
            values.put("sort_time", sort_time.getTime());
        }
    }

    public TingArticleModel(Cursor cursor) {
        super.readFromCursor(cursor);
        last_open_time = cursor.getLong(PROJECTION_INDEX_ARTICLE_LAST_OPEN_TIME);
        open_count = cursor.getInt(PROJECTION_INDEX_ARTICLE_OPEN_COUNT);
        offline_cache = cursor.getInt(PROJECTION_INDEX_ARTICLE_OFFLINE_CACHE);
        offline_cache_retry = cursor.getInt(PROJECTION_INDEX_ARTICLE_OFFLINE_CACHE_RETRY);
        offline_cache_time = cursor.getLong(PROJECTION_INDEX_ARTICLE_OFFLINE_CACHE_TIME);
        has_translation = cursor.getInt(PROJECTION_INDEX_ARTICLE_HAS_TRANSLATION) > 0;
        translation = JniApi.bytesToText(cursor.getBlob(PROJECTION_INDEX_ARTICLE_TRANSLATION));
        translation_update_time = cursor.getLong(PROJECTION_INDEX_ARTICLE_TRANSLATION_UPDATE_TIME);
        duration = cursor.getInt(PROJECTION_INDEX_ARTICLE_DURATION);
        liked = cursor.getInt(PROJECTION_INDEX_ARTICLE_LIKED) > 0;
        last_play_position = cursor.getInt(PROJECTION_INDEX_ARTICLE_LAST_PLAY_POSITION);
        sort_time = new Date(cursor.getLong(PROJECTION_INDEX_ARTICLE_SORT_TIME));
    }

    /**
     * Returns the line at index, skipping forward past lines that equal exactly one space to the
     * first other line; if every remaining line is one space, the last of them is returned. With
     * lines a, space, space, b, index 1 gives b. An index at or past the size gives an empty
     * string, and a negative index makes get throw.
     */
    public String getTranslation(int index) {
        String ret = "";
        if (index < translation_lines.size()) {
            for(int i = index; i < translation_lines.size(); i++){
                ret = translation_lines.get(i);
                if(!ret.equals(" ")){
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Only OFFLINE_CACHE_COMPLETE counts; pending and paused do not.
     */
    public boolean isCached() {
        return offline_cache == OFFLINE_CACHE_COMPLETE;
    }

    public boolean isRadio() {
        return item_type == ITEM_TYPE_RADIO;
    }

    public boolean isVideo() {
        return item_type == ITEM_TYPE_VIDEO;
    }
    /**
     * Only default and video items can be cached; radio, channel and other types cannot.
     */
    public boolean isCacheable() {
        return item_type == ITEM_TYPE_VIDEO || item_type == ITEM_TYPE_DEFAULT;
    }

    /**
     * Any recorded open marks the article as read.
     */
    public boolean isRead() {
        return open_count > 0;
    }
}
