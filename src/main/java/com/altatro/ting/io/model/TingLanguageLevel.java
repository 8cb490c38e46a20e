package com.altatro.ting.io.model;

/**
 * A language level or tag the user can pick; enabled when the user has picked it.
 */
public class TingLanguageLevel {
    public String id;
    public String name;
    public String description;
    public String thumb_url;
    public boolean enabled;
}
