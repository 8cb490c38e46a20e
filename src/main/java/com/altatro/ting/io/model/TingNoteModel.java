package com.altatro.ting.io.model;

/**
 * The user's note on an article.
 */
public class TingNoteModel {
    public String note;
}
