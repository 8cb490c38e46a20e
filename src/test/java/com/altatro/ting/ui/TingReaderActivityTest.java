package com.altatro.ting.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.common.callback.ResultCallback;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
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
    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerService service;

    @Before
    public void setUp() throws Exception {
        server = com.altatro.ting.service.MediaPlayerServiceTest.startContent(app);
        controller = Robolectric.buildService(MediaPlayerService.class).create();
        service = controller.get();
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
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class,
                new Intent().putExtra("shortcutArticle", id)).setup().get();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        TingReaderActivity reader = Robolectric.buildActivity(TingReaderActivity.class, next).setup().visible().get();
        await(() -> service.isPlaying() && reader.article != null);
        return reader;
    }

    private static int background(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    @Test
    public void showsTheTextWithThePlayingSentenceAndTheTranslation() throws Exception {
        TingReaderActivity reader = openFromShortcut("a01");
        assertEquals("a01", reader.article.uuid);
        LinearLayout sentences = (LinearLayout) reader.findViewById(R.id.reader_sentences);
        assertEquals(3, sentences.getChildCount());
        ViewGroup second = (ViewGroup) sentences.getChildAt(1);
        assertEquals("Everyone in town talks about it.", ((TextView) second.getChildAt(0)).getText().toString());
        TextView translation = (TextView) second.getChildAt(1);
        assertEquals("[zh] Everyone in town talks about it.", translation.getText().toString());
        assertEquals(View.VISIBLE, translation.getVisibility());

        int highlight = app.getResources().getColor(R.color.reader_highlight);
        advance(2900);
        assertEquals(1, reader.highlighted);
        assertEquals(highlight, background(second));
        assertEquals(0, background(sentences.getChildAt(0)));

        shadowOf(reader).clickMenuItem(TingReaderActivity.MENU_TRANSLATION);
        assertEquals(View.GONE, translation.getVisibility());
        // The reader settings, told that this article has a translation
        shadowOf(reader).clickMenuItem(TingReaderActivity.MENU_SETTINGS);
        Intent settings = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("noTranslation", true));

        reader.findViewById(R.id.reader_play).performClick();
        assertFalse(service.isPlaying());
    }

    @Test
    public void draggingOverWordsSelectsThemAsLookedUp() throws Exception {
        TingReaderActivity reader = openFromShortcut("a01");
        LinearLayout sentences = (LinearLayout) reader.findViewById(R.id.reader_sentences);
        SelectedTextView sentence = (SelectedTextView) ((ViewGroup) sentences.getChildAt(0)).getChildAt(0);
        AppConfig.searchedWords.clear();
        touch(sentence, MotionEvent.ACTION_DOWN, 3);
        touch(sentence, MotionEvent.ACTION_MOVE, 9);
        touch(sentence, MotionEvent.ACTION_UP, 9);
        assertEquals("small robot", AppConfig.searchedWords.get(0));
        sentence.clearSelection();
        for (WordSpan word : ((Spanned) sentence.getText()).getSpans(0, sentence.length(), WordSpan.class))
            assertFalse(word.selected);
    }

    /** A touch on the character at offset of the view's text. */
    private static void touch(SelectedTextView view, int action, int offset) {
        Layout layout = view.getLayout();
        float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theNoteEditorReturnsTheNoteAndItIsKept() throws Exception {
        TingReaderActivity reader = openFromShortcut("a02");
        reader.findViewById(R.id.reader_note_edit).performClick();
        Intent edit = shadowOf(reader).getNextStartedActivityForResult().intent;
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editText)).setText("river words");
        shadowOf(editor).clickMenuItem(0);
        assertTrue(editor.isFinishing());
        assertEquals(-1, shadowOf(editor).getResultCode());
        shadowOf(reader).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("river words", ((TextView) reader.findViewById(R.id.reader_note)).getText().toString());

        final TingArticleModel[] loaded = new TingArticleModel[1];
        AppConfig.loadArticle(app.getContentResolver(), "a02", new ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                loaded[0] = (TingArticleModel) result;
            }
        });
        await(() -> loaded[0] != null);
        assertEquals("river words", loaded[0].note.note);
    }

    @Test
    public void anEvaluationResultColoursTheWordsItScores() {
        RecordingModel recording = new RecordingModel("A small robot", null, 0);
        recording.spanbuilder = new SpannableStringBuilder(recording.text);
        recording.evaluation_result = "{\"total_score\": 3.1, \"words\": [{\"word\": \"A\", \"score\": 4.5},"
                + " {\"word\": \"small\", \"score\": 3}, {\"word\": \"robot\", \"score\": 1.2}]}";
        SpannableStringBuilder colored = recording.getColorfulResult();
        ForegroundColorSpan[] spans = colored.getSpans(0, colored.length(), ForegroundColorSpan.class);
        assertEquals(3, spans.length);
        assertEquals(app.getResources().getColor(R.color.evaluation_fair), spans[1].getForegroundColor());
        assertEquals(8, colored.getSpanStart(spans[2]));
        assertEquals(app.getResources().getColor(R.color.evaluation_poor), spans[2].getForegroundColor());
        assertEquals(62, recording.score);
    }

    @Test
    public void aSentenceGoesToFavouritesWithTheArticleAsItsSource() throws Exception {
        TingReaderActivity reader = openFromShortcut("a01");
        reader.highlight(1);
        reader.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
                new org.robolectric.fakes.RoboMenuItem(TingReaderActivity.MENU_FAVOURITE)));
        Intent add = shadowOf(reader).getNextStartedActivity();
        assertEquals(AddToFavSentenceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Everyone in town talks about it.", add.getStringExtra(AddToFavSentenceActivity.EXTRA_WORD));
        assertEquals("[zh] Everyone in town talks about it.", add.getStringExtra(AddToFavSentenceActivity.EXTRA_EXPLAIN));
        java.util.Map<String, Object> source = (java.util.Map<String, Object>)
                com.altatro.ting.data.MetaParser.parse(add.getStringExtra(AddToFavSentenceActivity.EXTRA_META)).get("ting");
        assertEquals("a01", source.get("article_id"));
        assertEquals("00:02.50", source.get("timestamp"));
    }

    @Test
    public void downloadedArticlesNeverOpenedOnlineAreReadAndPlayedOffline() throws Exception {
        ArticleListFragmentTest.open("ch-news", 23);
        DownloadTest.download("a02");
        DownloadTest.download("a03");
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        java.util.List<DataSource> played = new java.util.ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0);
        });

        OfflineChannalListActivty channels = Robolectric.buildActivity(OfflineChannalListActivty.class).setup().get();
        shadowOf((ListView) channels.findViewById(android.R.id.list)).performItemClick(0);
        ArticleListActivity offline = Robolectric.buildActivity(ArticleListActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();
        ArticleListFragment list = (ArticleListFragment) offline.getSupportFragmentManager().findFragmentById(R.id.article_list_fragment);
        await(() -> list.getListView().getCount() > list.getListView().getHeaderViewsCount() + 1);
        shadowOf(list.getListView()).performItemClick(list.getListView().getHeaderViewsCount()); // a02, the newer
        TingReaderActivity reader = Robolectric.buildActivity(TingReaderActivity.class,
                shadowOf(offline).getNextStartedActivity()).setup().visible().get();
        await(() -> service.isPlaying() && reader.article != null);
        LinearLayout sentences = (LinearLayout) reader.findViewById(R.id.reader_sentences);
        assertEquals("The river finds a quiet place.",
                ((TextView) ((ViewGroup) sentences.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(DataSource.toDataSource(Analytics.getMediaFile("a02", false).getPath()), played.get(played.size() - 1));

        // the channel's offline articles follow one another
        advance(MEDIA_MS);
        await(() -> service.isPlaying() && service.currentArticle.uuid.equals("a03"));
        assertEquals(DataSource.toDataSource(Analytics.getMediaFile("a03", false).getPath()), played.get(played.size() - 1));
        app.sendBroadcast(new Intent(Constants.NOTIFICATION_PREVLINE));
        await(() -> service.isPlaying() && service.currentArticle.uuid.equals("a02"));
    }
}
