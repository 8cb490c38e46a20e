package com.cyvelix.model;

/** A file on the help desk: the token names it in replies, url serves it. */
public class Attachment {
    private final String token;
    private final String name;
    private final String url;

    public Attachment(String token, String name, String url) {
        this.token = token;
        this.name = name;
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
