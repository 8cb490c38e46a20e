package com.altatro.ting.ui;

/**
 * The state of a download button: waiting to be asked, queued, downloading, done.
 */
public enum ProgressState {
    WAIT, IDLE, PROGRESS, COMPLETE
}
