/*
 * Told true when a drag on the pager begins, and false when it ends.
 */
package com.altatro.ting.ui.view;

public interface SwipeLockListener {
    void onSwipeLockChanged(boolean swipeLocked);
}
