package com.altatro.ting.io.model;

import android.content.ContentValues;
import android.database.Cursor;

public class TingChannelModel extends TingBaseModel {
    /** The column after the author columns in the channel table. */
    static final int PROJECTION_INDEX_CHANNEL_SUBSCRIBED = 25;

    public boolean subscribed;

    public TingChannelModel() {
    }

    /** A row of the channel table, read in its column order. */
    public TingChannelModel(Cursor cursor) {
        readFromCursor(cursor);
        subscribed = cursor.getInt(PROJECTION_INDEX_CHANNEL_SUBSCRIBED) > 0;
    }

    @Override
    public void writeContentValues(ContentValues values) {
        super.writeContentValues(values);
        values.put("subscribed", subscribed);
    }
}
