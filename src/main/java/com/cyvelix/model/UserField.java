package com.cyvelix.model;

/** One attribute of a ticket: its label and value. */
public class UserField {
    private final String name;
    private final String value;

    public UserField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
