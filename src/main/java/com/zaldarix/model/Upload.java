package com.zaldarix.model;

/** The file of a chat.upload message: its type (an extension such as "jpg" or "amr"), token and address. */
public class Upload {
    private String type;
    private String token;
    private String url;

    public Upload(String type, String token, String url) {
        this.type = type;
        this.token = token;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
