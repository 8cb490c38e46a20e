package com.altatro.ting.ui;

import android.widget.TextView;

import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;

/**
 * Shows the sleep timer's remaining time at the bottom of the sleep list, once a second, until
 * it is interrupted.
 */
class SleepTimerThread extends Thread {
    final ReaderSettingListActivity owner;

    SleepTimerThread(ReaderSettingListActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        final TextView timeText = (TextView) owner.findViewById(R.id.bottom_time_text);
        try {
            while (!isInterrupted()) {
                final String remaining = EudicApplication.formatSleepCountdown();
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeText.setText(remaining);
                    }
                });
                sleep(1000);
            }
        } catch (InterruptedException e) {
            // stopped with the list or when the timer is turned off
        }
    }
}
