/*
 * Configures the servers, the player service, the network and the media before the first activity
 * is built, so all of them are in place when it starts. Started activities then replace one
 * another until one starts nothing further. Only that last activity, after the paused main looper
 * has been advanced, has its texts printed and its decor view drawn.
 */
package com.altatro.ting;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altatro.server.ContentServer;
import com.altatro.ting.service.MediaPlayerService;
import com.altatro.ting.ui.view.WelcomeActivity;
import com.cyvelix.server.ChatServer;
import com.cyvelix.server.HelpDeskServer;
import com.cyvelix.utils.SDKPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): launches WelcomeActivity as the launcher does, follows the activity it
 * starts, lets the main looper run, prints the texts on screen and writes target/screen.png.
 * Run it with the README's start command; -Darticle=ID goes in as shortcutArticle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EudicApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The stand-in servers on loopback, with the app's settings pointed at them
        Application app = RuntimeEnvironment.getApplication();
        ContentServer content = ContentServer.start(ContentServer.DATA);
        // Every host setting except the store host goes to the same content server address, so all
        // of those requests reach one local server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_server_host", content.url()).putString("key_store_host", content.storeUrl())
                .putString("key_help_host", content.url()).putString("key_weibo_auth_host", content.url())
                .putString("key_qq_auth_host", content.url()).commit();
        SDKPreference.setHelpDeskUrl(app, new HelpDeskServer().url());
        SDKPreference.setChatUrl(app, new ChatServer("Anna").url());
        // The system's part: the player service for the screens that bind it, a Wi-Fi network, and
        // a media player that plays each source as 8 s of media (Robolectric's decodes nothing)
        MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class).create().get();
        // Returns the binder of the service already created for any bind to that component, so
        // screens that bind the player get a live instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), player.onBind(null));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every source reports a duration of 8000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String article = System.getProperty("article", "");
        if (!article.isEmpty()) launch.putExtra("shortcutArticle", article);
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next;
        // Follows the chain of started activities, building each with setup() and visible() so it
        // is laid out; the one that starts nothing is the one inspected.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().visible().get();
        }
        // Fifty steps of 100 ms advance the paused looper clock by 5 s in total, while the sleeps
        // add about 1 s of real time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // answers from the stand-in servers arrive on other threads
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        printTexts(root, "  ");
        // Math.max(1, ...) keeps createBitmap from receiving a zero size when the view was never
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // -Dscreen must be given, because System.getProperty returns null without it and the
        // stream cannot then be opened.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not visible skips its whole subtree; non-empty TextViews print in tree
        // order, all at the same indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i), indent);
    }
}
