package com.cyvelix.model;

/** A help-centre forum or post: key is its id, value its title. */
public class HelpCenterItem {
    private final String key;
    private final String value;

    public HelpCenterItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
