/*
 * Forwards media-button and notification broadcasts in-process through LocalBroadcastManager. A
 * media-button event is turned into one of the notification actions by its key code, and any other
 * broadcast is forwarded under its own action.
 */
package com.altatro.ting.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.altatro.ting.core.Constants;

/**
 * Takes the player notification's buttons and the media buttons, which arrive as system-wide
 * broadcasts, and hands them on as the local broadcasts that MediaPlayerService listens for.
 */
public class TingBroardcastReceiver extends BroadcastReceiver {

    public Class<?> getReceiverClass() {
        return TingBroardcastReceiver.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key-down counts, so a press (down then up) sends one command; a missing event
            // is ignored.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return;
            switch (event.getKeyCode()) {
                // Headset hook and play toggle, rather than forcing play.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    action = Constants.NOTIFICATION_PLAY_OR_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Stop is handled the same as pause.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = Constants.NOTIFICATION_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = Constants.NOTIFICATION_NEXTLINE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = Constants.NOTIFICATION_PREVLINE;
                    break;
                default:
                    // Other keys are dropped without forwarding anything.
                    return;
            }
        }
        // Notification broadcasts arrive here with their action unchanged and are simply re-sent
        // locally.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
