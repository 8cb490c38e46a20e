package com.altatro.ting.io.model;

/**
 * A hard word of an article with its explanation.
 */
public class WordHintModel {
    public String word;
    public String explanation;
}
