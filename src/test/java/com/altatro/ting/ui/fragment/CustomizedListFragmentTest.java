/*
 * Robolectric tests for the saved-entry list screen. Entries are saved through DictSyncManager,
 * then StudyListActivity is built and its CustomizedListFragment is found. Each test checks the
 * adapter's contents while it re-sorts, filters, jumps to a letter, opens the editor, deletes, and
 * syncs with or without a logged-in user. The test sentence editor reads back through
 * DictSyncManager what AddToFavSentenceActivity saved. The helpers item, shown and idle supply
 * fake menu items, flatten the list into one string and run pending main-thread work, so each
 * assertion compares a single ordered string.
 */
package com.altatro.ting.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.altatro.dict.CustomizeListItem;
import com.altatro.dict.DictSyncManager;
import com.altatro.dict.ui.widget.SearchEditText;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.ContentServerRule;
import com.altatro.ting.R;
import com.altatro.ting.ui.AddToFavSentenceActivity;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.StudyListActivity;
import com.altatro.ting.ui.TabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomizedListFragmentTest {
    /**
     * The rule supplies content.server; the sync test writes the user's word library into that
     * server's data directory before syncing.
     */
    @Rule public ContentServerRule content = new ContentServerRule();
    /**
     * Metadata passed as the third saveWord argument for the two sentence entries; the plain word
     * entry is saved with null instead.
     */
    private static final String TING = "{\"ting\":{\"article_id\":\"a1\",\"channel_name\":\"Nature\",\"article_name\":\"Rivers\"}}";

    /**
     * Builds a dynamic proxy for any interface, used here for both the platform's MenuItem and
     * ActionBarSherlock's MenuItem. getItemId answers id, getMenuInfo answers menuInfo, and every
     * other method answers null. Code under test can therefore rely only on those two calls.
     */
    private static <T> T item(Class<T> type, final int id, final Object menuInfo) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id
                        : method.getName().equals("getMenuInfo") ? menuInfo : null));
    }

    /**
     * Walks every group and child in adapter order and appends each entry's word followed by '|'.
     * One assertion then checks both which entries are present and their order; an empty list
     * gives "".
     */
    private static String shown(CustomizedListFragment fragment) {
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < fragment.wordAdapter.getGroupCount(); g++)
            for (int c = 0; c < fragment.wordAdapter.getChildrenCount(g); c++)
                text.append(((CustomizeListItem) fragment.wordAdapter.getChild(g, c)).idx.word).append('|');
        return text.toString();
    }

    /**
     * Advances the main looper by one second of fake time so posted and delayed UI work, such as
     * the list load, runs before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void savedEntriesAreListedSortedFilteredJumpedToAndDeleted() throws Exception {
        // Three saves a few milliseconds apart get distinct save times, so the default order is
        // fixed: saved Rivers, apple, Bread, shown Bread, apple, Rivers, newest first.
        DictSyncManager.saveWord("Rivers run to the sea.", "", TING);
        Thread.sleep(5);
        DictSyncManager.saveWord("apple", "a fruit", null);
        Thread.sleep(5);
        DictSyncManager.saveWord("Bread is baked daily.", "", TING);
        StudyListActivity activity = Robolectric.buildActivity(StudyListActivity.class).setup().get();
        idle();
        CustomizedListFragment fragment = (CustomizedListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_customized_list);
        // The default order is the reverse of the save order, as traced above.
        assertEquals("Bread is baked daily.|apple|Rivers run to the sea.|", shown(fragment));

        // Index 2 sorts alphabetically without regard to case: apple, Bread, Rivers. A
        // case-sensitive order would put "Bread" and "Rivers" before "apple", because upper-case
        // letters sort first.
        fragment.sortPopup.setSelectedIndex(2);
        fragment.refreshList();
        assertEquals("apple|Bread is baked daily.|Rivers run to the sea.|", shown(fragment));
        // findLetterPosition returns the position of the first entry starting with the letter in
        // the current sorted list: R gives 2, A gives 0, and Z, which matches nothing, gives -1.
        assertEquals(2, fragment.findLetterPosition("R"));
        assertEquals(0, fragment.findLetterPosition("A"));
        assertEquals(-1, fragment.findLetterPosition("Z"));

        SearchEditText search = (SearchEditText) activity.findViewById(R.id.text_search);
        // The filter matches a substring anywhere in the entry: "Bread" and "sea" contain "ea" and
        // "apple" does not. The assertion runs without idle(), so the filter takes effect on
        // setText itself.
        search.setText("ea");
        assertEquals("Bread is baked daily.|Rivers run to the sea.|", shown(fragment));
        // Null clears the filter. idle() then lets the full list rebuild before the click below.
        search.setText(null);

        idle();
        // With the alphabetical sort still in force, group 0 child 1 is "Bread is baked daily.".
        // Clicking it starts the sentence editor in edit mode.
        fragment.onChildClick(fragment.groupListView, null, 0, 1, 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddToFavSentenceActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(true, editor.getBooleanExtra(AddToFavSentenceActivity.EXTRA_EDIT, false));

        // The packed position for group 0, child 1 tells the context-menu handler which row was
        // long-pressed. Menu.FIRST selects deletion, so "Bread is baked daily." disappears.
        long packed = ExpandableListView.getPackedPositionForChild(0, 1);
        fragment.onContextItemSelected(item(MenuItem.class, Menu.FIRST,
                new ExpandableListView.ExpandableListContextMenuInfo(null, packed, 0)));
        assertEquals("apple|Rivers run to the sea.|", shown(fragment));
        // The left button's label ends with the remaining count: 3 saved minus 1 deleted gives "
        // (2)".
        assertEquals(activity.getString(R.string.cus_list_study) + " (2)", fragment.leftButton.getText().toString());
    }

    @Test
    public void theMainScreenMenuOpensTheListAndASyncShowsTheServersWords() throws Exception {
        // Server-side word library for user u7: one in-study item, "harbour", which the sync must
        // merge with the local "apple".
        File library = new File(content.server.data, "wordlib/u7.json");
        library.getParentFile().mkdirs();
        Files.write(library.toPath(), ("{\"version\":3,\"categories\":[],\"items\":[{\"word\":\"harbour\",\"type\":0,"
                + "\"note\":\"a port\",\"rate\":0,\"in_study\":true,\"add_time\":1,\"update_time\":1,\"category\":\"\","
                + "\"version\":3}]}").getBytes(StandardCharsets.UTF_8));
        // Setting the user id is what makes a sync possible at all; without it, the last test
        // shows that a sync asks for login instead.
        JniApi.setAppSetting("tool_auth_UserId", "u7");
        DictSyncManager.saveWord("apple", "a fruit", null);
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(tabs).clickMenuItem(3); // Word list
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(StudyListActivity.class.getName(), open.getComponent().getClassName());

        // The activity is built from the intent the menu started, so it opens exactly as the main
        // screen launched it.
        StudyListActivity activity = Robolectric.buildActivity(StudyListActivity.class, open).setup().get();
        idle();
        final CustomizedListFragment fragment = (CustomizedListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_customized_list);
        assertEquals("apple|", shown(fragment));
        // Options item id 10 triggers the sync, delivered through the proxy menu item.
        activity.onOptionsItemSelected(item(com.actionbarsherlock.view.MenuItem.class, 10, null));
        // The sync runs off the main thread, so the test polls until the count label reaches two
        // entries (local apple plus server harbour) before reading the list.
        ContentServerRule.await(() -> fragment.leftButton.getText().toString().endsWith("(2)"));
        assertEquals("apple|harbour|", shown(fragment));
    }

    @Test
    public void syncWithoutLoginAsksForLogin() {
        // No user id is set here, so the sync starts LoginActivity and shows exactly one toast.
        StudyListActivity activity = Robolectric.buildActivity(StudyListActivity.class).setup().get();
        activity.onOptionsItemSelected(item(com.actionbarsherlock.view.MenuItem.class, 10, null));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.toast_sync_lib_not_login), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theLetterJumpFindsTheFirstEntryOfTheLetter() {
        // In alphabetical order the words are apple, bird, bread, brook, so the first B entry is
        // bird at position 1.
        for (String word : new String[] {"apple", "bird", "bread", "brook"}) DictSyncManager.saveWord(word, "", null);
        StudyListActivity activity = Robolectric.buildActivity(StudyListActivity.class).setup().get();
        idle();
        CustomizedListFragment fragment = (CustomizedListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_customized_list);
        fragment.sortPopup.setSelectedIndex(2);
        fragment.refreshList();
        assertEquals(1, fragment.findLetterPosition("B"));
        ((SearchEditText) activity.findViewById(R.id.text_search)).setText("zz");
        idle();
        assertEquals(-1, fragment.findLetterPosition("B"));
    }

    @Test
    public void theSentenceEditorSavesAnEditAndShowsItsDictionarySource() {
        // The word entry carries the note "a port". The sentence's metadata names "harbour" as its
        // dictionary word, so the editor looks up that saved word and shows "word \n note".
        DictSyncManager.saveWord("harbour", "a port", null);
        String meta = "{\"dict\":{\"word\":\"harbour\"}}";
        DictSyncManager.saveWord("The harbour was busy.", "", meta);
        AddToFavSentenceActivity editor = Robolectric.buildActivity(AddToFavSentenceActivity.class,
                new Intent().putExtra(AddToFavSentenceActivity.EXTRA_WORD, "The harbour was busy.")
                        .putExtra(AddToFavSentenceActivity.EXTRA_META, meta)).setup().get();
        idle();
        assertEquals("harbour \n a port", ((android.widget.TextView) editor.findViewById(R.id.sent_meta_desc)).getText().toString());
        ((android.widget.EditText) editor.findViewById(R.id.sent_content_edit)).setText("The harbour is busy.");
        ((android.widget.EditText) editor.findViewById(R.id.sent_explain_edit)).setText("present tense");
        // Options item id 100 saves the edit. Afterwards the list holds only the word and the
        // edited sentence, so the original sentence text was replaced rather than kept beside the
        // new one.
        editor.onOptionsItemSelected(item(com.actionbarsherlock.view.MenuItem.class, 100, null));
        assertEquals("harbour|The harbour is busy.|", shownList(DictSyncManager.loadList(0, 2, -1, "")));
        // The explanation typed into the editor is stored as the edited entry's note.
        assertEquals("present tense", DictSyncManager.getCustomizeListItem("The harbour is busy.", 1).note);
    }

    /**
     * Same flattening as shown(), but for the map loadList returns. LinkedHashMap iterates groups
     * in insertion order, so the string follows the loader's grouping.
     */
    private static String shownList(java.util.LinkedHashMap<String, java.util.ArrayList<CustomizeListItem>> list) {
        StringBuilder text = new StringBuilder();
        for (java.util.ArrayList<CustomizeListItem> group : list.values())
            for (CustomizeListItem entry : group) text.append(entry.idx.word).append('|');
        return text.toString();
    }
}
