/*
 * Exercises the reading screen end to end against a local content server and a MediaPlayerService
 * instance that the application binds to. setUp starts the server and the service and registers
 * the service's binder for bindService, so every activity opened by a test talks to the same
 * service the assertions read; tearDown destroys both. Most tests enter through openFromShortcut,
 * which starts the reader from the main screen's shortcut and waits until the service plays and
 * the article is loaded. The main looper is paused, so posted work runs only when a helper idles
 * it or lets time pass with advance, and sentence timings such as the 2.5 s end of the first
 * sentence drive the highlight, repeat and timestamp checks.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.CustomizeListItem;
import com.altatro.dict.DictSyncManager;
import com.altatro.dict.util.JniApi;
import com.altatro.server.ContentServer;
import com.altatro.ting.ContentServerRule;
import com.altatro.ting.R;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.core.Constants;
import com.altatro.ting.io.model.RecordingModel;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.service.MediaPlayerService;
import com.altatro.ting.ui.fragment.ArticleListFragment;
import com.altatro.ting.ui.fragment.ArticleListFragmentTest;
import com.altatro.ting.util.Analytics;
import com.google.android.exoplayer.j_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.altatro.ting.ContentServerRule.await;
import static com.altatro.ting.service.MediaPlayerServiceTest.MEDIA_MS;
import static com.altatro.ting.service.MediaPlayerServiceTest.advance;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TingReaderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    /**
     * Created once per test and shared with every activity through the binder registered in setUp;
     * the controller is kept so tearDown can destroy the service.
     */
    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerService service;
    /**
     * Kept so a test can pause and resume the reader around the settings screens.
     */
    private ActivityController<TingReaderActivity> readerController;

    @Before
    public void setUp() throws Exception {
        server = com.altatro.ting.service.MediaPlayerServiceTest.startContent(app);
        controller = Robolectric.buildService(MediaPlayerService.class).create();
        service = controller.get();
        // Without this, bindService from the reader would not reach this instance, and the
        // assertions on service would watch a different player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /** The article shortcut: the main screen opens the reader, which plays the article. */
    private TingReaderActivity openFromShortcut(String id) throws Exception {
        // The shortcutArticle extra makes the main screen start the reader; the started intent is
        // taken and built by hand, since Robolectric does not launch the next activity itself.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class,
                new Intent().putExtra("shortcutArticle", id)).setup().get();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        // visible() attaches the window so views are laid out; the touch helper reads line
        // geometry and the scroll test reads heights.
        readerController = Robolectric.buildActivity(TingReaderActivity.class, next).setup().visible();
        TingReaderActivity reader = readerController.get();
        // Both conditions are awaited because playback and article loading finish independently.
        await(() -> service.isPlaying() && reader.article != null);
        return reader;
    }

    private static int background(View view) {
        // A background that is not a plain colour counts as 0, which is how an unhighlighted
        // sentence row reads.
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    @Test
    public void showsTheTextWithThePlayingSentenceAndTheTranslation() throws Exception {
        TingReaderActivity reader = openFromShortcut("a01");
        assertEquals("a01", reader.article.uuid);
        LinearLayout sentences = (LinearLayout) reader.findViewById(R.id.reader_sentences);
        // Each child of reader_sentences is one sentence row holding the text at index 0 and its
        // translation at index 1.
        assertEquals(3, sentences.getChildCount());
        ViewGroup second = (ViewGroup) sentences.getChildAt(1);
        assertEquals("Everyone in town talks about it.", ((TextView) second.getChildAt(0)).getText().toString());
        TextView translation = (TextView) second.getChildAt(1);
        assertEquals("[zh] Everyone in town talks about it.", translation.getText().toString());
        assertEquals(View.VISIBLE, translation.getVisibility());

        int highlight = app.getResources().getColor(R.color.reader_highlight);
        // 2900 ms passes the 2.5 s end of the first sentence, so row 1 takes the highlight colour
        // and row 0 has no colour background.
        advance(2900);
        assertEquals(1, reader.highlighted);
        assertEquals(highlight, background(second));
        assertEquals(0, background(sentences.getChildAt(0)));

        // The translation item toggles visibility; one click hides the translation shown so far.
        shadowOf(reader).clickMenuItem(TingReaderActivity.MENU_TRANSLATION);
        assertEquals(View.GONE, translation.getVisibility());
        // The reader settings, told that this article has a translation
        shadowOf(reader).clickMenuItem(TingReaderActivity.MENU_SETTINGS);
        Intent settings = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The default passed is true, so this fails both when the extra is true and when it is
        // missing.
        assertFalse(settings.getBooleanExtra("noTranslation", true));

        // While playing, the play button pauses.
        reader.findViewById(R.id.reader_play).performClick();
        assertFalse(service.isPlaying());
    }

    private static void tap(ListView list, int position) {
        // The position is passed as the id too; then 10 ms pass so work posted by the click runs.
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        advance(10);
    }

    /** On a small screen, where the text scrolls. */
    @Test
    @Config(qualifiers = "h240dp")
    public void readerSettingsTakeEffectWhenTheReaderResumes() throws Exception {
        TingReaderActivity reader = openFromShortcut("a01");
        // Keep-screen-on starts set, so finding it cleared later shows the settings took effect.
        assertNotEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        shadowOf(reader).clickMenuItem(TingReaderActivity.MENU_SETTINGS);
        // The reader is paused while the settings screens run, as when another activity covers it;
        // the changes must apply on resume.
        readerController.pause();
        Activity settings = Robolectric.buildActivity(ReaderSettingActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        tap(list, 10); // keep the screen on: off
        tap(list, 20); // keep the current sentence in the middle: on
        // The font-size seekbar comes from a fresh view of row 16; after setting progress 6 the
        // test calls onStopTrackingTouch as a finished drag would.
        SeekBar fontSize = (SeekBar) list.getAdapter().getView(16, null, list).findViewById(R.id.setting_slider_seekbar);
        fontSize.setProgress(6);
        shadowOf(fontSize).getOnSeekBarChangeListener().onStopTrackingTouch(fontSize);
        tap(list, 3); // subtitles
        Activity subtitles = Robolectric.buildActivity(ReaderSettingListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        tap((ListView) subtitles.findViewById(R.id.list), 2); // original only
        readerController.resume();

        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LinearLayout sentences = (LinearLayout) reader.findViewById(R.id.reader_sentences);
        ViewGroup second = (ViewGroup) sentences.getChildAt(1);
        // Progress 6 gives a text size of 24 pixels in this configuration.
        assertEquals(24f, ((TextView) second.getChildAt(0)).getTextSize(), 0.01);
        assertEquals(View.VISIBLE, second.getChildAt(0).getVisibility());
        // Original-only hides the translation but keeps the sentence text shown.
        assertEquals(View.GONE, second.getChildAt(1).getVisibility());
        // 3200 ms puts playback inside the second sentence.
        advance(3200);
        assertEquals(1, reader.highlighted);
        ScrollView scroll = (ScrollView) reader.findViewById(R.id.reader_scroll);
        scroll.computeScroll(); // the smooth scroll, whose time has run, takes its place as a frame would
        // With centring on, the middle of row 1, measured against the scroll offset, sits within 1
        // px of the viewport's middle; h240dp makes the text taller than the screen so a scroll is
        // needed.
        assertEquals(scroll.getHeight() / 2, second.getTop() + second.getHeight() / 2 - scroll.getScrollY(), 1);
    }

    @Test
    public void pickedWordsAreLookedUpAndATapOnlyInTapMode() throws Exception {
        // Tap capture off and auto-add to the word list on; the same sentence is then touched in
        // both tap modes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_tapCaptureMode", false)
                .putBoolean("key_autoAddWordList", true).commit();
        TingReaderActivity reader = openFromShortcut("a01");
        LinearLayout sentences = (LinearLayout) reader.findViewById(R.id.reader_sentences);
        SelectedTextView sentence = (SelectedTextView) ((ViewGroup) sentences.getChildAt(0)).getChildAt(0);
        // Cleared so indices 0 and 1 below refer to this test's lookups only.
        AppConfig.searchedWords.clear();
        touch(sentence, MotionEvent.ACTION_DOWN, 9);
        touch(sentence, MotionEvent.ACTION_UP, 9);
        // With tap mode off, a plain tap at offset 9 opens no dialog and looks nothing up.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(AppConfig.searchedWords.isEmpty());
        // a drag over words looks them up whatever the tap mode
        touch(sentence, MotionEvent.ACTION_DOWN, 3);
        touch(sentence, MotionEvent.ACTION_MOVE, 9);
        touch(sentence, MotionEvent.ACTION_UP, 9);
        // Down at offset 3, then move and up at offset 9, selects the words between, looked up
        // together as "small robot".
        assertEquals("small robot", AppConfig.searchedWords.get(0));
        // Clearing the selection must reset the selected flag on every WordSpan in the text.
        sentence.clearSelection();
        for (WordSpan word : ((Spanned) sentence.getText()).getSpans(0, sentence.length(), WordSpan.class))
            assertFalse(word.selected);

        // The reader is not reopened after this write, so the mode must be read at touch time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_tapCaptureMode", true).commit();
        touch(sentence, MotionEvent.ACTION_DOWN, 9);
        touch(sentence, MotionEvent.ACTION_UP, 9);
        // In tap mode the same tap at offset 9 opens a dialog titled with the single word and
        // records the lookup.
        assertEquals("robot", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertEquals("robot", AppConfig.searchedWords.get(1));
        java.util.List<String> words = new java.util.ArrayList<>();
        // With auto-add on, the looked-up word must appear in the list from
        // DictSyncManager.loadList; all groups are flattened so the check does not depend on
        // grouping, and the words form the failure message.
        for (java.util.List<CustomizeListItem> group : DictSyncManager.loadList(0, 2, -1, "").values())
            for (CustomizeListItem item : group) words.add(item.idx.word);
        assertTrue(words.toString(), words.contains("robot"));
    }

    private static String label(TingReaderActivity reader, int id) {
        return ((Button) reader.findViewById(id)).getText().toString();
    }

    private int position() {
        // Reads the position from the service's underlying player rather than from the UI.
        return service.player.getPlayer().getCurrentPosition();
    }

    @Test
    public void theControlBarRepeatsAToBStepsTheSpeedAndStopsAtTheEnd() throws Exception {
        TingReaderActivity reader = openFromShortcut("a01");
        // The A-B button cycles Off, A, A-B and back to Off over three clicks.
        View ab = reader.findViewById(R.id.reader_ab);
        advance(1000);
        ab.performClick();
        assertEquals("A", label(reader, R.id.reader_ab));
        // Point A is taken about 1000 ms in, and B about 2000 ms later.
        int a = position();
        advance(2000);
        ab.performClick();
        assertEquals("A-B", label(reader, R.id.reader_ab));
        advance(1500);
        // Without a loop, 1500 ms past B would leave playback about 3500 ms past A; staying under
        // A plus 1600 shows it jumped back to A at B and kept playing.
        assertTrue(position() < a + 1600);
        assertTrue(service.isPlaying());
        ab.performClick();
        assertEquals("Off", label(reader, R.id.reader_ab));

        // the label and the player's speed step together, from 2.0x round to 0.6x
        reader.findViewById(R.id.reader_speed).performClick();
        assertEquals("1.2x", label(reader, R.id.reader_speed));
        assertEquals(1.2f, ((j_2) service.player.getPlayer()).getPlaybackSpeed(), 0.001);
        for (int i = 0; i < 5; i++) reader.findViewById(R.id.reader_speed).performClick();
        assertEquals("0.6x", label(reader, R.id.reader_speed));
        assertEquals(0.6f, ((j_2) service.player.getPlayer()).getPlaybackSpeed(), 0.001);

        // Two clicks from the starting mode reach "Stop at end".
        reader.findViewById(R.id.reader_mode).performClick();
        reader.findViewById(R.id.reader_mode).performClick();
        assertEquals("Stop at end", label(reader, R.id.reader_mode));
        // A full MEDIA_MS plus one second runs past the article's end; playback stops and a01
        // stays current instead of a next article starting.
        advance(MEDIA_MS);
        advance(1000);
        assertFalse(service.isPlaying());
        assertEquals("a01", service.currentArticle.uuid);
    }

    @Test
    public void studyRepeatIsOfferedAsVipThenRepeatsEachSentence() throws Exception {
        // Repeat interval 1 and level 2 are written before the reader opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_studyRepeatInterval", 1)
                .putInt("key_studyRepeatLevel", 2).commit();
        TingReaderActivity reader = openFromShortcut("a01");
        View study = reader.findViewById(R.id.reader_study);
        // Without VIP, the study button asks first; confirming opens PurchaseActivity, leaves the
        // player idle and the button Off.
        study.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MediaPlayerService.STATUS_IDLE, service.getPlayState());
        assertEquals("Off", label(reader, R.id.reader_study));

        // A VIP end time one day (86400000 ms) after now makes the next click turn study repeat on
        // at once, with no dialog.
        JniApi.setAppSetting("tool_vip_end_time", String.valueOf(System.currentTimeMillis() + 86400000L));
        study.performClick();
        assertEquals("On", label(reader, R.id.reader_study));
        // the first sentence ends at 2.5 s: a pause, then the sentence again
        advance(2800);
        // At 2.8 s playback is paused after the first sentence; one second later it plays again
        // from under 1000 ms, back at that sentence.
        assertFalse(service.isPlaying());
        advance(1000);
        assertTrue(service.isPlaying());
        assertTrue(position() < 1000);
    }

    /** A touch on the character at offset of the view's text. */
    private static void touch(SelectedTextView view, int action, int offset) {
        Layout layout = view.getLayout();
        float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        // Down time, event time and meta state are all 0; the event goes through
        // dispatchTouchEvent as a screen touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theNoteEditorReturnsTheNoteAndItIsKept() throws Exception {
        TingReaderActivity reader = openFromShortcut("a02");
        reader.findViewById(R.id.reader_note_edit).performClick();
        // The editor is started for a result; this intent is kept to match the result back to the
        // request.
        Intent edit = shadowOf(reader).getNextStartedActivityForResult().intent;
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editText)).setText("river words");
        // Menu item 0 saves and finishes with -1, which is Activity.RESULT_OK.
        shadowOf(editor).clickMenuItem(0);
        assertTrue(editor.isFinishing());
        assertEquals(-1, shadowOf(editor).getResultCode());
        // The result is handed to the reader by hand, since the two separately built activities
        // are not linked.
        shadowOf(reader).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("river words", ((TextView) reader.findViewById(R.id.reader_note)).getText().toString());

        // A one-element array lets the anonymous callback store the loaded article.
        final TingArticleModel[] loaded = new TingArticleModel[1];
        AppConfig.loadArticle(app.getContentResolver(), "a02", new ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                loaded[0] = (TingArticleModel) result;
            }
        });
        await(() -> loaded[0] != null);
        // Loading a02 again through AppConfig shows the note was stored, not only displayed.
        assertEquals("river words", loaded[0].note.note);
    }

    @Test
    public void anEvaluationResultColoursTheWordsItScores() {
        RecordingModel recording = new RecordingModel("A small robot", null, 0);
        // No activity is involved; the recording's text is given a span builder directly.
        recording.spanbuilder = new SpannableStringBuilder(recording.text);
        recording.evaluation_result = "{\"total_score\": 3.1, \"words\": [{\"word\": \"A\", \"score\": 4.5},"
                + " {\"word\": \"small\", \"score\": 3}, {\"word\": \"robot\", \"score\": 1.2}]}";
        SpannableStringBuilder colored = recording.getColorfulResult();
        ForegroundColorSpan[] spans = colored.getSpans(0, colored.length(), ForegroundColorSpan.class);
        // One span per scored word: "A" starts at 0, "small" at 2 and "robot" at 8 of "A small
        // robot".
        assertEquals(3, spans.length);
        // Score 3 takes the fair colour and 1.2 the poor colour; the total_score of 3.1 is
        // asserted below as a score of 62.
        assertEquals(app.getResources().getColor(R.color.evaluation_fair), spans[1].getForegroundColor());
        assertEquals(8, colored.getSpanStart(spans[2]));
        assertEquals(app.getResources().getColor(R.color.evaluation_poor), spans[2].getForegroundColor());
        assertEquals(62, recording.score);
    }

    @Test
    public void aSentenceGoesToFavouritesWithTheArticleAsItsSource() throws Exception {
        TingReaderActivity reader = openFromShortcut("a01");
        // Sentence 1, which starts at 2.5 s, is made current without waiting for playback.
        reader.highlight(1);
        // The Robolectric item is wrapped so it reaches the handler as the action bar library's
        // MenuItem.
        reader.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
                new org.robolectric.fakes.RoboMenuItem(TingReaderActivity.MENU_FAVOURITE)));
        Intent add = shadowOf(reader).getNextStartedActivity();
        assertEquals(AddToFavSentenceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Everyone in town talks about it.", add.getStringExtra(AddToFavSentenceActivity.EXTRA_WORD));
        assertEquals("[zh] Everyone in town talks about it.", add.getStringExtra(AddToFavSentenceActivity.EXTRA_EXPLAIN));
        // The meta extra is parsed back; its "ting" entry names the source article.
        java.util.Map<String, Object> source = (java.util.Map<String, Object>)
                com.altatro.ting.data.MetaParser.parse(add.getStringExtra(AddToFavSentenceActivity.EXTRA_META)).get("ting");
        assertEquals("a01", source.get("article_id"));
        // The timestamp is the sentence's 2.5 s start as minutes:seconds.hundredths.
        assertEquals("00:02.50", source.get("timestamp"));
    }

    @Test
    public void downloadedArticlesNeverOpenedOnlineAreReadAndPlayedOffline() throws Exception {
        // The channel is opened online so a02 and a03 can be downloaded; neither is opened in the
        // reader before going offline.
        ArticleListFragmentTest.open("ch-news", 23);
        DownloadTest.download("a02");
        DownloadTest.download("a03");
        // Stopping the server and clearing the active network means everything below must come
        // from local files.
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        java.util.List<DataSource> played = new java.util.ArrayList<>();
        // Each data source handed to the media player is recorded, and each is reported to last
        // MEDIA_MS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0);
        });

        OfflineChannalListActivty channels = Robolectric.buildActivity(OfflineChannalListActivty.class).setup().get();
        shadowOf((ListView) channels.findViewById(android.R.id.list)).performItemClick(0);
        ArticleListActivity offline = Robolectric.buildActivity(ArticleListActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();
        ArticleListFragment list = (ArticleListFragment) offline.getSupportFragmentManager().findFragmentById(R.id.article_list_fragment);
        // More rows than headers plus one means both downloaded articles are listed.
        await(() -> list.getListView().getCount() > list.getListView().getHeaderViewsCount() + 1);
        shadowOf(list.getListView()).performItemClick(list.getListView().getHeaderViewsCount()); // a02, the newer
        TingReaderActivity reader = Robolectric.buildActivity(TingReaderActivity.class,
                shadowOf(offline).getNextStartedActivity()).setup().visible().get();
        await(() -> service.isPlaying() && reader.article != null);
        LinearLayout sentences = (LinearLayout) reader.findViewById(R.id.reader_sentences);
        assertEquals("The river finds a quiet place.",
                ((TextView) ((ViewGroup) sentences.getChildAt(0)).getChildAt(0)).getText().toString());
        // The last source played is the local media file for a02.
        assertEquals(DataSource.toDataSource(Analytics.getMediaFile("a02", false).getPath()), played.get(played.size() - 1));

        // the channel's offline articles follow one another
        advance(MEDIA_MS);
        // When a02 runs out the service moves on to a03, again from its local file.
        await(() -> service.isPlaying() && service.currentArticle.uuid.equals("a03"));
        assertEquals(DataSource.toDataSource(Analytics.getMediaFile("a03", false).getPath()), played.get(played.size() - 1));
        // The previous-line broadcast returns playback to a02.
        app.sendBroadcast(new Intent(Constants.NOTIFICATION_PREVLINE));
        await(() -> service.isPlaying() && service.currentArticle.uuid.equals("a02"));
    }
}
