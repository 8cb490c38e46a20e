package com.altatro.ting.ui.adapter;

/**
 * A row of a sectioned settings list: its section and its place in that section.
 */
public class SettingListItem {
    public int section;
    public int row;

    public SettingListItem(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
