/*
 * Stores chat messages in a SQLite database, kf5_chat.db, through a static helper that db() opens
 * on first use; every method calls db() with the caller's Context. Rows are added by
 * insertMessage, changed by tag through the update methods, and read back twenty at a time by
 * creation time. A change of application context makes db() close the old helper and open a new
 * one.
 */
package com.cyvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.Upload;

import java.util.ArrayList;
import java.util.List;

/** The chat's messages kept on the device, one row per message, keyed by its tag. */
public class IMSQLManager {
    private static final String TABLE = "im_message";
    /** How many messages one page holds. */
    static final int PAGE_SIZE = 20;
    /**
     * Both are guarded by db()'s lock; helperContext is the application context the helper was
     * built with.
     */
    private static Helper helper;
    private static Context helperContext;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "kf5_chat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the local insert order and breaks ties between equal times. No column is
            // unique, so one tag can match several rows.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, tag TEXT, message TEXT,"
                    + " type TEXT, message_type TEXT, com INTEGER, status INTEGER, created INTEGER,"
                    + " upload_type TEXT, upload_token TEXT, upload_url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every stored message and recreates the empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * Synchronized so that two threads can't build two helpers; getWritableDatabase hands back the
     * same open database once it exists.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null || helperContext != context.getApplicationContext()) {
            if (helper != null) helper.close();
            helperContext = context.getApplicationContext();
            helper = new Helper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    private static ContentValues values(IMMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("tag", message.getValue());
        values.put("message", message.getMessage());
        values.put("type", message.getType());
        // Stored as the enum constant's name and read back by valueOf, so renaming a constant
        // makes old rows throw IllegalArgumentException when read.
        values.put("message_type", message.getMessageType().name());
        values.put("com", message.isCom() ? 1 : 0);
        values.put("status", message.getStatus());
        values.put("created", message.getCreated());
        // Upload columns stay null when there is no upload, and read() uses a null upload_type to
        // leave the message without one.
        if (message.getUpload() != null) {
            values.put("upload_type", message.getUpload().getType());
            values.put("upload_token", message.getUpload().getToken());
            values.put("upload_url", message.getUpload().getUrl());
        }
        return values;
    }

    public static void insertMessage(Context context, IMMessage message) {
        // No uniqueness check: inserting the same message twice leaves two rows, and every later
        // update or delete by tag hits both.
        db(context).insert(TABLE, null, values(message));
    }

    /** The highest server id stored; 0 when there is none. */
    public static int getLastMessageId(Context context) {
        Cursor cursor = db(context).rawQuery("SELECT MAX(id) FROM " + TABLE, null);
        try {
            // MAX returns one row even on an empty table, holding NULL, so moveToFirst succeeds
            // and getInt reads that NULL as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** When the chat closes, messages still waiting for their ack count as failed. */
    public static void reset(Context context) {
        ContentValues values = new ContentValues();
        // Only rows still in STATUS_SENDING change; rows with any other status are left as they
        // are.
        values.put("status", -1);
        db(context).update(TABLE, values, "status = ?", new String[]{String.valueOf(IMMessage.STATUS_SENDING)});
    }

    public static void deleteMessageByTag(Context context, String tag) {
        db(context).delete(TABLE, "tag = ?", new String[]{tag});
    }

    public static void deleteMessageByMarkAndContent(Context context, String content, String tag) {
        // Both the text and the tag must match, so other messages sharing the tag stay.
        db(context).delete(TABLE, "message = ? AND tag = ?", new String[]{content, tag});
    }

    public static void deleteMessageByTagAndCreated(Context context, String tag, long created) {
        // The time goes in as a text argument. SQLite converts it to a number when comparing with
        // the INTEGER column, so equality still holds.
        db(context).delete(TABLE, "tag = ? AND created = ?", new String[]{tag, String.valueOf(created)});
    }

    /** The newest message's time (s); 0 when there is none. */
    public static long getLastMessageTime(Context context) {
        Cursor cursor = db(context).rawQuery("SELECT MAX(created) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The newest page of messages older than the given time (s), oldest first. */
    public static List<IMMessage> getPageMessages(Context context, long before) {
        // Newest first with LIMIT 20 keeps the 20 rows just before the cutoff: with rows at 100
        // through 130 s and before set to 125, it takes 124 down to 105.
        Cursor cursor = db(context).query(TABLE, null, "created < ?", new String[]{String.valueOf(before)}, null, null,
                "created DESC, _id DESC", String.valueOf(PAGE_SIZE));
        List<IMMessage> messages = new ArrayList<IMMessage>();
        try {
            while (cursor.moveToNext()) {
                // Inserting at the front reverses the descending rows, giving 105 up to 124.
                messages.add(0, read(cursor));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Reads each column by name, so it doesn't depend on column order.
     */
    private static IMMessage read(Cursor cursor) {
        IMMessage message = new IMMessage();
        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
        message.setValue(cursor.getString(cursor.getColumnIndex("tag")));
        message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        message.setType(cursor.getString(cursor.getColumnIndex("type")));
        message.setMessageType(MessageType.valueOf(cursor.getString(cursor.getColumnIndex("message_type"))));
        message.setCom(cursor.getInt(cursor.getColumnIndex("com")) == 1);
        message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        message.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
        String uploadType = cursor.getString(cursor.getColumnIndex("upload_type"));
        if (uploadType != null) {
            message.setUpload(new Upload(uploadType, cursor.getString(cursor.getColumnIndex("upload_token")),
                    cursor.getString(cursor.getColumnIndex("upload_url"))));
        }
        return message;
    }

    public static void updateMessageSendStatu(Context context, String tag, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Sets the status on every row with this tag.
        db(context).update(TABLE, values, "tag = ?", new String[]{tag});
    }

    public static void updateUploadTokenByTag(Context context, String tag, String token) {
        ContentValues values = new ContentValues();
        values.put("upload_token", token);
        db(context).update(TABLE, values, "tag = ?", new String[]{tag});
    }

    public static boolean isContainThisMessage(Context context, int id) {
        // Matches on the server id column, not the tag.
        Cursor cursor = db(context).rawQuery("SELECT 1 FROM " + TABLE + " WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Takes the server's copy of a sent message: its id, time and status. The row keeps its own
     * text and its local file when the server names none.
     */
    public static void updateMessageByTag(Context context, String tag, IMMessage message) {
        // The tag is kept, so later calls by tag still find this row; id, created and status are
        // replaced.
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("created", message.getCreated());
        values.put("status", message.getStatus());
        if (message.getUpload() != null && message.getUpload().getUrl() != null && !message.getUpload().getUrl().isEmpty()) {
            values.put("upload_url", message.getUpload().getUrl());
        }
        db(context).update(TABLE, values, "tag = ?", new String[]{tag});
    }
}
