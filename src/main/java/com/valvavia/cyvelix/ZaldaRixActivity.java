/*
 * Runs the live-chat screen around a bound MessageService. onCreate registers with EventBus and
 * binds the service using the user's token, and once the service connects, stored messages are
 * loaded into mDataArrays, which the ChatAdapter draws. Every status the service posts arrives in
 * onEventMainThread, which updates the title, the queue tip, the agent and the list. Each outgoing
 * message gets a random tag in its value and is shown at once as sending; it is later matched by
 * that tag when an acknowledgement or a failure arrives. Pictures and voice notes are uploaded
 * first and then sent with the upload's token.
 */
package com.valvavia.cyvelix;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.EmojiFragmentClickCallBack;
import com.cyvelix.fragment.ChatByOtherFragment;
import com.cyvelix.fragment.EmojiFragment;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.TipPopwindow;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.model.Upload;
import com.zaldarix.service.MessageService;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * The live chat: binds MessageService, shows the stored and the arriving messages, asks for an
 * agent (or waits in the queue) and sends text, emoji, pictures and voice notes. MessageService's
 * statuses arrive on the main thread through EventBus.
 */
public class ZaldaRixActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, EmojiFragmentClickCallBack, ChatByOtherFragment.onChoiceListener,
        TipPopwindow.onPopwindowClickListener {

    /**
     * Kept in display order, oldest at the top: older messages are added at the front, new ones at
     * the end, and mergeHistory sorts by time. It is package-visible so CopyMessageCallBack can
     * read the message at a position.
     */
    List<IMMessage> mDataArrays = new ArrayList<IMMessage>();
    /**
     * Null until onServiceConnected runs and again after a disconnect; most user actions return
     * early while it is null.
     */
    MessageService service;
    /**
     * Set only by showQueue for a positive position, and cleared when an agent is assigned or the
     * queue is left. While it is true, text goes through the queue send, and tapping the tip
     * cancels waiting.
     */
    boolean inQueue;
    /**
     * Null until status 3300 supplies an agent; while it is null, statuses 6 and 11 ask for an
     * agent again.
     */
    Agent agent;
    /**
     * Taken from the JSON of status 1 and passed with each server history request.
     */
    private int kfid;
    /**
     * Starts at 0 and is incremented before each server request, so the first request asks for
     * page 1.
     */
    private int historyPage;
    private TextView tvTitle, tvMenu, tvQueueTip, tvHistory, tvEmoji, tvOther, tvVoice, tvSend;
    private EditText etContent;
    private ListView listView;
    private View panel;
    private ChatAdapter adapter;
    /**
     * The fragment last placed in the panel; togglePanel compares its class with the class of the
     * new fragment.
     */
    private Fragment panelFragment;
    /**
     * Set just before the camera starts, so onActivityResult knows which file the picture was
     * written to.
     */
    private File pictureFile;
    private File voiceFile;
    /**
     * Non-null exactly while recording, which is how toggleRecording tells a start from a stop.
     */
    private MediaRecorder recorder;
    /**
     * Unbinding a connection that was never bound throws, so onDestroy checks this flag first.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((MessageService.MyBinder) binder).getService();
            // Inserted at index 0 so that messages added before the connection stay below the
            // stored ones. The bound is one past the last stored time, the same bound loadHistory
            // uses when the list is empty.
            mDataArrays.addAll(0, service.getLastPagesMessage(service.getLastMessageTime() + 1));
            adapter.notifyDataSetChanged();
            listView.setSelection(mDataArrays.size() - 1);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private static int id(String name) {
        return ResourceIDFinder.getResIdID(name);
    }

    private String text(String name) {
        return getString(ResourceIDFinder.getResStringID(name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before any resource lookup, since every ID below is found by name through
        // it.
        ResourceIDFinder.init(this);
        setContentView(ResourceIDFinder.getResLayoutID("kf5_activity_chat"));
        tvTitle = (TextView) findViewById(id("kf5_title"));
        tvMenu = (TextView) findViewById(id("kf5_chat_menu"));
        tvQueueTip = (TextView) findViewById(id("kf5_chat_queue_tip"));
        tvHistory = (TextView) findViewById(id("kf5_chat_history"));
        tvEmoji = (TextView) findViewById(id("kf5_chat_emoji_btn"));
        tvOther = (TextView) findViewById(id("kf5_chat_other_btn"));
        tvVoice = (TextView) findViewById(id("kf5_chat_voice_btn"));
        tvSend = (TextView) findViewById(id("kf5_chat_send_btn"));
        etContent = (EditText) findViewById(id("kf5_chat_edittext"));
        listView = (ListView) findViewById(id("kf5_chat_listview"));
        panel = findViewById(id("kf5_chat_panel"));
        // All these views share one listener, and onClick tells them apart by identity.
        for (View view : new View[]{findViewById(id("kf5_return_img")), tvMenu, tvQueueTip, tvHistory, tvEmoji, tvOther, tvVoice, tvSend}) {
            view.setOnClickListener(this);
        }
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        tvTitle.setText(text("kf5_chat_connecting"));
        // Registering before binding means no status the service posts right after it starts is
        // lost.
        EventBus.getDefault().register(this);
        // The signed-in help-desk user's token tells the chat server who is chatting.
        Intent intent = new Intent(this, MessageService.class).putExtra("url", "token=" + Uri.encode(SDKPreference.getUserToken(this)));
        bound = bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (recorder != null) {
            recorder.release();
        }
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    /** MessageService's statuses, see its listeners and acks. */
    public void onEventMainThread(SocketConnectMessage message) {
        // The payload's type depends on the status: a JSONObject, an Integer, an Agent, an
        // IMMessage, a String or a list, cast separately in each case.
        Object object = message.getObject();
        switch (message.getStatus()) {
            case 1:
                // Status 1 carries the kfid that history requests use later, and then the first
                // agent request goes out.
                kfid = ((JSONObject) object).optInt("kfid");
                tvTitle.setText(text("kf5_chat_waiting_agent"));
                service.sendGetAgentsRequest();
                break;
            case 6:
            case 11:
                // Asks again only when no agent is set yet and the service is bound.
                if (agent == null && service != null) {
                    tvTitle.setText(text("kf5_chat_waiting_agent"));
                    service.sendGetAgentsRequest();
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
                tvTitle.setText(text("kf5_chat_not_connected"));
                break;
            case 3100:
                // Both queue statuses reduce to a position: 3100 sends it as an Integer, and 3500
                // sends it inside JSON under index.
                showQueue((Integer) object);
                break;
            case 3500:
                showQueue(((JSONObject) object).optInt("index"));
                break;
            case 3300:
                agent = (Agent) object;
                // An assigned agent ends queueing and hides the tip.
                inQueue = false;
                tvQueueTip.setVisibility(View.GONE);
                tvTitle.setText(agent.getName());
                break;
            case 2200:
                showTip(text("kf5_chat_no_agent"));
                break;
            case 2900:
            case 3200:
                showToast((String) object);
                break;
            case 3600:
                inQueue = false;
                showTip(text("kf5_chat_left_queue"));
                break;
            case 300:
            case 400:
                // Statuses 300 and 400 both append a message at the bottom and scroll to it.
                addMessage((IMMessage) object);
                break;
            case 1400:
                IMMessage sent = (IMMessage) object;
                // The acknowledgement carries the tag in its value, and the shown copy takes the
                // server's id, time and status. If no copy matches, the list is only redrawn.
                IMMessage shown = findByTag(sent.getValue());
                if (shown != null) {
                    shown.setId(sent.getId());
                    shown.setCreated(sent.getCreated());
                    shown.setStatus(sent.getStatus());
                }
                adapter.notifyDataSetChanged();
                break;
            case 500:
                // A failure carries only the tag; status -1 shows the failed label and makes a
                // text message tappable for resending.
                IMMessage failed = findByTag((String) object);
                if (failed != null) {
                    failed.setStatus(-1);
                }
                adapter.notifyDataSetChanged();
                break;
            case 1700:
                try {
                    // Only the system entries of the built list are shown; an error stops the loop
                    // and keeps the entries already added.
                    for (IMMessage system : KFSDKEntityBuilder.buildMessages(((JSONObject) object).getJSONObject("value"))) {
                        if (system.getMessageType() == MessageType.SYSTEM) addMessage(system);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2400:
                showRatingDialog();
                break;
            case 2500:
                showToast(text("kf5_chat_rated"));
                break;
            case 2600:
                // A list payload is merged by id and time rather than appended.
                mergeHistory((List<IMMessage>) object);
                break;
            case 3400:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void showQueue(int index) {
        // 0 means an agent takes the chat: their push follows.
        if (index > 0) {
            // Only a positive index sets inQueue and shows the formatted position; an index of 0
            // leaves everything as it is.
            inQueue = true;
            showTip(String.format(text("kf5_chat_queue"), index));
        }
    }

    private void showTip(String tip) {
        tvQueueTip.setText(tip);
        tvQueueTip.setVisibility(View.VISIBLE);
    }

    private IMMessage findByTag(String tag) {
        for (IMMessage message : mDataArrays) {
            // Only the user's own messages carry tags, so messages from the other side are
            // skipped; TextUtils.equals treats two nulls as equal.
            if (!message.isCom() && TextUtils.equals(tag, message.getValue())) return message;
        }
        return null;
    }

    private void addMessage(IMMessage message) {
        // A time of zero is replaced by the current time in seconds (5,500 ms gives 5), so the
        // sort in mergeHistory has a real time to order the message by.
        if (message.getCreated() == 0) {
            message.setCreated(System.currentTimeMillis() / 1000);
        }
        mDataArrays.add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(mDataArrays.size() - 1);
    }

    /** A history page from the server: the messages not shown yet go in by time. */
    private void mergeHistory(List<IMMessage> messages) {
        // The ids already shown are collected once, before the page is scanned.
        List<Integer> shown = new ArrayList<Integer>();
        for (IMMessage message : mDataArrays) {
            shown.add(message.getId());
        }
        for (IMMessage message : messages) {
            // A message without a positive id cannot be matched and is always added; any other is
            // skipped if its id is already shown. Example: with shown ids 7 and 9, a page with ids
            // 8, 9 and 0 adds 8 and 0.
            if (message.getId() <= 0 || !shown.contains(message.getId())) mDataArrays.add(message);
        }
        // Collections.sort is stable, so messages with the same second keep their list order.
        Collections.sort(mDataArrays, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return Long.compare(a.getCreated(), b.getCreated());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private IMMessage newMessage(MessageType type, String content) {
        IMMessage message = new IMMessage();
        message.setCom(false);
        message.setMessageType(type);
        message.setMessage(content);
        // Text uses the chat.msg type, while pictures and voice notes use chat.upload.
        message.setType(type == MessageType.TEXT ? "chat.msg" : "chat.upload");
        // This random tag in value is what findByTag later matches acknowledgements and failures
        // against.
        message.setValue(UUID.randomUUID().toString());
        message.setStatus(IMMessage.STATUS_SENDING);
        message.setCreated(System.currentTimeMillis() / 1000);
        return message;
    }

    private void sendText() {
        String content = etContent.getText().toString();
        // Blank text, or no bound service, does nothing and leaves the input untouched.
        if (TextUtils.isEmpty(content.trim()) || service == null) return;
        IMMessage message = newMessage(MessageType.TEXT, content);
        addMessage(message);
        if (inQueue) {
            service.sendMessageWhenInQueue(message);
        } else {
            service.sendTextMessage(message);
        }
        // The input is cleared only after the message has been queued or sent.
        etContent.setText("");
    }

    /** A picture or voice note: stored, uploaded to the help desk, then sent with the upload's token. */
    private void sendFile(File file, final MessageType type) {
        if (file == null || service == null) return;
        final IMMessage message = newMessage(type, "");
        // The upload records the file extension and the local file URI; the adapter decodes that
        // path for a picture, and a tap plays it for a voice note.
        message.setUpload(new Upload(type == MessageType.IMAGE ? "jpg" : "amr", null, Uri.fromFile(file).toString()));
        addMessage(message);
        if (type == MessageType.IMAGE) {
            // The message is stored before uploading, and the failure path below then updates that
            // record by its tag.
            service.saveImageMessageToDB(message);
        } else {
            service.saveVoiceMessageToDB(message);
        }
        HttpRequestManager.getInstance(this).sendUploadAttachmentRequest(this, file, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A body without attachment.token throws and is handled as a failure.
                    String token = new JSONObject(result).getJSONObject("attachment").getString("token");
                    if (type == MessageType.IMAGE) {
                        service.sendImageMessage(token, message.getValue());
                    } else {
                        service.sendVoiceMessage(token, message.getValue());
                    }
                } catch (Exception e) {
                    onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String result) {
                // A failed upload marks the stored record and posts status 500 with the tag,
                // reusing the handler that marks the shown copy on the main thread.
                service.updateSendStatusByTag(message.getValue(), -1);
                EventBus.getDefault().post(new SocketConnectMessage(500, message.getValue()));
            }
        });
    }

    private void togglePanel(Fragment fragment) {
        // Each tap builds a new fragment, so classes are compared: pressing the same button while
        // the panel is open hides it, and another button swaps the content.
        if (panel.getVisibility() == View.VISIBLE && panelFragment != null && panelFragment.getClass() == fragment.getClass()) {
            panel.setVisibility(View.GONE);
            return;
        }
        panelFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(panel.getId(), fragment).commit();
        panel.setVisibility(View.VISIBLE);
        // The keyboard is hidden so that it does not cover the panel.
        Utils.hideSoftInput(this, etContent);
    }

    private void toggleRecording() {
        if (recorder == null) {
            // Each recording gets a new cache file named by the current time.
            voiceFile = new File(getCacheDir(), "kf5_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(voiceFile.getPath());
                recorder.prepare();
                recorder.start();
                tvVoice.setText(text("kf5_chat_voice_stop"));
            } catch (IOException | RuntimeException e) {
                recorder.release();
                recorder = null;
                showToast(text("kf5_chat_record_failed"));
            }
        } else {
            // Stopping finalises the file before it is sent.
            recorder.stop();
            recorder.release();
            recorder = null;
            tvVoice.setText(text("kf5_chat_voice"));
            sendFile(voiceFile, MessageType.VOICE);
        }
    }

    private void showRatingDialog() {
        // The ratings array is looked up by name in this app's package.
        final String[] ratings = getResources().getStringArray(getResources().getIdentifier("kf5_chat_ratings", "array", getPackageName()));
        // Example with five ratings: the first item sends 5 and the last sends 1.
        new AlertDialog.Builder(this).setTitle(text("kf5_chat_rate")).setItems(ratings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first choice is the best rating.
                service.sendRatingRequest(ratings.length - which);
            }
        }).show();
    }

    /** Earlier messages: the stored ones first, then the server's history pages. */
    private void loadHistory() {
        if (service == null) return;
        // The bound is the time of the oldest shown message, or one past the last stored time when
        // nothing is shown.
        long before = mDataArrays.isEmpty() ? service.getLastMessageTime() + 1 : mDataArrays.get(0).getCreated();
        List<IMMessage> older = service.getLastPagesMessage(before);
        if (!older.isEmpty()) {
            mDataArrays.addAll(0, older);
            adapter.notifyDataSetChanged();
            // Selecting the last inserted message puts it at the top of the view, with the
            // previously first message right after it, so the view stays near where the user was.
            listView.setSelection(older.size() - 1);
        } else {
            // A server page is requested only when the store has nothing older, with the agent's
            // name or an empty string.
            historyPage++;
            service.sendSynchronizationMessagesRequest(kfid, agent == null ? "" : agent.getName(), historyPage);
        }
    }

    @Override
    public void onClick(View v) {
        // The return image is matched by id because no field keeps a reference to it.
        if (v.getId() == id("kf5_return_img")) {
            finish();
        } else if (v == tvSend) {
            sendText();
        } else if (v == tvEmoji) {
            togglePanel(EmojiFragment.newInstance(false));
        } else if (v == tvOther) {
            togglePanel(ChatByOtherFragment.getInstance());
        } else if (v == tvVoice) {
            toggleRecording();
        } else if (v == tvMenu) {
            new TipPopwindow(this, tvMenu, this).show();
        } else if (v == tvQueueTip && inQueue && service != null) {
            // Tapping the tip cancels waiting only while the user is queued and the service is
            // bound.
            service.cancelQueueWaiting();
        } else if (v == tvHistory) {
            loadHistory();
        }
    }

    @Override
    public void clickIndex(int index) {
        if (service == null) return;
        // Menu index 1 opens the rating dialog; any other index cancels queue waiting if the user
        // is queued.
        if (index == 1) {
            showRatingDialog();
        } else if (inQueue) {
            service.cancelQueueWaiting();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IMMessage message = mDataArrays.get(position);
        // Only a failed text message is resent; a voice note with an upload plays whatever its
        // status.
        if (message.getStatus() == -1 && message.getMessageType() == MessageType.TEXT && service != null) {
            // A failed text goes again under a new tag.
            String oldTag = message.getValue();
            message.setValue(UUID.randomUUID().toString());
            message.setStatus(IMMessage.STATUS_SENDING);
            // The service receives the message under its new tag together with the old tag.
            service.resendTextMessage(message, oldTag);
            adapter.notifyDataSetChanged();
        } else if (message.getMessageType() == MessageType.VOICE && message.getUpload() != null) {
            // A voice note plays from its upload URL, and a failed setup releases the player.
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(this, Uri.parse(message.getUpload().getUrl()));
                player.prepare();
                player.start();
            } catch (IOException | RuntimeException e) {
                player.release();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long presses on pictures and voice notes unhandled.
        if (mDataArrays.get(position).getMessageType() == MessageType.IMAGE || mDataArrays.get(position).getMessageType() == MessageType.VOICE) {
            return false;
        }
        // The position travels as the object of a status-0 SocketConnectMessage, which
        // CopyMessageCallBack reads back.
        showDialogWithTwoBtn(text("kf5_chat_copy_title"), text("kf5_chat_copy_message"), text("kf5_chat_cancel"),
                text("kf5_chat_copy_title"), new CopyMessageCallBack(this, new SocketConnectMessage(0, position)));
        return true;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // With no cursor the selection is -1 and is clamped to 0; min and max put a backwards
        // selection in order before the emoji replaces it.
        int start = Math.max(etContent.getSelectionStart(), 0);
        int end = Math.max(etContent.getSelectionEnd(), 0);
        etContent.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // A synthetic delete-key press removes the character before the cursor, as the keyboard's
        // delete key would.
        etContent.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
    }

    @Override
    public void onChoice(int choice) {
        if (choice == 1) {
            // Choice 1 takes a photo into the external cache, or into the internal cache when the
            // external one is unavailable; any other choice opens the image picker.
            pictureFile = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "kf5_" + System.currentTimeMillis() + ".jpg");
            Utils.capturePicture(this, pictureFile);
        } else {
            Utils.choiceImage(this, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result sends nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == Utils.REQUEST_CAPTURE_PICTURE) {
            sendFile(pictureFile, MessageType.IMAGE);
        } else if (requestCode == Utils.REQUEST_CHOICE_IMAGE && data != null && data.getData() != null) {
            // A picked image is first copied into the cache, because sendFile needs a File rather
            // than a content URI.
            sendFile(Utils.copyToCache(this, data.getData()), MessageType.IMAGE);
        }
    }

    /** The chat list: the other side's messages on the left, the user's on the right. */
    class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDataArrays.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataArrays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // There are two row layouts: type 0 for messages from the other side and type 1 for
            // the user's own.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mDataArrays.get(position).isCom() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMMessage message = mDataArrays.get(position);
            int type = getItemViewType(position);
            ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
            // A recycled row is reused only if it was built for the same type; otherwise the
            // matching layout is inflated.
            if (holder == null || holder.getShowType() != type) {
                View view = LayoutInflater.from(ZaldaRixActivity.this).inflate(
                        ResourceIDFinder.getResLayoutID(type == 0 ? "kf5_chat_item_left" : "kf5_chat_item_right"), parent, false);
                holder = new ViewHolder(type, view);
                view.setTag(holder);
            }
            View view = holder.getShowView();
            TextView content = (TextView) view.findViewById(id("kf5_chat_item_text"));
            ImageView image = (ImageView) view.findViewById(id("kf5_chat_item_image"));
            TextView status = (TextView) view.findViewById(id("kf5_chat_item_status"));
            Upload upload = message.getUpload();
            // A picture is drawn only when it has a local URL, and its file path is decoded again
            // on each bind.
            if (message.getMessageType() == MessageType.IMAGE && upload != null && !TextUtils.isEmpty(upload.getUrl())) {
                content.setText(text("kf5_chat_picture"));
                image.setVisibility(View.VISIBLE);
                image.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(upload.getUrl()).getPath()));
            } else {
                image.setVisibility(View.GONE);
                content.setText(message.getMessageType() == MessageType.VOICE ? text("kf5_chat_voice_note")
                        : message.getMessageType() == MessageType.IMAGE ? text("kf5_chat_picture") : message.getMessage());
            }
            // Status -1 shows the failed label, the sending status shows the sending label, and
            // any other status shows no label.
            status.setText(message.getStatus() == -1 ? text("kf5_chat_failed")
                    : message.getStatus() == IMMessage.STATUS_SENDING ? text("kf5_chat_sending") : "");
            return view;
        }
    }

    static class CopyMessageCallBack implements BaseActivity.OnDialogBtnClickCallBack {
        final ZaldaRixActivity chatActivity;
        private final SocketConnectMessage socketConnectMessage;

        CopyMessageCallBack(ZaldaRixActivity chatActivity, SocketConnectMessage socketConnectMessage) {
            this.chatActivity = chatActivity;
            this.socketConnectMessage = socketConnectMessage;
        }

        @Override
        public void onLeftBtnClick() {

        }

        @Override
        public void onRightBtnClick() {
            // The dialog's object must be an Integer position inside mDataArrays; a null object or an
            // out-of-range position throws here.
            int position = (Integer) socketConnectMessage.getObject();
            Utils.copyText(chatActivity.mDataArrays.get(position).getMessage(),chatActivity.activity);
            // Confirms the copy to the user.
            chatActivity.showToast("已复制");
        }
    }

    /**
     * Pairs a display type with the view built for it.
     */
    public static class ViewHolder {
        /**
         * The type the view was inflated for, which getView checks before reusing the row.
         */
        private int showType;
        private View showView;



        public ViewHolder(int showType, View showView) {
            this.showType = showType;
            this.showView = showView;
        }

        public int getShowType() {
            return showType;
        }

        public View getShowView() {
            return showView;
        }
    }
}
