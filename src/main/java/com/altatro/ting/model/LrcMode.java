package com.altatro.ting.model;

/**
 * The reader's subtitle mode, stored by its ordinal under "key_media_lrc_mode"; in the order of
 * the array reader_setting_sentence_mode.
 */
public enum LrcMode {
    SHOW_ALL, SHOW_ORIGINAL, SHOW_TRANSLATION
}
