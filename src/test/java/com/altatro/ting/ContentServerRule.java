package com.altatro.ting;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.altatro.server.ContentServer;
import com.altatro.ting.core.BackgroundTasks;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the content server stand-in for a test, with the app pointed at it.
 */
public class ContentServerRule extends ExternalResource {
    public ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = ContentServer.start(ContentServer.DATA);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_server_host", server.url()).commit();
    }

    @Override
    protected void after() {
        drain();
        server.stop();
    }

    /**
     * Lets the app's server requests still under way answer within this test, so that none answers
     * into the next one.
     */
    public static void drain() {
        try {
            Field field = BackgroundTasks.class.getDeclaredField("executor");
            field.setAccessible(true);
            final ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(BackgroundTasks.getInstance());
            await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run until the condition holds, for ten seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
