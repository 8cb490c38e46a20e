/*
 * Keeps the word library in the item and category tables of the customize database, where each row
 * is keyed by word text and record type. Local saves and removals set dirty on a row.
 * syncWordLibrary then sends the dirty rows together with the last server version, applies what
 * the server returns in one transaction and stores the new version. loadList turns a filtered,
 * sorted query into ordered groups of rows and keeps the result as the current list. History
 * look-ups write history_time without setting dirty.
 */
package com.altatro.dict;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.altatro.dict.util.CustomizeDatabase;
import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.NetworkUtils;
import com.altatro.dict.util.SyncCallback;
import com.altatro.ting.R;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.UrlUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * The word library: saving and loading its lists, and syncing it with the server.
 */
public class DictSyncManager {
    /**
     * Path of the sync endpoint, formatted into a full URL by UrlUtils.
     */
    private static final String SYNC_PATH = "/dict/wordlib/sync";
    /**
     * Key in the "app_setting" preferences holding the version the server returned at the last
     * successful sync.
     */
    private static final String VERSION_KEY = "tool_wordlib_version";
    private static final DictSyncManager instance = new DictSyncManager();
    /**
     * Shared by all callers; each loadList replaces it with a new map.
     */
    private static LinkedHashMap<String, ArrayList<CustomizeListItem>> currentList = new LinkedHashMap<String, ArrayList<CustomizeListItem>>();

    public static DictSyncManager getInstance() {
        return instance;
    }

    /**
     * Every query here goes through the writable database of the customize store.
     */
    private static SQLiteDatabase db() {
        return JniApi.ptr_Customize().getWritableDatabase();
    }

    public static ArrayList<CategoryItem> getCategories() {
        ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
        // Ordered by id, which sets the order of the category names sent in a sync.
        Cursor c = db().rawQuery("SELECT id, name, is_default FROM category ORDER BY id", null);
        while (c.moveToNext()) {
            CategoryItem item = new CategoryItem();
            item.id = c.getLong(0);
            item.name = c.getString(1);
            item.isDefault = c.getInt(2) == 1;
            list.add(item);
        }
        c.close();
        return list;
    }

    /** The list last loaded by loadList, group label to rows. */
    public static LinkedHashMap<String, ArrayList<CustomizeListItem>> getCurrentList() {
        return currentList;
    }

    /**
     * Loads list kind 0 (study list, or one category), 1 (history) or 2 (annotations) whose text
     * holds key, in order 0 (time, grouped by day), 1 (rate, grouped by rate) or 2 (letter, one
     * group), and makes it the current list.
     */
    public static LinkedHashMap<String, ArrayList<CustomizeListItem>> loadList(int kind, int order, long categoryId, String key) {
        // History is dated and sorted by its look-up time; the other lists use the time the entry
        // was added.
        String time = kind == 1 ? "history_time" : "add_time";
        ArrayList<String> args = new ArrayList<String>();
        // Annotations are study entries that have a non-empty note.
        String where = kind == 1 ? "history_time > 0" : kind == 2 ? "in_study = 1 AND note <> ''" : "in_study = 1";
        // Category id -1 means no category filter; the filter applies to kind 0 only.
        if (kind == 0 && categoryId != -1) {
            where += " AND category_id = ?";
            args.add(String.valueOf(categoryId));
        }
        // The key matches anywhere in the text, so "ab" finds "cab"; % and _ in the key act as
        // LIKE wildcards.
        if (!TextUtils.isEmpty(key)) {
            where += " AND word LIKE ?";
            args.add("%" + key + "%");
        }
        // Order 1 breaks ties in rate by newest first, and order 2 sorts without regard to case.
        String sort = order == 2 ? "UPPER(word)" : order == 1 ? "rate DESC, " + time + " DESC" : time + " DESC";
        Cursor c = db().rawQuery("SELECT word, type, note, meta, rate, category_id, " + time + " FROM item WHERE "
                + where + " ORDER BY " + sort, args.toArray(new String[args.size()]));
        Context context = JniApi.appcontext;
        DateFormat dateFormat = DateFormat.getDateInstance();
        LinkedHashMap<String, ArrayList<CustomizeListItem>> list = new LinkedHashMap<String, ArrayList<CustomizeListItem>>();
        while (c.moveToNext()) {
            CustomizeListItem item = readItem(c);
            // Rows arrive sorted, so groups appear in sort order. Order 2 puts every row into a
            // single group; order 0 gives one group per date, formatted in the default locale.
            String group = order == 2 ? context.getString(R.string.cus_list_order_alpha)
                    : order == 1 ? context.getString(R.string.cus_list_rate_group, item.rate)
                    : dateFormat.format(new Date(item.time));
            if (!list.containsKey(group)) list.put(group, new ArrayList<CustomizeListItem>());
            list.get(group).add(item);
        }
        c.close();
        // The new map replaces the one getCurrentList returns.
        currentList = list;
        return list;
    }

    /**
     * The cursor's columns must come in the order word, type, note, meta, rate, category id, time,
     * as both queries select them.
     */
    private static CustomizeListItem readItem(Cursor c) {
        CustomizeListItem item = new CustomizeListItem();
        item.idx.word = c.getString(0);
        item.idx.RecordType = c.getInt(1);
        item.note = c.getString(2);
        item.meta = c.getString(3);
        item.rate = c.getInt(4);
        item.categoryId = c.getLong(5);
        item.time = c.getLong(6);
        return item;
    }

    /**
     * Returns null when no row has this text and type; the time read here is the add time.
     */
    public static CustomizeListItem getCustomizeListItem(String word, int recordType) {
        Cursor c = db().rawQuery("SELECT word, type, note, meta, rate, category_id, add_time FROM item"
                + " WHERE word = ? AND type = ?", new String[] {word, String.valueOf(recordType)});
        try {
            return c.moveToFirst() ? readItem(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Puts an entry into the study list, or updates it. Text saved with a meta (its source) is a
     * sentence; new entries go into the default category.
     */
    public static void saveWord(String content, String explain, String meta) {
        // For example, saving "hello" with meta "p. 4" stores a sentence row; with null or empty
        // meta it stores a word row.
        int type = TextUtils.isEmpty(meta) ? DBIndex.RECORD_WORD : DBIndex.RECORD_SENTENCE;
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("note", explain == null ? "" : explain);
        values.put("meta", meta);
        values.put("in_study", 1);
        values.put("update_time", now);
        values.put("dirty", 1);
        SQLiteDatabase db = db();
        // The look-up and the in_study check both read the same word and type row.
        CustomizeListItem old = getCustomizeListItem(content, type);
        // A new entry, or one taken out of the study list earlier, gets a fresh add time and the
        // default category. An entry still in the list keeps both.
        if (old == null || !isInStudy(content, type)) {
            values.put("add_time", now);
            values.put("category_id", defaultCategory());
        }
        if (old == null) {
            values.put("word", content);
            values.put("type", type);
            db.insert("item", null, values);
        } else {
            // The update keeps the row's other columns, such as rate and history time.
            db.update("item", values, "word = ? AND type = ?", new String[] {content, String.valueOf(type)});
        }
    }

    private static boolean isInStudy(String word, int type) {
        Cursor c = db().rawQuery("SELECT in_study FROM item WHERE word = ? AND type = ?",
                new String[] {word, String.valueOf(type)});
        try {
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    private static long defaultCategory() {
        Cursor c = db().rawQuery("SELECT id FROM category WHERE is_default = 1", null);
        try {
            // When no category is marked default, entries go to category 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Takes every entry with this text out of the study list. */
    public static void deleteWord(String word) {
        ContentValues values = new ContentValues();
        values.put("in_study", 0);
        values.put("update_time", System.currentTimeMillis());
        values.put("dirty", 1);
        // Matches both word and sentence rows with this text; the rows stay, marked out of study
        // and dirty, so the sync sends the removal.
        db().update("item", values, "word = ?", new String[] {word});
    }

    /** Records a look-up in the history. */
    static void addHistory(String word) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("history_time", now);
        // Only the word row (type 0) is stamped; when none exists a bare word row is inserted.
        if (db().update("item", values, "word = ? AND type = ?", new String[] {word, "0"}) == 0) {
            values.put("word", word);
            values.put("type", DBIndex.RECORD_WORD);
            values.put("note", "");
            values.put("add_time", now);
            // History writes never set dirty, so they are not sent by the next sync on their own.
            values.put("dirty", 0);
            db().insert("item", null, values);
        }
    }

    /**
     * Same as syncWordLibrary.
     */
    public void syncWordLib(SyncCallback callback) {
        syncWordLibrary(callback);
    }

    /**
     * Sends the entries the server has not seen and takes in what changed there since the last
     * sync. Needs a signed-in user; the callback hears 0 or the string resource of the message, on
     * the main thread.
     */
    public void syncWordLibrary(final SyncCallback callback) {
        // The two early answers are given synchronously on the calling thread; only the later
        // answer is posted to the main thread.
        if (!AccountUtils.isLoggedIn()) {
            callback.onResult(R.string.toast_sync_lib_not_login);
            return;
        }
        if (!NetworkUtils.isConnected(JniApi.appcontext)) {
            callback.onResult(R.string.toast_sync_lib_network);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // The network call and database writes run on a new plain thread.
        new Thread(new Runnable() {
            public void run() {
                int status;
                try {
                    // Any exception, from the network, the JSON or the database, ends as the
                    // failed message.
                    sync();
                    status = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = R.string.toast_sync_lib_failed;
                }
                final int result = status;
                main.post(new Runnable() {
                    public void run() {
                        if (result == 0) {
                            // On success a local broadcast "com.altatro.sync_complete" goes out
                            // before the callback is heard.
                            LocalBroadcastManager.getInstance(JniApi.appcontext)
                                    .sendBroadcast(new Intent("com.altatro.sync_complete"));
                        }
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the user id, the stored version, every category name and the dirty rows as JSON; a
     * non-success status throws before anything local changes.
     */
    private void sync() throws Exception {
        ObjectMapper json = BackgroundTasks.getInstance().objectMapper;
        SharedPreferences settings = JniApi.appcontext.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        SQLiteDatabase db = db();
        ObjectNode body = json.createObjectNode();
        body.put("user_id", JniApi.getAppSetting("tool_auth_UserId"));
        // Version 0 is sent when no sync has succeeded yet.
        body.put("version", settings.getLong(VERSION_KEY, 0));
        ArrayNode categories = body.putArray("categories");
        for (CategoryItem category : getCategories()) categories.add(category.name);
        ArrayNode items = body.putArray("items");
        // The LEFT JOIN keeps rows whose category is missing; these are sent with an empty
        // category name.
        Cursor c = db.rawQuery("SELECT i.word, i.type, i.note, i.meta, i.rate, i.in_study, i.add_time, i.update_time,"
                + " c.name FROM item i LEFT JOIN category c ON c.id = i.category_id WHERE i.dirty = 1", null);
        while (c.moveToNext()) {
            ObjectNode item = items.addObject();
            item.put("word", c.getString(0));
            item.put("type", c.getInt(1));
            item.put("note", c.getString(2));
            item.put("meta", c.getString(3));
            item.put("rate", c.getInt(4));
            item.put("in_study", c.getInt(5) == 1);
            item.put("add_time", c.getLong(6));
            item.put("update_time", c.getLong(7));
            item.put("category", c.isNull(8) ? "" : c.getString(8));
        }
        c.close();
        Request request = new Request.Builder().url(UrlUtils.format(SYNC_PATH))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.writeValueAsString(body)))
                .build();
        Response response = BackgroundTasks.getInstance().client.newCall(request).execute();
        // Throwing here leaves the dirty flags and the stored version as they were, so the same
        // rows are sent again next time.
        if (!response.isSuccessful()) throw new java.io.IOException("sync answered " + response.code());
        JsonNode answer = json.readTree(response.body().string());

        // Clearing dirty and applying the server's rows happen in one transaction, so a failure in
        // between rolls back both.
        db.beginTransaction();
        try {
            ContentValues clean = new ContentValues();
            clean.put("dirty", 0);
            // Every dirty row is taken as sent; the server's rows below then overwrite any
            // matching word and type.
            db.update("item", clean, "dirty = 1", null);
            // Categories the server names are created locally when missing.
            for (JsonNode name : answer.path("categories")) categoryId(db, name.asText());
            for (JsonNode item : answer.path("items")) {
                ContentValues values = new ContentValues();
                values.put("note", item.path("note").asText());
                // A JSON null meta stays SQL NULL rather than becoming the text "null".
                values.put("meta", item.path("meta").isNull() ? null : item.path("meta").asText());
                values.put("rate", item.path("rate").asInt());
                values.put("in_study", item.path("in_study").asBoolean() ? 1 : 0);
                values.put("add_time", item.path("add_time").asLong());
                values.put("update_time", item.path("update_time").asLong());
                // An empty or missing category name maps to category 0.
                values.put("category_id", categoryId(db, item.path("category").asText()));
                values.put("dirty", 0);
                String[] key = {item.path("word").asText(), String.valueOf(item.path("type").asInt())};
                // An update first, then an insert when no row matched, keyed on word and type.
                if (db.update("item", values, "word = ? AND type = ?", key) == 0) {
                    values.put("word", key[0]);
                    values.put("type", item.path("type").asInt());
                    db.insert("item", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The version is stored only after the transaction commits, with a synchronous commit.
        settings.edit().putLong(VERSION_KEY, answer.path("version").asLong()).commit();
    }

    /** The id of the category with this name, made when missing; 0 for no name. */
    private static long categoryId(SQLiteDatabase db, String name) {
        // Returns 0 for an empty or null name, without touching the table.
        if (TextUtils.isEmpty(name)) return 0;
        Cursor c = db.rawQuery("SELECT id FROM category WHERE name = ?", new String[] {name});
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Returns the row id of the new category; SQLiteDatabase.insert gives -1 when the insert
        // fails.
        return db.insert("category", null, values);
    }

    /** A new login: the word library is synced with that account's in the background. */
    public void refresh() {
        // Failures are only logged; status 0 means the sync succeeded.
        syncWordLibrary(new SyncCallback() {
            public void onResult(Integer status) {
                if (status != 0) android.util.Log.w("DictSyncManager", "word library not refreshed: " + status);
            }
        });
    }
}
