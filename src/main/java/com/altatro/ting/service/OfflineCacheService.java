package com.altatro.ting.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads articles for offline reading. EudicApplication starts it with the app.
 */
public class OfflineCacheService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
