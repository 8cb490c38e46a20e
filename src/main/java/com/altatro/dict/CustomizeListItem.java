/*
 * One word-list row that can travel through a Parcel. writeToParcel and CREATOR must write and
 * read the same fields in the same order: word, record type, note, meta, rate, category id, time.
 * Only idx's word and record type are written, so skipHistory arrives false.
 */
package com.altatro.dict;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a word list: the entry with its explanation (note) and the meta string that records
 * where a sentence came from.
 */
public class CustomizeListItem implements Parcelable {
    public DBIndex idx = new DBIndex();
    public String note;
    public String meta;
    public int rate;
    public long categoryId;
    public long time;

    public boolean isSentenceLine() {
        // Only record type RECORD_SENTENCE (1) counts; every other value is treated as a word row.
        return idx.RecordType == DBIndex.RECORD_SENTENCE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(idx.word);
        out.writeInt(idx.RecordType);
        out.writeString(note);
        out.writeString(meta);
        out.writeInt(rate);
        out.writeLong(categoryId);
        out.writeLong(time);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one side alone
     * shifts every later field.
     */
    public static final Parcelable.Creator<CustomizeListItem> CREATOR = new Parcelable.Creator<CustomizeListItem>() {
        public CustomizeListItem createFromParcel(Parcel in) {
            CustomizeListItem item = new CustomizeListItem();
            item.idx.word = in.readString();
            item.idx.RecordType = in.readInt();
            item.note = in.readString();
            item.meta = in.readString();
            item.rate = in.readInt();
            item.categoryId = in.readLong();
            item.time = in.readLong();
            return item;
        }

        public CustomizeListItem[] newArray(int size) {
            return new CustomizeListItem[size];
        }
    };
}
