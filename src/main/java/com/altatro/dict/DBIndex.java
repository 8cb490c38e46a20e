package com.altatro.dict;

/**
 * The index entry of one word-library record: its text and its record type.
 */
public class DBIndex {
    public static final int RECORD_WORD = 0;
    public static final int RECORD_SENTENCE = 1;

    public String word;
    public int RecordType;
    /** Set when opening the entry should not add it to the look-up history. */
    public boolean skipHistory;

    public String getTitle() {
        return word;
    }
}
