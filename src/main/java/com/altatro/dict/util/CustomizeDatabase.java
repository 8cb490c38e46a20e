package com.altatro.dict.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The word library on SQLite: study categories, and one row per word or sentence. A row is in the
 * study list while in_study is 1, in the history while history_time is set, and an annotation
 * while it is in the study list with a note. dirty marks rows the server has not seen yet.
 */
public class CustomizeDatabase extends SQLiteOpenHelper {
    CustomizeDatabase(Context context) {
        super(context, "customize.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " is_default INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT NOT NULL,"
                + " type INTEGER NOT NULL, note TEXT, meta TEXT, rate INTEGER NOT NULL DEFAULT 0,"
                + " category_id INTEGER NOT NULL DEFAULT 0, in_study INTEGER NOT NULL DEFAULT 0,"
                + " add_time INTEGER NOT NULL DEFAULT 0, history_time INTEGER NOT NULL DEFAULT 0,"
                + " update_time INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 1,"
                + " UNIQUE (word, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
