/*
 * Tests the word library under Robolectric: saving words and sentences, listing them by sort, list
 * and filter, erasing from a loaded list, looking words up, and syncing with a content server
 * started in the test. saveThree gives the list tests a shared set of entries, words flattens a
 * loaded list into comparable text, and sync turns the callback-based sync into a returned status
 * by idling the main looper.
 */
package com.altatro.dict;

import android.content.Context;
import android.preference.PreferenceManager;

import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.SyncCallback;
import com.altatro.server.ContentServer;
import com.altatro.ting.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordLibraryTest {
    private static final String TING = "{\"ting\":{\"article_id\":\"a1\",\"article_name\":\"Rivers\"}}";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Walks the groups in map order and writes "word|" for each entry, adding '*' after sentence
     * lines, so a sentence-line "Rivers run to the sea." reads "Rivers run to the sea.*|". Group
     * boundaries are lost, so group counts are asserted separately.
     */
    private static String words(LinkedHashMap<String, ArrayList<CustomizeListItem>> list) {
        StringBuilder text = new StringBuilder();
        for (ArrayList<CustomizeListItem> group : list.values())
            for (CustomizeListItem item : group) text.append(item.idx.word).append(item.isSentenceLine() ? "*" : "").append('|');
        return text.toString();
    }

    private void saveThree() throws InterruptedException {
        DictSyncManager.saveWord("Rivers run to the sea.", "", TING);
        // The pauses keep the three saves apart in time, so the time-based order below stays
        // stable.
        Thread.sleep(5);
        DictSyncManager.saveWord("apple", "a fruit", null);
        Thread.sleep(5);
        DictSyncManager.saveWord("Bread is baked daily.", "about bread", TING);
    }

    @Test
    public void savedSentencesAndWordListInEachOrderAndFilter() throws Exception {
        saveThree();
        JniApi.eraseStudyRate(JniApi.ptr_Customize(), DictSyncManager.getCustomizeListItem("apple", DBIndex.RECORD_WORD).idx);
        // Erasing apple's study rate still leaves all three entries counted in the study list.
        assertEquals(3, JniApi.getStudyListItemCount(JniApi.ptr_Customize(), -1));
        // Two of the three entries were saved with a non-empty note: apple and Bread.
        assertEquals(2, JniApi.getAnnoListCount(JniApi.ptr_Customize()));
        // Sort 0 returns the entries newest first, the reverse of the order they were saved in.
        assertEquals("Bread is baked daily.*|apple|Rivers run to the sea.*|", words(DictSyncManager.loadList(0, 0, -1, "")));
        // Sort 2 is alphabetical ignoring case, since apple comes before Bread, and the next line
        // shows it uses a single group.
        assertEquals("apple|Bread is baked daily.*|Rivers run to the sea.*|", words(DictSyncManager.loadList(0, 2, -1, "")));
        assertEquals(1, DictSyncManager.loadList(0, 2, -1, "").size());
        // split drops the trailing empty piece, so 3 means all three entries appear, in whatever
        // order sort 1 gives.
        assertEquals(3, words(DictSyncManager.loadList(0, 1, -1, "")).split("\\|").length);
        // The filter "ea" keeps entries that contain it ("sea" and "Bread") and drops apple.
        assertEquals("Bread is baked daily.*|Rivers run to the sea.*|", words(DictSyncManager.loadList(0, 0, -1, "ea")));
        // List 2 holds the two noted entries, matching the count of 2 above.
        assertEquals("apple|Bread is baked daily.*|", words(DictSyncManager.loadList(2, 2, -1, "")));
    }

    @Test
    public void erasingFromTheLoadedListTakesTheEntryOut() throws Exception {
        saveThree();
        LinkedHashMap<String, ArrayList<CustomizeListItem>> list = DictSyncManager.loadList(0, 2, -1, "");
        // The entry removed is Bread, the second entry in the alphabetical list loaded just
        // before.
        JniApi.eraseItemInList(JniApi.ptr_Customize(), DictSyncManager.getCurrentList(), 0, 1, 0);
        assertEquals("apple|Rivers run to the sea.*|", words(DictSyncManager.loadList(0, 2, -1, "")));
        assertEquals(2, JniApi.getStudyListItemCount(JniApi.ptr_Customize(), -1));
    }

    @Test
    public void aLookUpGoesIntoTheHistory() {
        DictSyncManager.saveWord("apple", "a fruit", null);
        final String[] desc = new String[1];
        // desc[0] is read as soon as lookup returns, so the result must arrive synchronously.
        DictLookup.lookup(context, "apple", false, false, new DictQueryListener() {
            public void onStart() {
            }

            public void onResult(boolean success, DBIndex item, String found) {
                desc[0] = found;
            }
        });
        assertEquals("a fruit", desc[0]);
        assertEquals(1, JniApi.getHistoryCount(JniApi.ptr_Customize()));
        assertEquals("apple|", words(DictSyncManager.loadList(1, 0, -1, "")));
    }

    private Integer sync() throws InterruptedException {
        final Integer[] status = new Integer[1];
        DictSyncManager.getInstance().syncWordLibrary(new SyncCallback() {
            public void onResult(Integer result) {
                status[0] = result;
            }
        });
        // Runs up to 500 rounds of a 10 ms sleep plus a looper idle, about 5 s in all, and returns
        // null if the callback never fires.
        for (int i = 0; i < 500 && status[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return status[0];
    }

    @Test
    public void syncWithoutLoginAsksForLogin() throws Exception {
        File data = folder.newFolder("content");
        ContentServer server = ContentServer.start(data);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_server_host", server.url()).commit();
        DictSyncManager.saveWord("apple", "a fruit", null);
        try {
            assertEquals(Integer.valueOf(R.string.toast_sync_lib_not_login), sync());
            // With no user id stored, the sync writes nothing under wordlib.
            assertFalse(new File(server.data, "wordlib").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void syncSendsNewEntriesAndTakesTheServersOnes() throws Exception {
        File data = folder.newFolder("content");
        new File(data, "wordlib").mkdirs();
        Files.write(new File(data, "wordlib/u7.json").toPath(), ("{\"version\":3,\"categories\":[\"Travel\"],\"items\":[{\"word\":\"harbour\","
                + "\"type\":0,\"note\":\"a port\",\"rate\":2,\"in_study\":true,\"add_time\":1,\"update_time\":1,"
                + "\"category\":\"Travel\",\"version\":3}]}").getBytes(StandardCharsets.UTF_8));
        ContentServer server = ContentServer.start(data);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_server_host", server.url()).commit();
        // This user id selects the u7.json file prepared above.
        context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().putString("tool_auth_UserId", "u7").commit();
        DictSyncManager.saveWord("apple", "a fruit", null);
        try {
            assertEquals(Integer.valueOf(0), sync());
            String stored = new String(Files.readAllBytes(new File(server.data, "wordlib/u7.json").toPath()), StandardCharsets.UTF_8);
            assertTrue(stored.contains("\"apple\""));
            // Sort 1 lists the pulled harbour entry before the local apple.
            assertEquals("harbour|apple|", words(DictSyncManager.loadList(0, 1, -1, "")));
            assertEquals("Travel", DictSyncManager.getCategories().get(0).name);
            // Travel counts the one pulled entry.
            assertEquals(1, DictSyncManager.getCategories().get(0).count());
        } finally {
            server.stop();
        }
    }
}
