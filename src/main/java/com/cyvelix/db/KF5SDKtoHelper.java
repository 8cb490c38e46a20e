/*
 * Keeps a small SQLite table keyed by ticket id. updateDataByID writes a Message's update time and
 * read flag, replacing any row with the same id, and isRead checks that row against the update
 * time the caller sees now. Because the query matches both id and time, a ticket whose update time
 * has moved on reads as unread until a new row is written for it.
 */
package com.cyvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvelix.model.Message;

/** Remembers, per ticket, the update time last seen and whether it was read since. */
public class KF5SDKtoHelper extends SQLiteOpenHelper {

    public KF5SDKtoHelper(Context context) {
        super(context, "kf5_messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (id TEXT PRIMARY KEY, update_time TEXT, read INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version drops every stored read state; the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS message");
        onCreate(db);
    }

    public void updateDataByID(Message message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("update_time", message.getUpdateTime());
        values.put("read", message.isRead() ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Read: the ticket was opened and has not changed since. */
    public boolean isRead(String id, String updateTime) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT read FROM message WHERE id = ? AND update_time = ?",
                new String[]{id, updateTime});
        try {
            // No row, or a row with another update_time, gives false: for example, a stored row
            // ("5", "t1", 1) asked about with time "t2" finds nothing and returns false.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }
}
