package com.altatro.ting.ui;

/** Which list ReaderSettingListActivity shows. */
public enum ReaderSettingType {
    ARTICLELRC, WORDLEVELMODE, STUDYREPEAT, SLEEPMODE, THEMEMODE
}
