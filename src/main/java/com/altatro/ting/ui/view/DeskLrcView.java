/*
 * Keeps a single overlay view, built on the application context. setLRC updates its text and
 * attaches it to the window manager on first use, and hide detaches it. The static showing flag
 * guards both calls, so the view is added and removed at most once per display.
 */
package com.altatro.ting.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;

/**
 * The desk lyric: the playing sentence in a small window over other apps, with play, previous,
 * next, translation and close buttons. It shows itself when it is given a line.
 */
public class DeskLrcView extends FrameLayout {
    public static boolean showing;
    /** Set when it is closed while the app is in the background; it stays away until cleared. */
    public static boolean disabled;
    /**
     * Built once from the application context, so the overlay does not keep an activity alive.
     */
    private static DeskLrcView instance;

    public View playButton;
    public View closeButton;
    public View translateButton;
    public View previousButton;
    public View nextButton;
    private final StrokeTextView lrcText;
    private final WindowManager windowManager;

    private DeskLrcView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.desk_lrc_view, this);
        playButton = findViewById(R.id.desk_lrc_play);
        closeButton = findViewById(R.id.desk_lrc_close);
        translateButton = findViewById(R.id.desk_lrc_translate);
        previousButton = findViewById(R.id.desk_lrc_previous);
        nextButton = findViewById(R.id.desk_lrc_next);
        lrcText = (StrokeTextView) findViewById(R.id.desk_lrc_text);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static DeskLrcView getInstance(Context context) {
        if (instance == null) instance = new DeskLrcView(context.getApplicationContext());
        return instance;
    }

    public void setLRC(String line) {
        lrcText.setStrokeText(line);
        if (!showing) {
            // From Android 8.0 on, overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE
            // serves older releases.
            @SuppressWarnings("deprecation")
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // Full width, as tall as its content, and not focusable, so key input stays with the
            // app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            windowManager.addView(this, params);
            // Set after addView, so a later line only changes the text; adding an already attached
            // view again would throw.
            showing = true;
        }
    }

    public void hide() {
        if (showing) {
            windowManager.removeView(this);
            showing = false;
        }
        // Recomputed on every hide: it is true only when getCurrentActivity returns null, so
        // closing the overlay while an activity is current clears the flag.
        disabled = EudicApplication.getCurrentActivity() == null;
    }
}
