/*
 * Robolectric tests that creating WelcomeActivity finishes it at once and starts TabActivity. The
 * launch helper checks both for any intent and hands back the started intent, which each test then
 * inspects to tell a plain main launch from one carrying a shortcutArticle extra.
 */
package com.altatro.ting.ui.view;

import android.content.Intent;

import com.altatro.ting.ui.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private Intent launch(Intent intent) {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void opensTheMainScreenInANewTask() {
        Intent next = launch(new Intent(Intent.ACTION_MAIN));
        // Masking with the flag ignores any other flags on the intent, so this equals the flag
        // only when the new-task bit is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(next.getStringExtra("shortcutArticle"));
    }

    @Test
    public void forwardsAShortcutArticle() {
        Intent next = launch(new Intent().putExtra("shortcutArticle", "a1"));
        assertEquals("a1", next.getStringExtra("shortcutArticle"));
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
