package com.cyvelix.config;

/** The host's options for the ticket-attributes screen. */
public class OrderAttributeActivityUIConfig {
    private boolean tvTitleVisible = true;
    private String tvTitleContent;

    public boolean isTvTitleVisible() {
        return tvTitleVisible;
    }

    public String getTvTitleContent() {
        return tvTitleContent;
    }
}
