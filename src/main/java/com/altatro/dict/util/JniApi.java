package com.altatro.dict.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.altatro.dict.DictConfig;
import com.altatro.dict.CategoryItem;
import com.altatro.dict.CustomizeListItem;
import com.altatro.dict.DBIndex;
import com.altatro.dict.LocalStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The dictionary library's entry point.
 */
public class JniApi {
    public static Context appcontext;

    /** Keeps the application context and checks that the storage root can be written. */
    public static void init(Context context) {
        appcontext = context.getApplicationContext();
        // The primary volume's root, which the local storage settings list as the phone's storage
        File root = Environment.getExternalStorageDirectory();
        LocalStorage.MAIN_PATH_SUCCESS = (root.isDirectory() || root.mkdirs()) && root.canWrite();
        DictConfig.storagePath = root.getAbsolutePath();
        // The volume chosen in the local storage settings
        String extra = getAppSetting("extra_storage_path");
        DictConfig.extraStoragePath = extra.length() == 0 ? null : extra;
    }

    /** Text as the bytes a content column stores; null stays null. */
    public static byte[] textToBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /** The text of a content column's bytes; null stays null. */
    public static String bytesToText(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** A stored app setting, or "" when it was never set. */
    public static String getAppSetting(String key) {
        return appcontext.getSharedPreferences("app_setting", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setAppSetting(String key, String value) {
        appcontext.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** A sign-in platform's app key for a language edition: the app setting "api_key_LANG_PLATFORM". */
    public static String getApiKey(String language, String platform) {
        return getAppSetting("api_key_" + language + "_" + platform);
    }

    /** A sign-in platform's app secret: the app setting "api_secret_LANG_PLATFORM". */
    public static String getApiSecret(String language, String platform) {
        return getAppSetting("api_secret_" + language + "_" + platform);
    }

    private static CustomizeDatabase customize;
    private static Context customizeContext;

    /** The word-library store of the current app context, opened on first use. */
    public static synchronized CustomizeDatabase ptr_Customize() {
        if (customize == null || customizeContext != appcontext) {
            if (customize != null) customize.close();
            customize = new CustomizeDatabase(appcontext);
            customizeContext = appcontext;
        }
        return customize;
    }

    /** Study-list entries in a category, or in the whole study list for id -1. */
    public static int getStudyListItemCount(CustomizeDatabase ptr, long categoryId) {
        return count(ptr, categoryId == -1 ? "in_study = 1" : "in_study = 1 AND category_id = ?",
                categoryId == -1 ? new String[0] : new String[] {String.valueOf(categoryId)});
    }

    public static int getHistoryCount(CustomizeDatabase ptr) {
        return count(ptr, "history_time > 0", new String[0]);
    }

    public static int getAnnoListCount(CustomizeDatabase ptr) {
        return count(ptr, "in_study = 1 AND note <> ''", new String[0]);
    }

    private static int count(CustomizeDatabase ptr, String where, String[] args) {
        Cursor c = ptr.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM item WHERE " + where, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Removes the entry at group/child of a loaded list from list type 0 (study list), 1 (history)
     * or 2 (annotations: the note is dropped).
     */
    public static void eraseItemInList(CustomizeDatabase ptr, LinkedHashMap<String, ArrayList<CustomizeListItem>> list,
            int group, int child, int listType) {
        CustomizeListItem item = new ArrayList<ArrayList<CustomizeListItem>>(list.values()).get(group).get(child);
        ContentValues values = new ContentValues();
        if (listType == 1) {
            values.put("history_time", 0);
        } else {
            if (listType == 2) values.put("note", "");
            else values.put("in_study", 0);
            values.put("update_time", System.currentTimeMillis());
            values.put("dirty", 1);
        }
        updateItem(ptr, item.idx, values);
    }

    public static void eraseStudyRate(CustomizeDatabase ptr, DBIndex idx) {
        ContentValues values = new ContentValues();
        values.put("rate", 0);
        values.put("update_time", System.currentTimeMillis());
        values.put("dirty", 1);
        updateItem(ptr, idx, values);
    }

    static void updateItem(CustomizeDatabase ptr, DBIndex idx, ContentValues values) {
        ptr.getWritableDatabase().update("item", values, "word = ? AND type = ?",
                new String[] {idx.word, String.valueOf(idx.RecordType)});
    }

    /** Adds a new category (id 0, which then gets its id) or renames an existing one. */
    public static void addStudyCategoryItem(CustomizeDatabase ptr, CategoryItem item) {
        ContentValues values = new ContentValues();
        values.put("name", item.name);
        if (item.id == 0) {
            item.id = ptr.getWritableDatabase().insert("category", null, values);
        } else {
            ptr.getWritableDatabase().update("category", values, "id = ?", new String[] {String.valueOf(item.id)});
        }
    }

    /** Deletes a category; its entries stay in the study list without a category. */
    public static boolean removeStudyCategoryItem(CustomizeDatabase ptr, long id) {
        SQLiteDatabase db = ptr.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("category_id", 0);
        values.put("dirty", 1);
        db.update("item", values, "category_id = ?", new String[] {String.valueOf(id)});
        return db.delete("category", "id = ?", new String[] {String.valueOf(id)}) == 1;
    }

    /** Makes the category the one new entries go into. */
    public static void makeStudyCategoryItemDefault(CustomizeDatabase ptr, long id) {
        ContentValues values = new ContentValues();
        values.put("is_default", 0);
        ptr.getWritableDatabase().update("category", values, null, null);
        values.put("is_default", 1);
        ptr.getWritableDatabase().update("category", values, "id = ?", new String[] {String.valueOf(id)});
    }

    /** Signing out: the signed-in user's word library leaves the device. */
    public static void resetDatabaseForLogout(CustomizeDatabase ptr) {
        SQLiteDatabase db = ptr.getWritableDatabase();
        db.delete("item", null, null);
        db.delete("category", null, null);
        resetDatabaseSyncRecord(ptr);
    }

    /** Forgets what the server has seen, so the next sync sends the whole library. */
    public static void resetDatabaseSyncRecord(CustomizeDatabase ptr) {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        ptr.getWritableDatabase().update("item", values, null, null);
        appcontext.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit()
                .remove("tool_wordlib_version").commit();
    }
}
