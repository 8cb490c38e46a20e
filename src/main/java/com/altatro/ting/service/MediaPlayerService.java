/*
 * Runs article playback as an Android service. It loads an article and its channel's article list
 * through AppConfig callbacks, picks a local file or a network URL, prepares the TingMediaPlayer
 * on the main looper, and then reacts to its PlayerListener callbacks to start, repeat, advance or
 * stop. While playing, a 300 ms loop on handler refreshes progress, the DeskLrcView overlay and
 * the ongoing notification, and sentence positions come from each article's timestamps. Control
 * arrives through the binder, local broadcasts from notification and overlay buttons, and headset
 * and phone-call events. The fields prepared, paused, playState, seekState,
 * sentenceIndex/lastSentenceIndex and pendingSeek are shared by all these paths, and listening
 * time is logged when the article changes or the service is destroyed.
 */
package com.altatro.ting.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.a.a.h;
import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.NetworkUtils;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.data.ArticleUtils;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.core.Constants;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingBaseModel;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.ui.TingReaderActivity;
import com.altatro.ting.ui.view.DeskLrcView;
import com.altatro.ting.ui.view.TingVideoView;
import com.altatro.ting.util.player.PlayerListener;
import com.altatro.ting.util.player.TingMediaPlayer;
import com.altatro.ting.util.StudyTimer;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.UrlUtils;
import com.altatro.ting.util.Analytics;
import com.google.android.exoplayer.j_2;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the player's PlayerListener, so prepare, completion, error, info and buffering
 * events from TingMediaPlayer arrive in this object. It passes itself as the audio focus listener
 * when updateRemoteMetadata requests focus.
 */
public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, PlayerListener {

    /**
     * Play modes decide what happens at article and sentence ends. onPlaybackCompleted advances
     * for SEQUENTIAL and LIST_LOOP, picks a random index for RANDOM, re-prepares for SINGLE_LOOP
     * and does nothing for STOP_AT_END. LIST_LOOP also lets article navigation wrap, and
     * STOP_AT_END stops playNextSentence at the last sentence.
     */
    public final static int PLAY_MODE_SEQUENTIAL = 0;
    public final static int PLAY_MODE_LIST_LOOP = 1;
    public final static int PLAY_MODE_STOP_AT_END = 2;
    public final static int PLAY_MODE_RANDOM = 3;
    public final static int PLAY_MODE_SINGLE_LOOP = 4;

    /**
     * Apart from setPlayState and resetPlayState, this class only reads playState. STATUS_IDLE
     * makes pausePlayback move sentenceIndex into lastSentenceIndex, STATUS_PLAYING lets
     * togglePlayPause and playNextSentence work with the study repeat runnable, and STATUS_ERROR
     * makes playFromTime refuse to seek.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_ERROR = 3;

    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;

    static boolean logEnabled = false;

    //变量初始化
    private static h proxyServer = null;
    public int playMode = PLAY_MODE_SEQUENTIAL;
    public TingChannelModel currentChannel;
    public TingArticleModel currentArticle;
    /**
     * Valid values run from -2 to 5, as mapped in speedForIndex. For plain audio articles, any
     * non-zero value makes prepareDataSource ask for a speed-capable player.
     */
    public int speedIndex;// 倍速播放序号
    public TingMediaPlayer player;
    int playState = STATUS_IDLE;
    public boolean idle; // 若为true 意味着后台暂时停止了playTimer
    public boolean autoPlay = true;

    /**
     * Here playTimer starts only in onPrepared's auto-start path and pauses in
     * stopProgressUpdates. uploadListenLog reads both timers and then resets them.
     */
    public static StudyTimer readTimer = new StudyTimer();  // 阅读时长计时器
    public static StudyTimer playTimer = new StudyTimer();  // 听书时长计时器，在本类中清零

    /**
     * articleList holds the current channel's articles as delivered by PlayChannelHandler.
     * articleIndex is currentArticle's position in it; playNextArticle, playPreviousArticle and
     * the random mode move it.
     */
    List<TingArticleModel> articleList;
    int articleIndex;

    /**
     * Millisecond end of a sentence range set by setRepeatRange. -1 means no range, and
     * pausePlayback clears it back to -1.
     */
    int rangeEnd = -1;
    /**
     * A-B repeat state: 0 is off, 1 means the start mark has been taken, and 2 means the end mark
     * is set. In state 2, playFromTime refuses targets outside seekStartPosition..seekEndPosition.
     */
    int seekState = 0;
    boolean seekFromUser;
    int seekStartPosition;
    int seekEndPosition;
    /**
     * first is an article uuid; second is a time string or the marker "last_position". It is
     * consumed by playArticle when that article is already loaded, or by onPrepared. It is dropped
     * without effect if the uuid does not match.
     */
    private Pair<String, String> pendingSeek;
    private TingVideoView videoView;

    int repeatStart = 0;
    /**
     * sentenceIndex -1 means no current sentence. lastSentenceIndex keeps the previous value, so
     * seekToCurrentSentence and the sentence navigation methods still have a sentence to work from
     * after a pause.
     */
    int sentenceIndex = -1;
    int lastSentenceIndex = -1;

    boolean pendingStop;
    boolean stopped;
    /**
     * prepared is true from onPrepared until the player is reset or a new article load starts.
     * paused records whether the last pause was manual; togglePlayPause uses it to tell a user
     * pause from a study-repeat stop.
     */
    private boolean prepared;
    private boolean paused;

    private MediaPlayer studyBeepPlayer;

    int errorCount;
    int retryCount;
    Handler handler;  // 同步歌词的handler
    DeskLrcView lrcView;
    private PhoneStateListener phoneStateListener;
    private ComponentName mediaButtonReceiverName;
    private AudioManager audioManager;
    RemoteControlClient remoteControlClient;

    //创建IBinder类型对象
    private PlayerBinder binder = new PlayerBinder(this);

    @Override
    //绑定时，调用此方法，返回IBinder对象
    public IBinder onBind(Intent intent) {
        // One binder holds this service, and onBind returns that same instance to every client.
        return binder;
    }

    //服务创建时调用
    @Override
    public void onCreate() {
        super.onCreate();
        // handler must exist before anything posts lrcRunnable. The player receives this service
        // as its listener.
        handler = new Handler();
        player = new TingMediaPlayer(getBaseContext(), this);
        registerReceivers();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // proxyServer is static, so it is built with the application context only on the first
        // onCreate and reused by later service instances.
        if (proxyServer == null) {
            proxyServer = new h(getApplicationContext());
        }
        // A failure to start the phone-call listener is only printed. The service still starts,
        // just without call-based pausing.
        try {
            listenPhoneState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册控制指令和耳机插拔的广播
     */
    private void registerReceivers() {
        // Control actions go through LocalBroadcastManager, so only broadcasts sent inside this
        // process reach controlReceiver. The headset plug event comes from the system and needs a
        // normal registration, which onDestroy undoes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.NOTIFICATION_PLAY_OR_PAUSE);
        intentFilter.addAction(Constants.NOTIFICATION_PAUSE);
        intentFilter.addAction(Constants.NOTIFICATION_HIDE);
        intentFilter.addAction(Constants.NOTIFICATION_NEXTLINE);
        intentFilter.addAction(Constants.NOTIFICATION_PREVLINE);
        intentFilter.addAction(Constants.NOTIFICATION_CLOSE);
        intentFilter.addAction(Constants.NOTIFICATION_TRANSLATION);
        intentFilter.addAction("key_notif_close_reader");
        intentFilter.addAction("KEY_NOTIFICATION_PLAY_STARTED");
        intentFilter.addAction("KEY_NOTIFICATION_PLAY_STOPPTED");
        LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, intentFilter);

        //插拔耳机事件
        IntentFilter headsetPlugIntent = new IntentFilter();
        headsetPlugIntent.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, headsetPlugIntent);
    }

    //每次通过startService方法启动Service时都会被回调。
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start registers media buttons on ICS and later. registerMediaButton creates the
        // remote control client only once, so repeated starts only refresh its flags. The returned
        // start mode is Service's default.
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        if (isIcsOrLater()) {
            registerMediaButton();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //service销毁时
    @Override
    public void onDestroy() {
        // A study repeat still waiting would otherwise run after the player is gone.
        repeatHandler.removeCallbacks(repeatRunnable);
        // pausePlayback and uploadListenLog both run before the player is released, because
        // uploadListenLog reads the current position to save it. After player is set to null,
        // isPlaying reports false.
        pausePlayback(false);

        uploadListenLog();

        if (player.getPlayer() != null) {
            player.getPlayer().release();
        }
        player = null;
        if (studyBeepPlayer != null) {
            studyBeepPlayer.release();
        }
        // The phone listener is detached only if it was created. Both receivers are unregistered
        // to balance registerReceivers.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && phoneStateListener != null) {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver);
        unregisterReceiver(headsetPlugReceiver);
        super.onDestroy();
    }

    /**
     * 检查播放器是否正在播放文件
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 播放指定id对应的文章
     */
    public void playArticle(String id) {
        Log.d("service", "playArticle");
        // Switching to another article clears sentence tracking, the repeat counter and the A-B
        // marks, and stops the progress loop. setSeekState(0) changes nothing when there is no
        // underlying player.
        if (currentArticle == null || !currentArticle.uuid.equals(id)) {
            lastSentenceIndex = sentenceIndex = -1;
            repeatCount = 0;
            setSeekState(0);
            /* 要播放的音频与先前音频不同，停止原播放内容 */
            stopProgressUpdates();
        }

        // When the same article is already loaded with its channel, nothing is reloaded. The UI is
        // told again that the resource is ready, a matching pendingSeek is applied, and the
        // current playing state is rebroadcast.
        if (currentChannel != null && currentArticle != null && currentArticle.uuid.equals(id)) {
            /* 如果要播放的article和当前article相同，刷新界面显示并处理待跳转的位置 */
            Intent intent = new Intent("NOTIFICATION_PLAY_RESOURCE_PREPARED");
            intent.putExtra("title", currentArticle.title);
            intent.putExtra("line", currentChannel.title);
            intent.putExtra("id", currentArticle.uuid);
            LocalBroadcastManager.getInstance(JniApi.appcontext).sendBroadcast(intent);
            if (pendingSeek != null) {
                if (currentArticle.uuid.equals(pendingSeek.first)) {
                    // Example: last_play_position 12500 with sentence starts [0, 5000, 10000,
                    // 15000] gives index 2, so the seek target becomes timestamps[2]. An index of
                    // 0 or one out of range seeks to "00:00" instead.
                    if (pendingSeek.second.equals("last_position")) {
                        int index = findSentenceIndex(currentArticle, currentArticle.last_play_position);
                        if (index > 0 && index < currentArticle.timestamps.length) {
                            pendingSeek = new Pair<>(id, currentArticle.timestamps[index]);
                        } else {
                            pendingSeek = new Pair<>(id, "00:00");
                        }
                    }
                    playFromTime(pendingSeek.second, true);
                }
                pendingSeek = null;
            }
            if (player != null) {
                if (player.isPlaying()) {
                    LocalBroadcastManager.getInstance(JniApi.appcontext)
                            .sendBroadcast(new Intent("KEY_NOTIFICATION_PLAY_STARTED"));
                } else {
                    LocalBroadcastManager.getInstance(JniApi.appcontext)
                            .sendBroadcast(new Intent("KEY_NOTIFICATION_PLAY_STOPPTED"));
                }
            }
        } else {
            // For a different article, playback is marked unprepared and paused, and listening is
            // logged for the article being left before currentArticle is replaced. The article and
            // then its channel load asynchronously. Only after both succeed is the UI told and, if
            // network rules allow, a non-blocking prepare posted. -1000 makes checkNetworkAllowed
            // look at currentArticle.
            prepared = false;

            if (player != null) {
                pausePlayback(true);
            }

            /* 文章被变更，先上传听书等记录 */
            uploadListenLog();

            /*
             * 判断文章是否有效，若有效，初始化文章列表并准备播放；
             * 否则提醒用户文章无效
             */
            AppConfig.loadArticle(getContentResolver(), id, new ResultCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        currentArticle = (TingArticleModel) result;
                        loadArticleChannel(currentArticle, new ResultCallback() {

                            @Override
                            public void onResult(boolean success, Object result) {
                                if (success) {
                                    notifyResourcePrepared();
                                    if (checkNetworkAllowed(-1000)) {
                                        postPlayStateChange(false);
                                    }
                                } else {
                                    notifyArticleNotFound();
                                }
                            }
                        });
                    } else {
                        notifyArticleNotFound();
                    }
                }
            });
        }
    }

    /**
     * 通知没能找到文章
     */
    final void notifyArticleNotFound() {
        // Sent when the article or its channel fails to load. Listeners get the localized message
        // under "msg".
        Intent intent = new Intent("NOTIFICATION_PLAY_MEDIA_FAILED");
        intent.putExtra("msg", getString(R.string.read_error_articledownload_notfound));
        LocalBroadcastManager.getInstance(JniApi.appcontext).sendBroadcast(intent);
    }

    /**
     * 通知Activity准备完毕
     */
    final void notifyResourcePrepared() {
        // Requires currentChannel to be set, so callers reach it only after loadArticleChannel
        // succeeds. The article is marked opened before the UI hears that it is ready.
        AppConfig.markArticleOpened(getContentResolver(), currentArticle);

        Intent intent = new Intent("NOTIFICATION_PLAY_RESOURCE_PREPARED");
        intent.putExtra("title", currentArticle.title);
        intent.putExtra("line", currentChannel.title);
        intent.putExtra("id", currentArticle.uuid);
        LocalBroadcastManager.getInstance(JniApi.appcontext).sendBroadcast(intent);
    }

    /**
     * 播放指定id对应的文章
     */
    public void playArticle(String id, String atTime) {
        // An empty or null time clears any pending seek left from an earlier request. Without a
        // pending seek, onPrepared falls back to its autoPlay behaviour.
        if (!TextUtils.isEmpty(atTime)) {
            pendingSeek = new Pair<>(id, atTime);
        } else {
            pendingSeek = null;
        }
        playArticle(id);
    }

    /**
     * Acts only when a stop is requested or the service is already stopped. setStopped(true)
     * pauses and sets stopped. setStopped(false) while stopped pauses again and clears the flag.
     * setStopped(false) while not stopped does nothing. Clearing currentChannel forces the next
     * loadArticleChannel to reload the channel.
     */
    public void setStopped(boolean stop) {
        if (stopped || stop) {
            pausePlayback(true);
            stopped = stop;
            currentChannel = null;
        }
    }

    /**
     * 文章列表初始化过程中利用的callback method
     */
    private class PlayChannelHandler implements ResultCallback {

        private ResultCallback subsequentCallback;
        private TingArticleModel model;

        public PlayChannelHandler(ResultCallback callback, TingArticleModel model) {
            subsequentCallback = callback;
            this.model = model;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(boolean success, Object result) {
            // Expects a Map with "channel" and "articleList" entries. Only a successful Map result
            // replaces currentChannel, articleList and articleIndex. Every result, including a
            // failure, is then passed unchanged to the next callback.
            if (success && result instanceof Map) {
                Map<String, Object> channel = (Map<String, Object>) result;
                currentChannel = (TingChannelModel) channel.get("channel");
                articleList = (List<TingArticleModel>) channel.get("articleList");
                articleIndex = ArticleUtils.indexOf(articleList, model);
            }
            subsequentCallback.onResult(success, result);
        }
    }

    /**
     * 为播放指定id对应的文章初始化文章列表
     */
    private void loadArticleChannel(final TingArticleModel model, final ResultCallback handler) {
        // If the article belongs to the channel already loaded, the cached articleList is reused,
        // only articleIndex is recomputed, and the callback gets a null result. Otherwise the
        // channel is loaded and PlayChannelHandler fills the fields. The parameter handler hides
        // the field of the same name.
        if ((currentChannel != null && currentChannel.uuid.equals(model.parent_uuid))) {
            articleIndex = ArticleUtils.indexOf(articleList, model);
            handler.onResult(true, null);
            return;
        }
        AppConfig.loadChannel(getContentResolver(), model.parent_uuid, new PlayChannelHandler(handler, model));
    }

    /**
     * 播放指定序号的文章
     */
    public void playArticleAt(int position, boolean atTime) {
        // Needs articleList to be loaded; an out-of-range position is ignored. Like an article
        // switch in playArticle, it resets sentence, repeat and A-B state, pauses, and logs
        // listening before loading. It announces buffering at once so the UI shows it while the
        // content loads.
        if (position < 0 || position >= articleList.size()) {
            return;
        }
        repeatCount = 0;
        lastSentenceIndex = sentenceIndex = -1;
        setSeekState(0);


        if (player != null) {
            pausePlayback(true);
        }

        prepared = false;

        uploadListenLog();
        LocalBroadcastManager.getInstance(JniApi.appcontext)
                .sendBroadcast(new Intent("KEY_NOTIFICATION_AUDIO_BUFFERING_START"));

        AppConfig.loadArticleContent(getContentResolver(), articleList.get(position), true,
                new PlayArticleAtHandler(position, atTime));
    }

    /**
     * position picks the list entry whose cache state checkNetworkAllowed tests. atTime becomes
     * preparePlayer's flag, so true means a blocking prepare.
     */
    private class PlayArticleAtHandler implements ResultCallback {

        private int position;
        private boolean atTime;

        public PlayArticleAtHandler(int position, boolean atTime) {
            this.position = position;
            this.atTime = atTime;
        }

        @Override
        public void onResult(boolean success, Object result) {
            if (success) {
                currentArticle = (TingArticleModel) result;
                loadArticleChannel(currentArticle, new ResultCallback() {

                    @Override
                    public void onResult(boolean success, Object result) {
                        if (success) {
                            /* 初始化文章内容 */
                            notifyResourcePrepared();

                            /* 检查网络状态，允许则初始化播放器 */
                            if (checkNetworkAllowed(position)) {
                                postPlayStateChange(atTime);
                            }
                        }
                    }
                });
            } else {
                notifyArticleNotFound();
            }
        }
    }

    /**
     * 响应并执行播放暂停按钮
     */
    public void togglePlayPause() {
        // If not prepared, this starts preparing (subject to network rules) instead of toggling.
        // If playing, it makes a manual pause.
        if (!prepared) {
            if (checkNetworkAllowed(-1000)) {
                postPlayStateChange(false);
            }
            return;
        }
        if (isPlaying()) {
            pausePlayback(true);
            return;
        }
        // A non-manual stop while STATUS_PLAYING is a study-repeat wait, so the repeat runnable
        // runs now instead of after its delay. Otherwise, a PAUSED or PLAYING state restarts from
        // the current sentence, and any other state resumes from where the player stands.
        if (!paused && playState == STATUS_PLAYING && repeatHandler != null) {
            repeatHandler.removeCallbacks(repeatRunnable);
            repeatHandler.post(repeatRunnable);
        } else {
            if (playState == STATUS_PAUSED || playState == STATUS_PLAYING) {
                seekToCurrentSentence();
            } else {
                player.getPlayer().start();
            }
        }
        startProgressUpdates();
    }

    /**
     * Restarts the sentence kept in lastSentenceIndex, or the first one if there is none. seek is
     * false, so seekFromUser and repeatStart stay as they are. Timestamps must be loaded.
     */
    public void seekToCurrentSentence() {
        /* 更新sentenceIndex为lastSentenceIndex，并从该句开始播放 */
        sentenceIndex = lastSentenceIndex;
        if (sentenceIndex < 0) {
            sentenceIndex = 0;
        }
        playFromTime(currentArticle.timestamps[sentenceIndex], false);
    }

    /**
     * 暂停播放
     *
     * @param isManual 是否记录为手动暂停
     */
    @TargetApi(14)
    public void pausePlayback(boolean isManual) {
        // paused records whether this was a user pause. Any exception, such as one from a missing
        // player, is swallowed and skips every later step, including the stop broadcast. Only in
        // STATUS_IDLE is the current sentence moved to lastSentenceIndex and cleared.
        try {
            paused = isManual;
            player.getPlayer().pause();
            rangeEnd = -1;
            if (playState == STATUS_IDLE) {
                lastSentenceIndex = sentenceIndex;
                sentenceIndex = -1;
            }
            LocalBroadcastManager.getInstance(JniApi.appcontext)
                    .sendBroadcast(new Intent("KEY_NOTIFICATION_PLAY_STOPPTED"));
            if (remoteControlClient != null) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
            stopProgressUpdates();
        } catch (Exception e) {
        }
    }

    public void setSeekFromUser(boolean seekFromUser) {
        this.seekFromUser = seekFromUser;
    }

    /**
     * 播放上一句
     */
    public void playPreviousSentence() {
        if (currentArticle == null || currentArticle.timestamps == null
                || player.getPlayer() == null) {
            try {
                Toast.makeText(getBaseContext(), R.string.toast_play_no_function, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }

        // Example: lastSentenceIndex is 3, starting at 10000 ms. At position 11800 the 1800 ms gap
        // is within 2500, so sentence 2 plays. At 14000 the gap is 4000, so sentence 3 restarts.
        // Index 0 always uses "00:00" rather than its timestamp.
        sentenceIndex = lastSentenceIndex;
        int index = sentenceIndex;
        int pt = player.getPlayer().getCurrentPosition();
        // 如果播放位置超过当前句子开始位置2.5秒， 会从当前句子重新开始读
        if (sentenceIndex >= 0 && pt - currentArticle.timestamps_millisecond.get(sentenceIndex) <= 2500) {
            index--;
        }
        index = Math.max(index, 0);
        String time = currentArticle.timestamps[index];
        if (index == 0) {
            time = "00:00";
        }
        playFromTime(time, true);
    }

    /**
     * 播放下一句
     */
    public void playNextSentence() {
        if (currentArticle == null || currentArticle.timestamps == null) {
            try {
                Toast.makeText(getBaseContext(), R.string.toast_play_no_function, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }

        // A waiting study repeat is cancelled so it cannot seek after this jump.
        if (playState == STATUS_PLAYING && repeatHandler != null) {
            repeatHandler.removeCallbacks(repeatRunnable);
        }
        sentenceIndex = lastSentenceIndex;
        // Example: with 10 sentences and lastSentenceIndex 9, index becomes 10, which wraps to 0.
        // Under STOP_AT_END nothing happens instead.
        int index = sentenceIndex + 1;
        // 如果已是文章最后一句，就从第一句开始
        if (index > currentArticle.timestamps.length - 1) {
            if (playMode == PLAY_MODE_STOP_AT_END) {
                return;
            }
            index = 0;
        }
        playFromTime(currentArticle.timestamps[index], true);
    }

    /**
     * 播放上一篇文章
     */
    public boolean playPreviousArticle() {
        // At the first article, LIST_LOOP sets articleIndex to the list size so the decrement
        // lands on the last article. Other modes show a toast and return false.
        if (articleIndex == 0) {
            if (playMode != PLAY_MODE_LIST_LOOP) {
                try {
                    Toast.makeText(getBaseContext(), R.string.toast_play_no_previous, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                return false;
            }
            articleIndex = articleList.size();
        }
        articleIndex--;
        playArticleAt(articleIndex, false);
        return true;
    }

    /**
     * 播放下一篇文章
     */
    public boolean playNextArticle() {
        // Only default and video items advance to the next article.
        if (currentArticle == null
                || (currentArticle.item_type != TingBaseModel.ITEM_TYPE_DEFAULT
                && currentArticle.item_type != TingBaseModel.ITEM_TYPE_VIDEO)) {
            return false;
        }
        // At the last article, LIST_LOOP sets articleIndex to -1 so the increment lands on 0. The
        // random mode in onPlaybackCompleted also relies on this increment.
        if (articleIndex >= articleList.size() - 1) {
            if (playMode != PLAY_MODE_LIST_LOOP) {
                try {
                    Toast.makeText(getBaseContext(), R.string.toast_play_no_next, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                return false;
            }
            articleIndex = -1;
        }
        articleIndex++;
        playArticleAt(articleIndex, false);
        return true;
    }

    /**
     * 开始播放前的网络检查
     *
     * @param position 文章序号，小于0时检查当前文章
     * @return 是否允许播放
     */
    final boolean checkNetworkAllowed(int position) {
        // Playback is allowed when the user setting permits non-WLAN use, Wi-Fi is connected, or
        // the article is cached. Otherwise the user is warned, with a toast on the current
        // activity's UI thread or with a notification when no activity is showing, and false is
        // returned. A negative position, such as the -1000 callers pass, selects currentArticle.
        TingArticleModel cur = position < 0 ? currentArticle : articleList.get(position);
        /* 如果不允许 非WLAN环境 下载和播放，并且用户不在WiFi 环境下，提醒用户启用“允许非WLAN环境下载和播放”开关 */
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isUseWlan = preferences.getBoolean("reader_setting_use_wlan", false)
                || NetworkUtils.isWifiConnected(getApplicationContext()) || AppConfig.isArticleCached(cur);
        if (!isUseWlan) {
            try {
                final Activity activity = EudicApplication.getCurrentActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.usewlan_notify_message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext())
                            .setSmallIcon(R.drawable.icon)
                            .setContentText(getString(R.string.usewlan_notify_message))
                            .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 11345, new Intent(),
                                    PendingIntent.FLAG_CANCEL_CURRENT))
                            .setAutoCancel(true);
                    builder.setContentTitle(currentArticle.title);
                    nManager.notify(11345, builder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * 播放至指定时间
     *
     * @param toTime
     * @param seek
     * @return 是否已跳转到指定时间
     */
    public boolean playFromTime(String toTime, boolean seek) {
        // Returns true only when a seek was issued. With no article it returns false. If not
        // prepared, it posts a non-blocking prepare and returns false, so this target time is not
        // kept. STATUS_ERROR, or a target outside the A-B range, also gives false.
        boolean ret = false;
        if (currentArticle == null) {
            return ret;
        }
        if (!prepared) {
            if (checkNetworkAllowed(-1000)) {
                postPlayStateChange(false);
            }
            return ret;
        }
        int pos = ArticleUtils.parseTime(toTime);
        if (seek) {
            seekFromUser = true;
            repeatStart = 0;
        }
        // AB复读时，不允许跳出复读区间
        if (playState != STATUS_ERROR && (seekState != 2 || pos >= seekStartPosition && pos <= seekEndPosition)) {
            seekPlayer(pos, seek);

            // 未在播放时开始播放
            if (!player.isPlaying()) {
                player.getPlayer().start();
                startProgressUpdates();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * force marks the seek as user-made. Nothing happens without an underlying player.
     */
    public void seekPlayer(int pos, boolean force) {
        if (force) {
            seekFromUser = true;
        }
        if (player.getPlayer() != null) {
            player.getPlayer().seekTo(pos);
        }
    }

    /**
     * start and end are sentence indices, with end exclusive. Example with 10 sentences: (2, 5)
     * ends the range at the start of sentence 5. (2, 12) clamps end to 10 and ends at duration
     * minus 1000 ms. (6, 6) is ignored. Playback then seeks to the start sentence.
     */
    public void setRepeatRange(int start, int end) {
        if (currentArticle == null || currentArticle.timestamps == null) {
            return;
        }
        start = Math.max(0, start);
        end = Math.min(end, currentArticle.timestamps.length);
        if (start >= end) {
            return;
        }
        seekFromUser = true;
        rangeEnd = currentArticle.duration - 1000;
        if (end < currentArticle.timestamps.length) {
            rangeEnd = currentArticle.timestamps_millisecond.get(end);
        }
        playFromTime(currentArticle.timestamps[start], true);
    }

    /**
     * 重新载入音频，使其能够对播放倍速进行修改
     *
     * @return 是否支持倍速
     */
    private boolean restartWithSpeed() {
        // Rebuilds the player so a new speed can apply. It remembers position and playing state,
        // releases the player, re-prepares with a blocking prepare and seeks back.
        // prepareDataSource looks at speedIndex when creating the player, and the result is
        // whether the new player can set speed. With no player at all, currentArticle is cleared
        // and false is returned.
        boolean ret = true;
        if (player.getPlayer() != null) {
            boolean isPlaying = player.isPlaying();
            int pos = player.getPlayer().getCurrentPosition();
            player.getPlayer().stop();
            player.releasePlayer();

            preparePlayer(true);
            player.getPlayer().seekTo(pos);
            ret = player.getPlayer().canSetSpeed();
            if (isPlaying) {
                if (ret) {
                    player.getPlayer().setPlaybackSpeed(speedForIndex(speedIndex).first);
                }
                player.getPlayer().start();
                startProgressUpdates();
            }
        } else {
            currentArticle = null;
            ret = false;
        }
        return ret;
    }

    // 在主线程中准备播放器
    private void postPlayStateChange(final boolean sync) {
        // Posting to the main looper makes preparation run on the main thread, whatever thread
        // calls this. sync passes through as preparePlayer's blocking flag.
        new Handler(this.getBaseContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                preparePlayer(sync);
            }
        });
    }

    /**
     * Creates a player only if none exists; currentArticle must be set. The flag is true only for
     * plain audio articles with a non-zero speedIndex, while radio and video always get false.
     */
    public void prepareDataSource() {
        if (player.getPlayer() == null) {
            if (!currentArticle.isRadio() && !currentArticle.isVideo()) {
                if (speedIndex == 0) {
                    player.createPlayer(false);
                } else {
                    player.createPlayer(true);
                }
            } else {
                player.createPlayer(false);
            }
        }
    }

    private void preparePlayer(boolean atTime) {
        if (currentArticle == null) {
            return;
        }

        try {
            // Radio and video are only played on the system player here, so any other player type
            // is released first and prepareDataSource creates a new one.
            if ((currentArticle.isRadio() || currentArticle.isVideo())
                    && !player.isSystemPlayer()) {
                player.releasePlayer();
            }

            prepareDataSource();

            prepared = false;
            LocalBroadcastManager.getInstance(JniApi.appcontext)
                    .sendBroadcast(new Intent("KEY_NOTIFICATION_AUDIO_BUFFERING_START"));
            // Source order: radio always streams its URL. Otherwise a local file larger than 1024
            // bytes wins. Failing that, the network URL is used, and for non-video articles it is
            // replaced by what proxyServer returns for it.
            String url = null;
            try {
                if (currentArticle.isRadio()) {
                    url = UrlUtils.getMediaUrl(currentArticle.uuid, false);
                    player.getPlayer().setDataSource(url);
                } else {
                    File ttsFile = Analytics.getMediaFile(currentArticle.uuid, true);
                    if (ttsFile.exists() && ttsFile.length() > 1024) {
                        url = ttsFile.getPath();
                        player.getPlayer().reset();
                        player.getPlayer().setDataSource(url);
                    } else {
                        url = UrlUtils.getMediaUrl(currentArticle.uuid, false);
                        if (!currentArticle.isVideo()) {
                            url = proxyServer.a(url);
                        }
                        player.getPlayer().reset();
                        player.getPlayer().setDataSource(url);
                    }
                }
            } catch (Exception e) {
                try {
                    // After an IllegalStateException, or the other exception class checked here,
                    // the source is reset and set once more. Other exceptions get no second
                    // attempt.
                    if (e.getClass() == IllegalStateException.class
                            || e.getClass() == com.a.a.t.class) {
                        player.getPlayer().reset();
                        player.getPlayer().setDataSource(url);
                    }
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // atTime true runs a blocking prepare on the main looper. Any failure falls to the
            // outer catch, which reports it and ends the buffering; prepared stays false.
            if (atTime) {
                player.getPlayer().prepare();
            } else {
                player.getPlayer().prepareAsync();
                // In async mode a non-zero speed is applied at once. Through setPlaybackSpeed this
                // can rebuild the player when it cannot change speed in place.
                if (this.speedIndex != 0) {
                    setSpeedIndex(this.speedIndex);
                }
            }
        } catch (Exception e) {
            System.gc();
            Intent failed = new Intent("NOTIFICATION_PLAY_MEDIA_FAILED");
            failed.putExtra("msg", getString(R.string.read_toast_play_fail));
            LocalBroadcastManager.getInstance(JniApi.appcontext).sendBroadcast(failed);
            LocalBroadcastManager.getInstance(JniApi.appcontext)
                    .sendBroadcast(new Intent("KEY_NOTIFICATION_AUDIO_BUFFERING_END"));
        }
    }

    private void listenPhoneState() {
        // Ringing or an active call counts as a manual pause. Returning to idle does not resume,
        // so the user restarts playback.
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        pausePlayback(true);
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    default:
                }
            }
        };

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * 重置播放状态
     */
    public void resetPlayState() {
        // resetPlayState also clears the A-B positions, while setPlayState only turns A-B off and
        // keeps them.
        playState = STATUS_IDLE;
        seekState = 0;
        seekStartPosition = 0;
        seekEndPosition = 0;
    }

    public int getPlayState() {
        return playState;
    }


    public void setPlayState(int state) {
        playState = state;
        seekState = 0;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setVideoView(TingVideoView videoView) {
        this.videoView = videoView;
    }

    public TingVideoView getVideoView() {
        return videoView;
    }

    /**
     * State 1 stores the current position as A and switches SINGLE_LOOP to SEQUENTIAL. State 2
     * stores the current position as B and jumps back to A. 0 clears both. Example: A taken at
     * 4000 ms and B at 9000 ms, after which playFromTime refuses targets outside 4000..9000.
     * Returns false, changing nothing, when no player exists.
     */
    public boolean setSeekState(int seekState) {
        if (player == null || player.getPlayer() == null) {
            return false;
        }
        this.seekState = seekState;
        if (seekState == 2) {
            seekEndPosition = player.getPlayer().getCurrentPosition();
            seekPlayer(seekStartPosition, false);
        } else if (seekState == 1) {
            seekStartPosition = player.getPlayer().getCurrentPosition();
            if (getPlayMode() == PLAY_MODE_SINGLE_LOOP) {
                setPlayMode(PLAY_MODE_SEQUENTIAL);
            }
        } else {
            seekStartPosition = 0;
            seekEndPosition = 0;
        }
        return true;
    }

    /**
     * With 2, the check passes only once playback is past the A mark. Any other value only needs a
     * player.
     */
    public boolean isSeekAllowed(int progress) {
        return (player != null && player.getPlayer() != null) &&
                (progress != 2
                        || player.getPlayer().getCurrentPosition() > seekStartPosition);
    }

    public int getSeekState() {
        return this.seekState;
    }

    /*
     * speedIndex 的值为 	-2	-1 	0 	1 	2 	3 	4 	5
     * 对应的倍速为      0.6 0.8 1.0 1.2 1.4 1.6 1.8 2.0
     */
    public Pair<Float, String> speedForIndex(int index) {
        // Any index outside -2..5, including 0, gives 1.0x.
        float speed = 1.0f;
        String desc = "1.0x";
        switch (index) {
            case 5:
                speed = 2.0f;
                desc = "2.0x";
                break;
            case 4:
                speed = 1.8f;
                desc = "1.8x";
                break;
            case 3:
                speed = 1.6f;
                desc = "1.6x";
                break;
            case 2:
                speed = 1.4f;
                desc = "1.4x";
                break;
            case 1:
                speed = 1.2f;
                desc = "1.2x";
                break;
            case -1:
                speed = 0.8f;
                desc = "0.8x";
                break;
            case -2:
                speed = 0.6f;
                desc = "0.6x";
                break;
            default:
                break;
        }
        return new Pair<Float, String>(speed, desc);
    }

    /**
     * Cycles upward: a request above 5 wraps to -2, so stepping on from 2.0x reaches 0.6x. Values
     * below -2 are stored as given and play at 1.0x. Returns the label, such as "1.4x" for 2.
     */
    public String setSpeedIndex(int index) {
        if (index > 5) {
            index = -2;
        }
        this.speedIndex = index;
        Pair<Float, String> result = speedForIndex(this.speedIndex);
        setPlaybackSpeed(result.first);
        return result.second;
    }

    /**
     * 设置播放倍速，播放器不支持时重新载入音频
     *
     * @param speed
     */
    private boolean setPlaybackSpeed(float speed) {
        // Needs an underlying player. If it cannot change speed in place, restartWithSpeed
        // rebuilds it. false means even the rebuilt player cannot change speed.
        boolean ret = true;
        if (player.getPlayer().canSetSpeed()) {
            player.getPlayer().setPlaybackSpeed(speed);
        } else if (!restartWithSpeed()) {
            ret = false;
        }
        return ret;
    }

    /**
     * The first tick runs after 300 ms. Calling this twice does not double the loop, because each
     * lrcRunnable run removes all pending copies before posting the next. Remote metadata and the
     * audio focus request are refreshed on each call.
     */
    private void startProgressUpdates() {
        idle = false;
        pendingStop = false;

        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(lrcRunnable, 300);
        updateRemoteMetadata();
    }

    /**
     * Marks the loop idle and pauses listening time. handler is set in onCreate.
     */
    private void stopProgressUpdates() {
        idle = true;
        playTimer.pause();
        handler.removeCallbacks(lrcRunnable);
    }

    /**
     * sentence_index 改变时调用此方法，刷新当前句子
     */
    public void highlightSentence() {
        if (currentArticle == null || sentenceIndex < 0) {
            return;
        }

        // The duration sent is the gap to the next sentence start, or 0 for the last sentence.
        // Example: starts [0, 3200, 7000] with index 1 give 3800 ms. Sentence text and translation
        // are added only when those lists exist and, for text, cover the index.
        int i = sentenceIndex;
        int duration = 0;

        if (currentArticle.timestamps_millisecond != null
                && currentArticle.timestamps_millisecond.size() > i + 1) {
            duration = currentArticle.timestamps_millisecond.get(i + 1)
                    - currentArticle.timestamps_millisecond.get(i);
        }
        if (currentArticle.timestamps != null &&
                currentArticle.timestamps.length > i) {
            Intent intent = new Intent("NOTIFICATION_PLAY_HIGHLIGHT_SENTENCE");
            intent.putExtra("index", i).putExtra("timestamp",
                    currentArticle.timestamps[i])
                    .putExtra("duration", duration)
                    .putExtra("title", currentArticle.title)
                    .putExtra("id", currentArticle.uuid);
            if (currentArticle.sentences != null &&
                    currentArticle.sentences.size() > i) {
                intent.putExtra("line", currentArticle.sentences.get(i));
            }
            if (currentArticle.translation_lines != null) {
                intent.putExtra("translation", currentArticle.getTranslation(i));
            }
            LocalBroadcastManager.getInstance(JniApi.appcontext).sendBroadcast(intent);
        }
        /*
         * 桌面歌词、通知栏下拉也需要更新
         */
        updateLrcView();
        showNotification();
    }

    /**
     * Runs only when the overlay is enabled. The view is created and wired on first use, and the
     * play button mirrors isPlaying. The text shown is the current sentence, its translation when
     * showTranslation is on, a no-translation message for articles without one, or a no-subtitle
     * message when no sentence is current. When disabled, a showing overlay is hidden.
     */
    final void updateLrcView() {
        if (isDeskLrcEnabled()) {
            if (lrcView == null) {
                createLrcView();
            }
            if (isPlaying()) {
                ((ImageButton) lrcView.playButton).setImageResource(R.drawable.icon_pause_normal);
            } else {
                ((ImageButton) lrcView.playButton).setImageResource(R.drawable.icon_play_normal);
            }
            DeskLrcView.getInstance(getApplicationContext());
            if (sentenceIndex != -1 &&
                    currentArticle.sentences != null &&
                    sentenceIndex < currentArticle.sentences.size()) {
                if (showTranslation) {
                    if (currentArticle.has_translation) {
                        if (sentenceIndex > -1 && sentenceIndex < currentArticle.translation_lines.size()) {
                            lrcView.setLRC(currentArticle.getTranslation(sentenceIndex));
                        }
                    } else {
                        lrcView.setLRC(getString(R.string.reader_setting_translate_empty));
                    }
                } else {
                    lrcView.setLRC(currentArticle.sentences.get(sentenceIndex));
                }
            } else {
                lrcView.setLRC(getString(R.string.read_no_subtitle));
            }
        } else if (DeskLrcView.showing) {
            lrcView.hide();
        }
    }

    /**
     * Wraps highlightSentence so it can be posted to a handler.
     */
    Runnable highlightRunnable = new Runnable() {

        @Override
        public void run() {
            highlightSentence();
        }

    };

    /**
     * Each tick refreshes progress, the overlay and the notification, then reschedules itself.
     * Removing pending copies first keeps at most one tick pending at a time.
     */
    final Runnable lrcRunnable = new Runnable() {

        @Override
        public void run() {
            binder.updateProgress();
            updateLrcView();
            showNotification();
            handler.removeCallbacks(lrcRunnable);
            handler.postDelayed(lrcRunnable, 300);
        }

    };

    /**
     * 检查手机设置是否启用桌面歌词，并且作为附加条件，不处于本程序的Activity内
     */
    private boolean isDeskLrcEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reader_setting_desk_lrc", false)
                && !DeskLrcView.disabled
                && EudicApplication.getCurrentActivity() == null;
    }

    /**
     * Overlay-only toggle, flipped by the overlay's translate button. The notification reads its
     * own preference instead.
     */
    boolean showTranslation = false;

    private void createLrcView() {
        lrcView = DeskLrcView.getInstance(getApplicationContext());
        lrcView.closeButton.setOnClickListener(clickListener);
        lrcView.translateButton.setOnClickListener(clickListener);
        lrcView.playButton.setOnClickListener(clickListener);
        lrcView.previousButton.setOnClickListener(clickListener);
        lrcView.nextButton.setOnClickListener(clickListener);
    }

    /**
     * The overlay's previous and next buttons move by sentence. The notification's buttons,
     * handled in controlReceiver, move by article. Close only hides the overlay.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == lrcView.closeButton) {
                lrcView.hide();
            } else if (view == lrcView.translateButton) {
                showTranslation = !showTranslation;
            } else if (view == lrcView.nextButton) {
                playNextSentence();
            } else if (view == lrcView.previousButton) {
                playPreviousSentence();
            } else if (view == lrcView.playButton) {
                togglePlayPause();
            }
        }
    };

    /**
     * Created during field initialization, so it uses the looper of the thread that constructs the
     * service.
     */
    Handler repeatHandler = new Handler();
    /**
     * repeatCount is back at 0 only after repeatCurrentSentence reached the configured level, so 0
     * is the cue to move on to the next sentence.
     */
    Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            repeatHandler.removeCallbacks(repeatRunnable);
            // 复读次数已满时播放下一句，否则重读当前句
            if (repeatCount == 0) {
                playNextSentence();
            } else {
                seekToCurrentSentence();
            }
        }
    };

    int repeatCount = 0;


    /**
     * Stops at a sentence end for study repeat. It pauses without marking a manual pause, beeps,
     * and schedules repeatRunnable after the interval (default 5 s). With the default level 3, the
     * counter goes to 1 and then 2, replaying the sentence each time; at 3 it resets to 0, so the
     * next run advances. The sentence is heard three times. Always returns true.
     */
    final boolean repeatCurrentSentence(int isSingleRepeatMode) {
        player.getPlayer().pause();
        paused = false;

        playStudyBeep();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int duration = preferences.getInt("key_studyRepeatInterval", 5);
        int repeatTime = preferences.getInt("key_studyRepeatLevel", 3);

        repeatCount++;
        if (repeatCount < repeatTime) {
            try {
                Toast.makeText(this, String.format(getString(R.string.read_toast_study_repeat_line), duration),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        } else {
            try {
                Toast.makeText(this, String.format(getString(R.string.read_toast_study_next_line), duration),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            repeatCount = 0;
        }
        repeatHandler.removeCallbacks(repeatRunnable);
        repeatHandler.postDelayed(repeatRunnable, duration * 1000);
        return true;
    }

    /**
     * 播放复读提示音
     */
    final void playStudyBeep() {
        // One beep player is created on first use and rewound before each start. onDestroy
        // releases it.
        if (studyBeepPlayer == null) {
            studyBeepPlayer = MediaPlayer.create(this, R.raw.ding);
            studyBeepPlayer.setLooping(false);
        }
        studyBeepPlayer.seekTo(0);
        studyBeepPlayer.start();
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * A fixed id, so each showNotification call replaces the same foreground notification.
     */
    int NOTIFICATION_ID = 1111;

    /**
     * Cleared by the hide action. Nothing here sets it back, so notifications stay off for the
     * rest of this service instance.
     */
    boolean notificationEnabled = true;

    /**
     * Rebuilds the whole notification on each call and reposts it with startForeground;
     * lrcRunnable calls it every 300 ms while playing. Nothing happens without an article, a
     * channel and a title, or after the hide action.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void showNotification() {
        if (currentArticle == null
                || currentChannel == null
                || currentArticle.title == null
                || !notificationEnabled) {
            return;
        }
        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.layout_playback_small_notification);

        //在这里设置notification的基本属性
        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.icon_notif)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(currentArticle.title)
                .build();
        this.bindNotificationButtons(contentView);

        //当前播放文章的内容
        notification.contentView = contentView;
        // The big layout is filled only on Jelly Bean and later, and only when the built
        // notification already carries a big view. Errors while filling it are ignored, and the
        // small view still shows.
        boolean hasBigView = isJellyBeanOrLater() && notification.bigContentView != null;
        try {
            if (hasBigView) {
                RemoteViews bigContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.layout_playback_big_notification);
                bindNotificationButtons(bigContentView);
                notification.bigContentView = bigContentView;

                // 如果用户启用显示翻译功能，则显示原文和翻译，不使用则只显示原文
                boolean showTrans = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reader_setting_notification_show_trans", false);
                // With the notification translation preference on, the text is the sentence, a
                // blank line, then the translation or a no-translation message, and the toggle
                // icon offers to close. Otherwise only the sentence shows.
                if (showTrans) {
                    String text = "";
                    if (currentArticle.sentences != null
                            && sentenceIndex >= 0
                            && currentArticle.sentences.size() > sentenceIndex) {
                        text = currentArticle.sentences.get(sentenceIndex) + "\n\n";
                    }
                    if (currentArticle.translation_lines != null
                            && sentenceIndex >= 0
                            && currentArticle.translation_lines.size() > sentenceIndex) {
                        text = text + currentArticle.getTranslation(sentenceIndex);
                    } else {
                        text = text + getString(R.string.reader_setting_translate_empty);
                    }
                    bigContentView.setTextViewText(R.id.lynic, text);
                    bigContentView.setImageViewResource(R.id.btnToggleTranslation, R.drawable.nc_icon_translate_close);
                } else {
                    if (currentArticle.sentences != null
                            && sentenceIndex >= 0
                            && currentArticle.sentences.size() > sentenceIndex) {
                        bigContentView.setTextViewText(R.id.lynic, currentArticle.sentences.get(sentenceIndex));
                    } else {
                        bigContentView.setTextViewText(R.id.lynic, "");
                    }
                    bigContentView.setImageViewResource(R.id.btnToggleTranslation, R.drawable.nc_icon_translate_open);
                }
            }
        } catch (Exception e) {
        }

        try {
            Bitmap bitmap = loadNotificationBitmap();
            notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
            if (hasBigView) {
                notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stopped player shows Play and hides Pause; otherwise the reverse.
        if (player != null && !player.isPlaying()) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (hasBigView) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (hasBigView) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        notification.contentView.setTextViewText(R.id.textSongName, currentArticle.title);
        notification.contentView.setTextViewText(R.id.textAlbumName, currentChannel.title);
        if (hasBigView) {
            notification.bigContentView.setTextViewText(R.id.textSongName, currentArticle.title);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, currentChannel.title);
        }
        // FLAG_NO_CLEAR keeps the user from swiping it away. Tapping opens the reader on the
        // current article.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        Intent readerIntent = new Intent(getBaseContext(), TingReaderActivity.class);
        readerIntent.putExtra("articleId", currentArticle.uuid);
        notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, readerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //前台服务，Notification为必须
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Tries the article's original image, the article thumbnail, the channel's original image, the
     * channel thumbnail, then the bundled placeholder, skipping URLs that contain "empty". A
     * candidate is used only if the ImageView already holds a drawable when Picasso's into()
     * returns, and that drawable is cast to BitmapDrawable.
     */
    private Bitmap loadNotificationBitmap() {
        ImageView v = new ImageView(getApplicationContext());
        Bitmap bitmap = null;
        if (currentArticle.image_url_origin != null && !currentArticle.image_url_origin.contains("empty")) {
            Picasso.with(getApplicationContext()).load(currentArticle.image_url_origin).into(v);
            if (v.getDrawable() != null) {
                bitmap = ((BitmapDrawable) v.getDrawable()).getBitmap();
            }
        }
        if (bitmap == null
                && currentArticle.image_url_thumbnail != null
                && !currentArticle.image_url_thumbnail.contains("empty")) {
            Picasso.with(getApplicationContext()).load(currentArticle.image_url_thumbnail).into(v);
            if (v.getDrawable() != null) {
                bitmap = ((BitmapDrawable) v.getDrawable()).getBitmap();
            }
        }
        if (bitmap == null
                && currentChannel.image_url_origin != null
                && !currentChannel.image_url_origin.contains("empty")) {
            Picasso.with(getApplicationContext()).load(currentChannel.image_url_origin).into(v);
            if (v.getDrawable() != null) {
                bitmap = ((BitmapDrawable) v.getDrawable()).getBitmap();
            }
        }
        if (bitmap == null
                && currentChannel.image_url_thumbnail != null
                && !currentChannel.image_url_thumbnail.contains("empty")) {
            Picasso.with(getApplicationContext()).load(currentChannel.image_url_thumbnail).into(v);
            if (v.getDrawable() != null) {
                bitmap = ((BitmapDrawable) v.getDrawable()).getBitmap();
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_color);
        }
        return bitmap;
    }

    /**
     * Returns the index of the last sentence starting before or at progress, or 0 when progress is
     * before the first start. Example with starts [0, 5000, 10000]: 7000 gives 1. Past the last
     * start the result is 2, or 3 (the sentence count) when less than 300 ms of the media remain.
     * A player must exist for that final check.
     */
    public int findSentenceIndex(TingArticleModel article, int progress) {
        int index = 0;
        if (article == null || article.timestamps_millisecond == null) {
            return index;
        }
        for (int i = 0; i < article.timestamps_millisecond.size(); i++) {
            if (progress < article.timestamps_millisecond.get(i)) {
                return Math.max(0, i - 1);
            }
        }
        int size = article.timestamps_millisecond.size();
        if (progress > article.timestamps_millisecond.get(size - 1) && player.getPlayer() != null) {
            // 接近播放结尾时返回句子总数，否则返回最后一句
            index = player.getPlayer().getDuration() - player.getPlayer().getCurrentPosition() < 300
                    ? size
                    : size - 1;
        }
        return index;
    }

    /**
     * Buffering start and end become the broadcasts the UI uses for its indicator. Always returns
     * false.
     */
    @Override
    public boolean onInfo(Object mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            LocalBroadcastManager.getInstance(JniApi.appcontext)
                    .sendBroadcast(new Intent("KEY_NOTIFICATION_AUDIO_BUFFERING_START"));
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            LocalBroadcastManager.getInstance(JniApi.appcontext)
                    .sendBroadcast(new Intent("KEY_NOTIFICATION_AUDIO_BUFFERING_END"));
        }
        return false;
    }

    /**
     * When the failing player's class is j_2, the legacy player is chosen, saved in preferences
     * and applied; the player is released, the article is re-prepared with a blocking prepare, and
     * the video view is asked to update its surface. Any other error shows a toast, resets the
     * player, stops the loop and broadcasts a stop.
     */
    @Override
    public boolean onError(Object mediaPlayer, int what, int extra) {
        // 忽略 -38 错误
        if (what != -38) {
            if (mediaPlayer.getClass() == j_2.class) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("key_use_legacy_player", true).apply();
                player.useLegacyPlayer = true;
                player.releasePlayer();
                postPlayStateChange(true);
                LocalBroadcastManager.getInstance(JniApi.appcontext)
                        .sendBroadcast(new Intent("KEY_NOTIFICATION_VIDEO_UPDATE_SURFACE"));
            } else {
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.read_toast_play_fail), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                player.getPlayer().reset();
                stopProgressUpdates();
                LocalBroadcastManager.getInstance(JniApi.appcontext)
                        .sendBroadcast(new Intent("KEY_NOTIFICATION_PLAY_STOPPTED"));
            }
        }
        return true;
    }

    /**
     * Focus is requested in updateRemoteMetadata, but focus changes are ignored, so playback
     * continues through a focus loss.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        //暂时不需要对AudioFocus做大的操作
    }

    @Override
    public void onPlaybackCompleted() {
        // Ignored unless prepared, so a completion from an unprepared player cannot trigger an
        // advance. The player is reset and marked unprepared before the next step is chosen.
        if (!prepared) {
            return;
        }
        stopProgressUpdates();
        player.getPlayer().reset();
        prepared = false;
        LocalBroadcastManager.getInstance(JniApi.appcontext)
                .sendBroadcast(new Intent("KEY_NOTIFICATION_PLAY_STOPPTED"));

        if (playMode == PLAY_MODE_SEQUENTIAL
                || playMode == PLAY_MODE_LIST_LOOP) {
            playNextArticle();
        } else if (playMode == PLAY_MODE_RANDOM) {
            // 随机决定index时，有可能会出现同一篇文章连续播放两次的情况
            articleIndex = new Random().nextInt(articleList.size()) - 1;
            playNextArticle();
        } else if (playMode == PLAY_MODE_SINGLE_LOOP) {
            // Single loop re-prepares the same article. Whether it plays then depends on autoPlay
            // in onPrepared.
            postPlayStateChange(false);
        } else if (playMode == PLAY_MODE_STOP_AT_END) {
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Forwards the buffered percentage to the UI.
        Intent intent = new Intent("KEY_NOTIFICATION_AUDIO_BUFFERING_PROGRESS");
        intent.putExtra("percent", percent);
        LocalBroadcastManager.getInstance(JniApi.appcontext).sendBroadcast(intent);
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onPrepared() {
        prepared = true;
        // A pending seek replaces auto-start. playFromTime starts playback itself, and
        // playTimer is not started on this path. A seek for a different article is dropped.
        if (pendingSeek != null) {
            if (currentArticle.uuid.equals(pendingSeek.first)) {
                if (pendingSeek.second.equals("last_position")) {
                    int index = findSentenceIndex(currentArticle, currentArticle.last_play_position);
                    if (index > 0 && index < currentArticle.timestamps.length) {
                        pendingSeek = new Pair<String, String>(currentArticle.uuid,
                                currentArticle.timestamps[index]);
                    } else {
                        pendingSeek = new Pair<String, String>(currentArticle.uuid, "00:00");
                    }
                }
                playFromTime(pendingSeek.second, true);
            }
            pendingSeek = null;
            return;
        }
        // Without autoPlay, the prepared player waits and the UI is told playback is stopped. Only
        // the auto-start path below starts playTimer.
        if (!autoPlay) {
            LocalBroadcastManager.getInstance(JniApi.appcontext)
                    .sendBroadcast(new Intent("KEY_NOTIFICATION_PLAY_STOPPTED"));
        } else {
            player.getPlayer().start();
            startProgressUpdates();

            LocalBroadcastManager.getInstance(JniApi.appcontext)
                    .sendBroadcast(new Intent("KEY_NOTIFICATION_PLAY_STARTED"));
            playTimer.start();
        }
    }

    public void bindNotificationButtons(RemoteViews view) {
        // Each button gets a broadcast PendingIntent. They share request code 0 but differ in
        // action, so they stay distinct, and FLAG_UPDATE_CURRENT reuses the existing one for the
        // same action.
        Intent previousIntent = new Intent(Constants.NOTIFICATION_PREVLINE);
        Intent nextIntent = new Intent(Constants.NOTIFICATION_NEXTLINE);
        Intent pauseIntent = new Intent(Constants.NOTIFICATION_PAUSE);
        Intent playIntent = new Intent(Constants.NOTIFICATION_PLAY_OR_PAUSE);
        Intent closeIntent = new Intent(Constants.NOTIFICATION_CLOSE);
        Intent translationIntent = new Intent(Constants.NOTIFICATION_TRANSLATION);

        PendingIntent prevPending = PendingIntent.getBroadcast(getApplicationContext(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, prevPending);

        PendingIntent pausePending = PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pausePending);

        PendingIntent nextPending = PendingIntent.getBroadcast(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, nextPending);

        PendingIntent playPending = PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, playPending);

        PendingIntent closePending = PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnClose, closePending);

        PendingIntent translationPending = PendingIntent.getBroadcast(getApplicationContext(), 0, translationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnToggleTranslation, translationPending);
    }

    /**
     * Dispatches control actions. Pause acts only while playing. Play-or-pause toggles once
     * prepared, or reloads currentArticle otherwise. NEXTLINE and PREVLINE change the article, not
     * the sentence.
     */
    BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.NOTIFICATION_PAUSE.equals(action)) {
                if (!isPlaying()) {
                    return;
                }
                pausePlayback(true);
            } else if (Constants.NOTIFICATION_PLAY_OR_PAUSE.equals(action)) {
                if (prepared) {
                    togglePlayPause();
                } else if (currentArticle != null) {
                    playArticle(currentArticle.uuid);
                }
            } else if (Constants.NOTIFICATION_NEXTLINE.equals(action)) {
                playNextArticle();
            } else if (Constants.NOTIFICATION_PREVLINE.equals(action)) {
                playPreviousArticle();
            } else if ("key_notif_close_reader".equals(action)
                    || Constants.NOTIFICATION_CLOSE.equals(action)) {
                // Close removes the notification and lyric updates but does not pause playback;
                // the sleep timer running out also pauses it.
                if ("key_notif_close_reader".equals(action)) pausePlayback(true);
                stopForeground(true);
                handler.removeCallbacks(lrcRunnable);
                if (lrcView != null) {
                    lrcView.hide();
                }
            } else if ("KEY_NOTIFICATION_PLAY_STARTED".equals(action)
                    && isIcsOrLater()) {
                // A play start registers the media buttons so the remote client exists; a stop
                // marks that client paused.
                registerMediaButton();
            } else if ("KEY_NOTIFICATION_PLAY_STOPPTED".equals(action)) {
                if (remoteControlClient != null) {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                }
            } else if (Constants.NOTIFICATION_HIDE.equals(action)) {
                // Hide turns notifications off for this instance and drops foreground state, but
                // playback goes on.
                notificationEnabled = false;
                stopForeground(true);
            } else if (Constants.NOTIFICATION_TRANSLATION.equals(action)) {
                // Flips the preference that showNotification reads, then redraws the notification.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                preferences.edit().putBoolean("reader_setting_notification_show_trans",
                        !preferences.getBoolean("reader_setting_notification_show_trans", false)).apply();
                showNotification();
            }
        }
    };

    BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra is ignored. Plugging in does not resume playback.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) { // 拔出
                    pausePlayback(true);
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerMediaButton() {
        // The client and media-button receiver are registered only once, while transport flags are
        // set on every call. Any failure is swallowed.
        mediaButtonReceiverName = new ComponentName(getApplicationContext(),
                new TingBroardcastReceiver().getReceiverClass());
        try {
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiverName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiverName);

                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            int flag = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
            remoteControlClient.setTransportControlFlags(flag);
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private void updateRemoteMetadata() {
        // editMetadata(true) starts from empty metadata, so a missing title or album is cleared.
        // Audio focus is requested here, and only when a remote client exists.
        if (remoteControlClient != null) {
            RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(true);
            if (currentChannel != null && currentChannel.title != null) {
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentChannel.title);
            }
            if (currentArticle != null && currentArticle.title != null) {
                editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentArticle.title);
            }
            editor.apply();
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    final void saveListenLog() {
        // Stores the current log text in preferences with a synchronous commit, so uploadListenLog
        // can submit it at the next article change.
        JSONObject listenLog = buildListenLog();
        if (listenLog != null) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit().putString("key_user_listen_log_cache", listenLog.toString()).commit();
        }
    }

    private void uploadListenLog() {
        // Submits the cached log unless it contains the current log's opentime text, since
        // submitting both would count the same session twice. It then clears the cache and adds
        // and syncs the current log. Saving the position, clearing searchedWords, recording play
        // time and resetting both timers come after, and must stay after buildListenLog, which
        // reads them.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String previous = preferences.getString("key_user_listen_log_cache", null);
        JSONObject listenLog = buildListenLog();
        if (!TextUtils.isEmpty(previous)) {
            try {
                if (listenLog == null
                        || !previous.contains(listenLog.getJSONObject("value").getString("opentime"))) {
                    AppConfig.addListenLog(getContentResolver(), previous);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        preferences.edit().putString("key_user_listen_log_cache", "").commit();
        if (listenLog != null) {
            AppConfig.addListenLog(getContentResolver(), listenLog.toString());
            BackgroundTasks.getInstance().syncListenLog();
        }

        // 在db中更新当前播放位置
        if (currentArticle != null && player != null && player.getPlayer() != null) {
            currentArticle.last_play_position = player.getPlayer().getCurrentPosition();
            AppConfig.savePlayPosition(getContentResolver(), currentArticle);
        }
        AppConfig.searchedWords.clear();
        AccountUtils.recordListenTime(playTimer.getElapsed());
        playTimer.reset();
        readTimer.reset();
    }

    private JSONObject buildListenLog() {
        // Returns null when there is no article, the article was never opened (last_open_time 0),
        // or both durations are zero. Times are whole seconds, and reading time is capped at twice
        // the listening time: 100 s played with 350 s read gives 200. The shape is
        // {"key":"play","value":{id, playduration, readduration, opentime, optional searchword}}.
        if (currentArticle == null || currentArticle.last_open_time == 0) {
            return null;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int playDuration = (int) (playTimer.getElapsedTime() / 1000);
        int readDuration = (int) (readTimer.getElapsedTime() / 1000);
        // 阅读时长不超过听书时长的两倍
        readDuration = Math.min(readDuration, 2 * playDuration);
        if (playDuration > 0 || readDuration > 0) {
            try {
                JSONObject listenLog = new JSONObject();
                listenLog.put("key", "play");
                JSONObject value = new JSONObject();
                value.put("id", currentArticle.uuid);
                value.put("playduration", playDuration);
                value.put("readduration", readDuration);
                value.put("opentime", simpleDateFormat.format(new Date(currentArticle.last_open_time)));
                if (AppConfig.searchedWords.size() > 0) {
                    value.put("searchword", new JSONArray(AppConfig.searchedWords));
                }
                listenLog.put("value", value);
                return listenLog;
            } catch (JSONException e) {
            }
        }
        return null;
    }
}
