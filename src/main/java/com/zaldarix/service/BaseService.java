package com.zaldarix.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

/** Base of the chat's services: clears the notifications they posted. */
public abstract class BaseService extends Service {
    /** The id the chat's notifications are posted under, each tagged with its title. */
    protected static final int NOTIFICATION_ID = 1;

    public void clearNotification(String title) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(title, NOTIFICATION_ID);
    }
}
