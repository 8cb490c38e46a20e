package com.altatro.dict.ui.widget;

/**
 * Hears a PopupList: a picked row, a selection set without a pick, and the header's manage action.
 */
public interface PopupListener {
    void onItemPicked(int position, int id, String label);

    void onItemPickedText(String text);

    void onManageClicked(int tag);
}
