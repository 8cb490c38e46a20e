package com.altatro.ting;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.altatro.ting.core.BackgroundTasks;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import static com.altatro.ting.ContentServerRule.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (robolectric.properties). After each test, the server requests still
 * under way (on the app's executor and AsyncTask's pool) answer within it, and the local broadcast
 * manager, a process-wide singleton, is dropped with the receivers the test's screens left in it,
 * so nothing reaches the next test.
 */
public class TestEudicApplication extends EudicApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** Lets the main looper run until the server requests under way have answered. */
    public static void awaitRequests() throws Exception {
        Field executorField = BackgroundTasks.class.getDeclaredField("executor");
        executorField.setAccessible(true);
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) executorField.get(BackgroundTasks.getInstance());
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty()
                && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void afterTest(Method method) {
        try {
            awaitRequests();
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
