/*
 * Serves the app's local SQLite database ting.db through the ContentProvider interface. The first
 * URI path segment is used directly as the table name, so CHANNELS and ARTICLES map to the channel
 * and article tables. Each write notifies observers of its URI, and query registers its cursor on
 * that same URI, so open cursors learn of changes to their table.
 */
package com.altatro.ting.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The local content store: channels and articles as TingBaseModel.writeContentValues and
 * TingArticleModel.PROJECTION describe them, one table each (content://AUTHORITY/channel and
 * /article).
 */
public class TingProvider extends ContentProvider {
    public static final String AUTHORITY = "com.altatro.ting.provider";
    public static final Uri CHANNELS = Uri.parse("content://" + AUTHORITY + "/channel");
    public static final Uri ARTICLES = Uri.parse("content://" + AUTHORITY + "/article");

    /**
     * Columns both tables share; uuid is UNIQUE, so inserting a second row with the same uuid
     * fails.
     */
    private static final String BASE_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE,"
            + " parent_uuid TEXT, title BLOB, specialtitle TEXT, excerpt TEXT, create_time INTEGER,"
            + " update_time INTEGER, has_image INTEGER, image_url_thumbnail TEXT, image_url_origin TEXT,"
            + " language TEXT, source_url TEXT, child_count INTEGER, purchase_type INTEGER,"
            + " user_purchase_status INTEGER, meta TEXT, item_type INTEGER, item_action INTEGER,"
            + " action_data TEXT, download_count INTEGER";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database file opens lazily on the first getReadableDatabase or getWritableDatabase
        // call, not here; the schema is version 1.
        helper = new SQLiteOpenHelper(getContext(), "ting.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channel (" + BASE_COLUMNS + ", display_big_pic INTEGER,"
                        + " author_id TEXT, author_name TEXT, author_avatar TEXT, subscribed INTEGER)");
                db.execSQL("CREATE TABLE article (" + BASE_COLUMNS + ", open_count INTEGER DEFAULT 0,"
                        + " offline_cache INTEGER DEFAULT 0, offline_cache_retry INTEGER DEFAULT 0,"
                        + " offline_cache_time INTEGER DEFAULT 0, has_translation INTEGER, translation BLOB,"
                        + " translation_update_time INTEGER DEFAULT 0, duration INTEGER, liked INTEGER,"
                        + " last_open_time INTEGER DEFAULT 0, last_play_position INTEGER DEFAULT 0,"
                        + " sort_time INTEGER, display_big_pic INTEGER, author_id TEXT, author_name TEXT,"
                        + " author_avatar TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops both tables with all their rows and recreates them
                // empty.
                db.execSQL("DROP TABLE IF EXISTS channel");
                db.execSQL("DROP TABLE IF EXISTS article");
                onCreate(db);
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI so the notifyChange calls in insert, update and delete reach
        // its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when no row was inserted; that value
        // is appended to the URI unchanged.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Notifies observers even when count is 0.
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // E.g. CHANNELS gives vnd.android.cursor.dir/vnd.com.altatro.ting.provider.channel; a URI
        // with an id appended gets the same directory type.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }
}
