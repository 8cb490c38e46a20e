package com.altatro.ting.ui;

public interface CategoryChangeListener {
    void onChanged(long id);
}
