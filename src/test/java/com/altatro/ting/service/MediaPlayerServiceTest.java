/*
 * Drives MediaPlayerService under a paused main looper, so media time moves only when a test calls
 * advance, which idles the looper for a given span. setUp starts a content server, points the app
 * at it through shared preferences and gives every media source MEDIA_MS of sound. It then creates
 * the service and collects each local prepared and highlight broadcast into local. Each test plays
 * an article, steps time and checks what the service did. The areas covered are notification
 * actions, play modes, sentence stepping, speed, A-B repeat, study and line repeat, desk lyrics,
 * headset unplug, the sleep timer and the listen log. tearDown destroys the service and then stops
 * the server.
 */
package com.altatro.ting.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.altatro.server.ContentServer;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.core.Constants;
import com.altatro.ting.ui.view.DeskLrcView;
import com.google.android.exoplayer.j_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static com.altatro.ting.ContentServerRule.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The player under Robolectric's MediaPlayer: each article's media lasts 8 s, its sentences start at 0, 2.5 and 5 s. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MediaPlayerServiceTest {
    /**
     * Used both as the media duration given to ShadowMediaPlayer and as the step that carries
     * playback to the end of an article.
     */
    public static final int MEDIA_MS = 8000;
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerService service;
    /**
     * Local broadcasts in arrival order; after play() the first entry is the prepared notice of
     * the article.
     */
    final List<Intent> local = new ArrayList<>();

    /** Starts the content server stand-in and gives every media source MEDIA_MS of sound. */
    public static ContentServer startContent(Application app) throws IOException {
        ContentServer server = ContentServer.start(ContentServer.DATA);
        // commit() writes synchronously, so the service created next already reads key_server_host
        // as the started server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_server_host", server.url())
                .putBoolean("reader_setting_use_wlan", true).commit();
        // MediaInfo takes a duration and a preparation delay: MEDIA_MS long and prepared with no
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        return server;
    }

    public static void advance(int ms) {
        // In PAUSED mode idleFor moves the looper clock forward by ms and runs everything due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() throws Exception {
        server = startContent(app);
        controller = Robolectric.buildService(MediaPlayerService.class).create();
        service = controller.get();
        IntentFilter filter = new IntentFilter("NOTIFICATION_PLAY_RESOURCE_PREPARED");
        filter.addAction("NOTIFICATION_PLAY_HIGHLIGHT_SENTENCE");
        // One receiver takes both actions, so highlights and prepared notices share one list and
        // keep their order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    private void play(String id) throws Exception {
        service.playArticle(id);
        // playArticle returns before playback starts, so await polls until the service plays and
        // its current article is id.
        await(() -> service.isPlaying() && service.currentArticle.uuid.equals(id));
    }

    private int lastHighlight() {
        // Scans from the end so the latest highlight counts; -1 means none was sent or the intent
        // had no index.
        for (int i = local.size() - 1; i >= 0; i--)
            if (local.get(i).getAction().equals("NOTIFICATION_PLAY_HIGHLIGHT_SENTENCE"))
                return local.get(i).getIntExtra("index", -1);
        return -1;
    }

    @Test
    public void playsAnArticleWithItsNotificationThenTheNextOfItsChannel() throws Exception {
        play("a01");
        Intent prepared = local.get(0);
        assertEquals("a01", prepared.getStringExtra("id"));
        assertEquals("Slow News", prepared.getStringExtra("line"));
        assertEquals("ch-news", service.currentChannel.uuid);
        advance(600);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // the notification's buttons are system-wide broadcasts; the receiver hands them on
        app.sendBroadcast(new Intent(Constants.NOTIFICATION_PAUSE));
        advance(10);
        assertFalse(service.isPlaying());
        app.sendBroadcast(new Intent(Constants.NOTIFICATION_PLAY_OR_PAUSE));
        advance(10);
        assertTrue(service.isPlaying());
        service.togglePlayPause();
        assertFalse(service.isPlaying());
        service.togglePlayPause();
        // sequential: at the end of the media the next article of the channel plays
        advance(MEDIA_MS);
        // a02 follows a01 in the channel, and PREVLINE from a02 returns to a01.
        await(() -> service.isPlaying() && service.currentArticle.uuid.equals("a02"));
        app.sendBroadcast(new Intent(Constants.NOTIFICATION_PREVLINE));
        await(() -> service.isPlaying() && service.currentArticle.uuid.equals("a01"));
    }

    @Test
    public void playModesDecideWhatFollowsTheEnd() throws Exception {
        play("a01");
        service.setPlayMode(MediaPlayerService.PLAY_MODE_SINGLE_LOOP);
        // 100 ms past the 8 s end, single loop starts a01 again instead of moving on.
        advance(MEDIA_MS + 100);
        await(() -> service.isPlaying());
        assertEquals("a01", service.currentArticle.uuid);

        service.setPlayMode(MediaPlayerService.PLAY_MODE_STOP_AT_END);
        advance(MEDIA_MS + 100);
        // An extra second past the end shows that stop-at-end does not restart anything.
        advance(1000);
        assertFalse(service.isPlaying());

        service.setPlayMode(MediaPlayerService.PLAY_MODE_LIST_LOOP);
        // In list loop, previous from a01 wraps to the last index of articleList, and next from
        // there wraps back to a01.
        assertTrue(service.playPreviousArticle());
        int last = service.articleList.size() - 1;
        await(() -> service.isPlaying() && service.articleIndex == last);
        assertTrue(service.playNextArticle());
        await(() -> service.isPlaying() && service.currentArticle.uuid.equals("a01"));

        service.setPlayMode(MediaPlayerService.PLAY_MODE_SEQUENTIAL);
        // Sequential mode does not wrap, so there is no article before a01 and the call returns
        // false.
        assertFalse(service.playPreviousArticle());
    }

    @Test
    public void sentencesAreFollowedAndStepped() throws Exception {
        play("a01");
        advance(600);
        // At 0.6 s sentence 0 (0 to 2.5 s) is lit; at 2.9 s sentence 1, which starts at 2.5 s, is
        // lit.
        assertEquals(0, lastHighlight());
        advance(2300);
        assertEquals(1, lastHighlight());
        // The jump lands at 5 s, so 0.4 s later sentence 2 is lit at about 5.4 s.
        service.playNextSentence();
        advance(400);
        assertEquals(2, lastHighlight());
        // more than 2.5 s into a sentence, "previous" starts it again
        advance(2300);
        service.playPreviousSentence();
        advance(300);
        assertEquals(2, lastHighlight());
        // At about 7.7 s, 2.7 s into sentence 2, previous restarts it at 5 s, giving about 5.3 s
        // after 300 ms.
        assertTrue(service.player.getPlayer().getCurrentPosition() < 5500);
        // within 2.5 s of its start, "previous" goes to the sentence before
        service.playPreviousSentence();
        advance(300);
        assertEquals(1, lastHighlight());
        // At about 5.3 s, only 0.3 s into sentence 2, previous goes back to sentence 1 at 2.5 s,
        // so the position is about 2.8 s.
        assertTrue(service.player.getPlayer().getCurrentPosition() < 3000);
    }

    @Test
    public void speedIndexMapsToSpeedsAndWraps() throws Exception {
        play("a01");
        // the player that can't change speed is rebuilt at the chosen one
        assertEquals("2.0x", service.setSpeedIndex(5));
        assertTrue(service.player.getPlayer() instanceof j_2);
        assertEquals(2.0f, ((j_2) service.player.getPlayer()).getPlaybackSpeed(), 0.001);
        assertTrue(service.isPlaying());
        // Index 5 gives 2.0x and 1 gives 1.2x, while 6 wraps round to -2, which gives 0.6x.
        assertEquals("0.6x", service.setSpeedIndex(6));
        assertEquals(-2, service.speedIndex);
        assertEquals(0.6f, ((j_2) service.player.getPlayer()).getPlaybackSpeed(), 0.001);
        assertEquals("1.2x", service.setSpeedIndex(1));
        assertEquals(1.2f, ((j_2) service.player.getPlayer()).getPlaybackSpeed(), 0.001);
    }

    @Test
    public void abRepeatReturnsToPointA() throws Exception {
        play("a01");
        advance(1000);
        // Point A is set at about 1 s; B is set about 2 s later, once isSeekAllowed(2) confirms it
        // may be.
        assertTrue(service.setSeekState(1));
        advance(2000);
        assertTrue(service.isSeekAllowed(2));
        service.setSeekState(2);
        int a = service.seekStartPosition;
        advance(50);
        // 50 ms after B is set, playback is back within 400 ms of A.
        assertTrue(service.player.getPlayer().getCurrentPosition() < a + 400);
        advance(2500);
        // 2.5 s is longer than the roughly 2 s span from A to B, so still being before B shows
        // that the range looped.
        assertTrue(service.player.getPlayer().getCurrentPosition() < service.seekEndPosition);
        assertTrue(service.isPlaying());
        // a sentence outside A-B can't be reached while the range repeats
        assertFalse(service.playFromTime(service.currentArticle.timestamps[2], true));
        assertTrue(service.player.getPlayer().getCurrentPosition() < service.seekEndPosition);
    }

    @Test
    public void studyRepeatReplaysEachSentenceThenMovesOn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_studyRepeatInterval", 1)
                .putInt("key_studyRepeatLevel", 2).commit();
        service.setPlayState(MediaPlayerService.STATUS_PLAYING);
        play("a01");
        // At 2.8 s, just past sentence 0's end at 2.5 s, playback is paused; a second later it
        // plays sentence 0 again from near its start.
        advance(2800);
        assertFalse(service.isPlaying());
        advance(1000);
        assertTrue(service.isPlaying());
        assertTrue(service.player.getPlayer().getCurrentPosition() < 1000);
        assertEquals(0, lastHighlight());
        advance(2600);
        assertFalse(service.isPlaying());
        // After the second pause, playback moves on to sentence 1 rather than repeating sentence 0
        // again.
        advance(1200);
        assertTrue(service.isPlaying());
        assertEquals(1, lastHighlight());
        // a repeat still waiting when the service ends does not run
        advance(2600);
        assertFalse(service.isPlaying());
        controller.destroy();
        // The pending repeat's time passes with the service already destroyed.
        advance(1200);
        // A fresh service is built because tearDown destroys controller once more.
        controller = Robolectric.buildService(MediaPlayerService.class).create();
    }

    @Test
    public void lineRepeatPlaysEachSentenceTwiceMore() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_studyLineRepeatLevel", 2).commit();
        play("a01");
        advance(2900);
        // At 2.9 s playback is back in sentence 0. Three plays of 2.5 s end at 7.5 s, so after
        // another 5.6 s (8.5 s in all) it is 1 s into sentence 1.
        assertTrue(service.player.getPlayer().getCurrentPosition() < 1000);
        assertEquals(0, lastHighlight());
        advance(5600);
        assertEquals(1, lastHighlight());
    }

    @Test
    public void deskLyricsShowInTheBackgroundUntilClosed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reader_setting_desk_lrc", true).commit();
        // With no current activity set, the app counts as being in the background for this test.
        EudicApplication.setCurrentActivity(null);
        play("a01");
        advance(600);
        assertTrue(DeskLrcView.showing);
        service.lrcView.closeButton.performClick();
        advance(600);
        assertFalse(DeskLrcView.showing);
        // disabled is static and outlives the test, so it is reset before the test ends.
        assertTrue(DeskLrcView.disabled);
        DeskLrcView.disabled = false;
    }

    @Test
    public void headsetUnplugPauses() throws Exception {
        play("a01");
        // A state of 0 in ACTION_HEADSET_PLUG means the headset was unplugged.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        advance(10);
        assertFalse(service.isPlaying());
    }

    @Test
    public void sleepTimerRunningOutStopsPlayback() throws Exception {
        play("a01");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_sleepState", 1).commit();
        EudicApplication.applySleepState(app);
        // A countdown of 1 runs out almost at once; then playback stops, and both sleepState and
        // the stored preference go back to 0.
        EudicApplication.sleepCountdown = 1;
        await(() -> !service.isPlaying() && EudicApplication.sleepState == 0);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_sleepState", -1));
        // the same option picked again starts a new countdown
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_sleepState", 1).commit();
        EudicApplication.applySleepState(app);
        assertEquals(900, EudicApplication.sleepCountdown);
        // Resetting and applying again leaves no countdown running into the next test.
        EudicApplication.resetSleepState(app);
        EudicApplication.applySleepState(app);
    }

    @Test
    public void theListenLogReachesTheServer() throws Exception {
        play("a01");
        // Switching to a02 after 3 s of a01 ends that listen, whose entry is then expected in the
        // server's /ting/listenlog.
        advance(3000);
        service.playArticle("a02");
        await(() -> read(server.url() + "/ting/listenlog").contains("\"id\":\"a01\""));
    }

    static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With the \A delimiter, next() returns the whole body; an empty body gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
