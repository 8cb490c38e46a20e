/*
 * A bound Android service that owns one socket.io connection to the chat server. It turns the
 * connection's lifecycle events and incoming payloads into SocketConnectMessage events on the
 * EventBus, and keeps the local message database in step. onBind builds and connects the socket
 * and registers the connectivity receiver, and onDestroy undoes this in reverse. Outgoing chat
 * messages go through sendMessage and other requests through sendRequest. Each send tracked by tag
 * starts a 60-second timer in timerMap that marks the message failed unless a success ack for that
 * tag cancels it first.
 */
package com.zaldarix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zaldarix.internet.SocketRequestParams;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.model.Upload;
import com.cyvelix.db.IMSQLManager;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class MessageService extends BaseService {

	/**
	 * Created once in the constructor and returned from every onBind call.
	 */
	private IBinder mBinder;
	/**
	 * Raw query string taken from the bind intent's "url" extra and passed unchanged as the
	 * socket's query options.
	 */
	private String url;
	private static final String TAG = "KF5";
	/**
	 * At most one pending failure timer per message tag. It is only touched inside the
	 * synchronized methods addTimerTask, removeTimerTask and removeAllTask, so timer threads and
	 * ack threads don't race on it.
	 */
	private TreeMap<String, Timer> timerMap = new TreeMap<String, Timer>();

	// 发送失败的消息记录
	List<String> listFailureTag = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Assigned in onBind to the default bus; every status for the UI goes out through it, and
	 * EventBus.getDefault() elsewhere in this class yields the same instance.
	 */
	EventBus eventBus;
	/**
	 * Created in onBind; the public send methods, offConnect, isConnected and reConnect all
	 * dereference it, so they depend on onBind having run.
	 */
	Socket socket;

	/**
	 * Set by reconnectListener and read by connectListener to decide whether a connect follows a
	 * reconnect (post status 11) or is the first one (request settings); connectListener clears it
	 * once used.
	 */
	boolean isReconnect = false;

	/**
	 * Only the binder is created here; the socket and bus wait for onBind.
	 */
	public MessageService() {
		mBinder = new MyBinder();
	}

	/**
	 * Binder handed to clients bound to this service.
	 */
	public class MyBinder extends Binder {
		public MessageService getService() {
			return MessageService.this;
		}
	}

	/**
	 * Options use forceNew so each bind gets its own connection, and a 5000 ms reconnection delay.
	 * All listeners are attached before connect() so early connect or error events reach them. Any
	 * exception is printed and the binder is still returned.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "service onbind");
		try {
			url = intent.getStringExtra("url");
			IO.Options options = new IO.Options();
			options.forceNew = true;
			options.query = url;
			options.reconnectionDelay = 5 * 1000L;

			socket = IO.socket(SDKPreference.getChatUrl(getApplicationContext()), options);

			socket.on(Socket.EVENT_CONNECT, connectListener);
			socket.on(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
			socket.on(Socket.EVENT_CONNECT_TIMEOUT, timeoutListener);
			socket.on(Socket.EVENT_DISCONNECT, disconnectListener);
			socket.on(Socket.EVENT_ERROR, errorListener);
			socket.on(Socket.EVENT_MESSAGE, messageListener);
			socket.on(Socket.EVENT_RECONNECT, reconnectListener);
			socket.on(Socket.EVENT_RECONNECT_ATTEMPT, reconnectAttemptListener);
			socket.on(Socket.EVENT_RECONNECT_ERROR, reconnectErrorListener);
			socket.on(Socket.EVENT_RECONNECT_FAILED, reconnectFailedListener);
			socket.on(Socket.EVENT_RECONNECTING, reconnectingListener);
			socket.connect();

			eventBus = EventBus.getDefault();
			IMSQLManager.getLastMessageId(getApplicationContext());
			// Paired with unregisterNetWorkReceiver in onDestroy.
			registerNetWorkReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBinder;
	}

	/**
	 * Each lifecycle listener of this shape logs a fixed numeric code and posts a
	 * SocketConnectMessage carrying that same code and the first event argument; when the argument
	 * list is null or empty, nothing is posted.
	 */
	private Emitter.Listener reconnectingListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 10 + "");
			if (args != null && args.length > 0) {
				eventBus.post(new SocketConnectMessage(10, args[0]));
			}
		};
	};

	private Emitter.Listener reconnectFailedListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 9 + "");
			if (args != null && args.length > 0) {
				eventBus.post(new SocketConnectMessage(9, args[0]));
			}
		};
	};

	private Emitter.Listener reconnectErrorListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 8 + "");
			if (args != null && args.length > 0) {
				eventBus.post(new SocketConnectMessage(8, args[0]));
			}
		};
	};

	private Emitter.Listener reconnectAttemptListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 7 + "");
			if (args != null && args.length > 0) {
				eventBus.post(new SocketConnectMessage(7, args[0]));
			}
		};
	};

	/**
	 * Besides posting code 6, it raises isReconnect so the connect event that follows posts code
	 * 11 instead of asking for the settings again.
	 */
	private Emitter.Listener reconnectListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 6 + "+" + socket.connected());
			if (args != null && args.length > 0) {
				eventBus.post(new SocketConnectMessage(6, args[0]));
			}
			isReconnect = true;
		}
	};

	/**
	 * Parses the first argument as JSON and reads its "value" object. A "queue_update" key is
	 * handled on its own (status 3500). Then at most one of "agents", "messages", "agent" and
	 * "rating" is handled, in that priority. Example:
	 * {"value":{"queue_update":{},"agent":{"id":5}}} posts 3500 and then 3300 with the built
	 * agent.
	 */
	private Emitter.Listener messageListener = new Emitter.Listener() {
		public void call(Object... args) {
			if (isReconnect) {
				isReconnect = false;

			}
			if (args[0] != null) {
				JSONObject object = null;
				try {
					object = new JSONObject(args[0].toString());
					JSONObject valueObject = EntityBuilder.safeObject(object, "value");
					if (valueObject != null) {
						if (valueObject.has("queue_update")) {
							JSONObject queueUpdate = valueObject.getJSONObject("queue_update");
							SocketConnectMessage connectMessage = new SocketConnectMessage();
							connectMessage.setObject(queueUpdate);
							connectMessage.setStatus(3500);
							eventBus.post(connectMessage);
						}
						// The whole agent list built from the value object is posted with status
						// 200.
						if (valueObject != null && valueObject.has("agents")) {
							List<Agent> agents = KFSDKEntityBuilder.buildAgents(valueObject);
							SocketConnectMessage connectMessage = new SocketConnectMessage();
							connectMessage.setStatus(200);
							connectMessage.setObject(agents);
							eventBus.post(connectMessage);
						} else if (valueObject != null && valueObject.has("messages")) {
							if (valueObject.has("agent")) {
								JSONObject child = valueObject.getJSONObject("agent");
								Agent agent = ModelManager.getInstance().buildAgent(child.toString());
								if (agent != null) {
									// An agent with id above zero is announced with 3300, and its
									// welcome_msg, if any, is posted as an incoming text message
									// with status 300 but not stored.
									if (agent.getId() > 0) {
										SocketConnectMessage connectMessage = new SocketConnectMessage();
										connectMessage.setStatus(3300);
										connectMessage.setObject(agent);
										eventBus.post(connectMessage);
										if (child.has("welcome_msg")) {
											String welcomeMessage = child.getString("welcome_msg");
											IMMessage message = new IMMessage();
											message.setCom(true);
											message.setMessageType(MessageType.TEXT);
											message.setMessage(welcomeMessage);
											SocketConnectMessage cMessage = new SocketConnectMessage();
											cMessage.setStatus(300);
											cMessage.setObject(message);
											eventBus.post(cMessage);
										}
									}
									// This runs for any non-null agent, including one whose id is
									// zero or below.
									List<IMMessage> messages = KFSDKEntityBuilder.buildMessages(valueObject);
									int size = messages.size();
									if (size >= 1) {
										for (int i = 0; i < size; i++) {
											IMMessage message = messages.get(i);
											String localTag = SDKPreference.getQueueTag(getApplicationContext());
											String value = message.getValue();
											// A message whose tag equals the queue tag from
											// preferences is stored, and the saved queue message
											// is reset to empty strings.
											if (TextUtils.equals(localTag, value)) {
												IMSQLManager.insertMessage(getApplicationContext(), message);
												SDKPreference.insertQueueMessage(getApplicationContext(), "", "");
											}
										}
									}

								}
							} else {
								// Dispatch by message type. "chat.msg" is stored and posted with
								// 300. "chat.upload" is stored and posted with 400 for images and
								// 300 for AMR or any other file. "chat.system" is posted with 1700
								// and stored. Other types are dropped.
								List<IMMessage> messages = KFSDKEntityBuilder.buildMessages(valueObject);
								int size = messages.size();
								if (size >= 1) {
									for (int i = 0; i < size; i++) {
										IMMessage message = messages.get(i);
										String type = message.getType();
										if (TextUtils.equals("chat.msg", type)) {
											IMSQLManager.insertMessage(getApplicationContext(), message);
											SocketConnectMessage cMessage = new SocketConnectMessage();
											cMessage.setStatus(300);
											cMessage.setObject(message);
											eventBus.post(cMessage);
										} else if (TextUtils.equals("chat.upload", type)) {
											Upload upload = message.getUpload();
											// A chat.upload message without an upload is skipped, and the rest
											// of the batch is still handled.
											if (upload == null) {
												continue;
											}
											String uploadType = upload.getType();
											if (Utils.isImage(uploadType)) {
												SocketConnectMessage cMessage = new SocketConnectMessage();
												IMSQLManager.insertMessage(getApplicationContext(), message);
												cMessage.setStatus(400);
												cMessage.setObject(message);
												eventBus.post(cMessage);
											} else if (Utils.isAMR(uploadType)) {
												IMSQLManager.insertMessage(getApplicationContext(), message);
												SocketConnectMessage cMessage = new SocketConnectMessage();
												cMessage.setStatus(300);
												cMessage.setObject(message);
												eventBus.post(cMessage);
											} else {
												IMSQLManager.insertMessage(getApplicationContext(), message);
												SocketConnectMessage cMessage = new SocketConnectMessage();
												cMessage.setStatus(300);
												cMessage.setObject(message);
												eventBus.post(cMessage);
											}

										} else if (TextUtils.equals("chat.system", type)) {
											// The whole raw payload, not the built message, is
											// posted for system messages.
											SocketConnectMessage cMessage = new SocketConnectMessage();
											cMessage.setStatus(1700);
											cMessage.setObject(object);
											EventBus.getDefault().post(cMessage);
											IMSQLManager.insertMessage(getApplicationContext(), message);
										}
									}
								}
							}

						} else if (valueObject != null && valueObject.has("agent")) {
							JSONObject child = valueObject.getJSONObject("agent");
							Agent agent = ModelManager.getInstance().buildAgent(child.toString());
							if (agent != null) {
								if (agent.getId() > 0) {
									SocketConnectMessage connectMessage = new SocketConnectMessage();
									connectMessage.setStatus(3300);
									connectMessage.setObject(agent);
									eventBus.post(connectMessage);
									if (child.has("welcome_msg")) {
										String welcomeMessage = child.getString("welcome_msg");
										IMMessage message = new IMMessage();
										message.setCom(true);
										message.setMessageType(MessageType.TEXT);
										message.setMessage(welcomeMessage);
										SocketConnectMessage cMessage = new SocketConnectMessage();
										cMessage.setStatus(300);
										cMessage.setObject(message);
										eventBus.post(cMessage);
									}
								} else {
									SocketConnectMessage connectMessage = new SocketConnectMessage();
									connectMessage.setStatus(2200);
									eventBus.post(connectMessage);
								}
							}
						} else if (valueObject != null && valueObject.has("rating")) {
							// getString throws a JSONException when the top-level "path" is
							// missing; the catch below swallows it, so nothing is posted.
							String path = object.getString("path");
							// Status 2400 is posted only when the payload's path is exactly
							// "sdk.push".
							if (!TextUtils.isEmpty(path) && TextUtils.equals("sdk.push", path)) {
								SocketConnectMessage connectMessage = new SocketConnectMessage();
								connectMessage.setStatus(2400);
								eventBus.post(connectMessage);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * The posted object is a fixed string rather than the error argument; the argument is only
	 * logged.
	 */
	private Emitter.Listener errorListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 5 + args[0].toString());
			eventBus.post(new SocketConnectMessage(5, "未连接"));
		}
	};

	private Emitter.Listener disconnectListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 4 + "");
			if (args != null && args.length > 0) {
				eventBus.post(new SocketConnectMessage(4, args[0]));
			}
		}
	};

	private Emitter.Listener timeoutListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 3 + "");
			if (args != null && args.length > 0) {
				eventBus.post(new SocketConnectMessage(3, args[0]));
			}
		}
	};

	/**
	 * A first connect triggers getSDKSetting, whose ack posts status 1 or 5. A connect after a
	 * reconnect posts 11 with a fixed string and does not request the settings again.
	 */
	private Emitter.Listener connectListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 1 + "");
			if (isReconnect) {
				SocketConnectMessage connectMessage = new SocketConnectMessage();
				connectMessage.setStatus(11);
				connectMessage.setObject("重连成功");
				eventBus.post(connectMessage);
				isReconnect = false;
			} else {
				getSDKSetting();
			}
		}
	};

	private Emitter.Listener connectErrorListener = new Emitter.Listener() {
		public void call(Object... args) {
			Log.i(TAG, 2 + "");
			if (args.length > 0)
				eventBus.post(new SocketConnectMessage(2, args[0]));
		}
	};

	/**
	 * The offline notice is emitted before offConnect disconnects the socket. Timers are cancelled
	 * before the database reset so none of them can post 500 or mark a row after the service is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "service destroy");
		sendMessage(SocketRequestParams.getOffLineMessageParams());
		offConnect();
		removeAllTask();
		IMSQLManager.reset(getApplicationContext());
		unregisterNetWorkReceiver();
	}

	/**
	 * Sends the text with its tag, starts the 60-second failure timer for that tag and stores the
	 * message locally. A null message is only logged.
	 */
	public void sendTextMessage(IMMessage message) {
		if (message == null) {
			Log.e(TAG, "IMMessage can not be null");
		} else {
			sendMessage(SocketRequestParams.getSendMessagesParams(message.getMessage(), message.getValue()));
			addTimerTask(message.getValue());
			IMSQLManager.insertMessage(getApplicationContext(), message);
		}
	}

	/**
	 * Same send and timer as sendTextMessage, but nothing is inserted, so the row already stored
	 * for that tag is left as it is.
	 */
	public void resendTextMessage(IMMessage message) {
		if (message == null) {
			Log.e(TAG, "IMMessage can not be null");
		} else {
			sendMessage(SocketRequestParams.getSendMessagesParams(message.getMessage(), message.getValue()));
			addTimerTask(message.getValue());
		}
	}

	public void saveImageMessageToDB(IMMessage message) {
		IMSQLManager.insertMessage(getApplicationContext(), message);
	}

	public void saveVoiceMessageToDB(IMMessage message) {
		IMSQLManager.insertMessage(getApplicationContext(), message);
	}

	/**
	 * The message must be non-null since its tag is read first. The row for oldTag is deleted, the
	 * voice upload is sent under the message's own tag, the message is stored again and its timer
	 * started.
	 */
	public void resendVoiceMessage(IMMessage message, String uploadToken, String oldTag) {
		if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(message.getValue())) {
			Log.e(TAG, "token or tag can not be null");
		} else {
			IMSQLManager.deleteMessageByTag(getApplicationContext(), oldTag);
			sendMessage(SocketRequestParams.getSendVoiceUploadParams(uploadToken, message.getValue()));
			IMSQLManager.insertMessage(getApplicationContext(), message);
			addTimerTask(message.getValue());
		}
	}

	/**
	 * On the ack, a non-null first argument is posted as status 5 with its text; otherwise the
	 * second argument is parsed and posted as status 1 with the JSON object.
	 */
	public void getSDKSetting() {
		socket.emit(Socket.EVENT_MESSAGE, SocketRequestParams.getSettingParams(), new Ack() {
			@Override
			public void call(Object... args) {
				if (args[0] != null) {
					eventBus.post(new SocketConnectMessage(5, args[0].toString()));
				} else if (args[1] != null) {
					try {
						JSONObject object = new JSONObject(args[1].toString());
						SocketConnectMessage connectMessage = new SocketConnectMessage();
						connectMessage.setStatus(1);
						connectMessage.setObject(object);
						eventBus.post(connectMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Either way the caller's message gets status 0 and status 2700 is posted. On error the object
	 * is an empty string. On success it is a new incoming AI_MESSAGE whose created time is in
	 * seconds (e.g. 1700000000123 ms becomes 1700000000).
	 */
	public void sendAIMessage(String question, final IMMessage message) {
		socket.emit(Socket.EVENT_MESSAGE, SocketRequestParams.getAIMessageParams(question), new Ack() {
			@Override
			public void call(Object... args) {
				if (args[0] != null) {
					message.setStatus(0);
					SocketConnectMessage cMessage = new SocketConnectMessage();
					cMessage.setStatus(2700);
					cMessage.setObject("");
					eventBus.post(cMessage);
				} else {
					try {
						message.setStatus(0);
						IMMessage chatMessage = new IMMessage();
						chatMessage.setMessageType(MessageType.AI_MESSAGE);
						chatMessage.setCreated(System.currentTimeMillis() / 1000);
						chatMessage.setCom(true);
						chatMessage.setMessage(Utils.dealAIMessage(args[1].toString()));
						SocketConnectMessage cMessage = new SocketConnectMessage();
						cMessage.setStatus(2700);
						cMessage.setObject(chatMessage);
						eventBus.post(cMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Empty token or tag only logs. Otherwise the upload is sent, its token saved on the row with
	 * that tag, and the failure timer started.
	 */
	public void sendImageMessage(String uploadToken, String tag) {
		if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(tag)) {
			Log.e(TAG, "token or tag can not be null");
		} else {
			sendMessage(SocketRequestParams.getSendImageUploadParams(uploadToken, tag));
			updateUploadTokenByTag(uploadToken, tag);
			addTimerTask(tag);
		}
	}

	/**
	 * Same flow as sendImageMessage but with the voice upload parameters.
	 */
	public void sendVoiceMessage(String uploadToken, String tag) {
		if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(tag)) {
			Log.e(TAG, "token or tag can not be null");
		} else {
			sendMessage(SocketRequestParams.getSendVoiceUploadParams(uploadToken, tag));
			updateUploadTokenByTag(uploadToken, tag);
			addTimerTask(tag);
		}
	}

	/**
	 * Only uploadToken and oldTag are checked for emptiness. The upload goes out under tag, the
	 * timer is keyed on tag, and the row for oldTag is deleted; no new row is inserted here.
	 */
	public void resendImageMessage(String uploadToken, String oldTag, String tag) {
		if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(oldTag)) {
			Log.e(TAG, "token or tag can not be null");
		} else {
			sendMessage(SocketRequestParams.getSendImageUploadParams(uploadToken, tag));
			addTimerTask(tag);
			IMSQLManager.deleteMessageByTag(getApplicationContext(), oldTag);
		}
	}

	/**
	 * Only a null error argument posts 2500; a failed rating produces no event.
	 */
	public void sendRatingRequest(final int rating) {
		String params = SocketRequestParams.getRatingParams(rating);
		socket.emit(Socket.EVENT_MESSAGE, params, new Ack() {
			@Override
			public void call(Object... args) {
				if (args[0] == null) {
					SocketConnectMessage connectMessage = new SocketConnectMessage();
					connectMessage.setStatus(2500);
					EventBus.getDefault().post(connectMessage);

				}
			}
		});
	}

	public void deleteMessageByTag(String tag) {
		IMSQLManager.deleteMessageByTag(getApplicationContext(), tag);
	}

	/**
	 * The stored row matching this text and oldTag is removed before the message is sent and
	 * reinserted under its current tag, so the resend replaces the old row.
	 */
	public void resendTextMessage(IMMessage message, String oldTag) {
		if (message == null) {
			Log.e(TAG, "IMMessage can not be null");
		} else {
			IMSQLManager.deleteMessageByMarkAndContent(getApplicationContext(), message.getMessage(), oldTag);
			sendMessage(SocketRequestParams.getSendMessagesParams(message.getMessage(), message.getValue()));
			addTimerTask(message.getValue());
			IMSQLManager.insertMessage(getApplicationContext(), message);
		}
	}

	public long getLastMessageTime() {
		return IMSQLManager.getLastMessageTime(getApplicationContext());
	}

	public void insertMessageToDataBase(IMMessage message) {
		IMSQLManager.insertMessage(getApplicationContext(), message);
	}

	public void deleteMessageByTagAndCreated(String tag, long created) {
		IMSQLManager.deleteMessageByTagAndCreated(getApplicationContext(), tag, created);
	}

	public List<IMMessage> getLastPagesMessage(long lastMessageTime) {
		return IMSQLManager.getPageMessages(getApplicationContext(), lastMessageTime);
	}

	/**
	 * The failure timer writes -1 through the same database call.
	 */
	public void updateSendStatusByTag(String tag, int status) {
		IMSQLManager.updateMessageSendStatu(getApplicationContext(), tag, status);
	}

	public void updateUploadTokenByTag(String uploadToken, String tag) {
		IMSQLManager.updateUploadTokenByTag(getApplicationContext(), tag, uploadToken);
	}

	/**
	 * When a tag is not yet tracked, a Timer is created for it. After 60000 ms, unless it is
	 * cancelled first, it posts 500 with the tag, adds the tag to listFailureTag and sets the
	 * row's send status to -1. A second call for a tag that is still pending starts nothing.
	 */
	private synchronized void addTimerTask(final String tag) {
		if (!timerMap.containsKey(tag)) {
			Timer timer = new Timer();
			timerMap.put(tag, timer);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					SocketConnectMessage connectMessage = new SocketConnectMessage();
					connectMessage.setStatus(500);
					connectMessage.setObject(tag);
					eventBus.post(connectMessage);
					listFailureTag.add(tag);
					IMSQLManager.updateMessageSendStatu(getApplicationContext(), tag, -1);
				}
			}, 60 * 1000);
		}
	}

	/**
	 * Called from the success ack in sendMessage; an unknown tag is a no-op.
	 */
	final synchronized void removeTimerTask(String tag) {
		Log.i(TAG, "移除计时器");
		if (timerMap != null && timerMap.containsKey(tag)) {
			Timer timer = timerMap.get(tag);
			timer.cancel();
			timerMap.remove(tag);
		}
	}

	/**
	 * Every timer is cancelled while iterating, and the map is cleared only afterwards, which
	 * avoids changing the key set during iteration.
	 */
	private synchronized void removeAllTask() {
		Iterator<String> iterator = timerMap.keySet().iterator();
		while (iterator.hasNext()) {
			String tag = iterator.next();
			Timer timer = timerMap.get(tag);
			timer.cancel();
			Log.i(TAG, "移除所有计时器" + tag);
		}
		timerMap.clear();
	}

	/**
	 * Passes the same listener instances that onBind registered, so exactly those handlers are
	 * removed before the socket disconnects.
	 */
	public void offConnect() {
		socket.off(Socket.EVENT_CONNECT, connectListener);
		socket.off(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
		socket.off(Socket.EVENT_CONNECT_TIMEOUT, timeoutListener);
		socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
		socket.off(Socket.EVENT_ERROR, errorListener);
		socket.off(Socket.EVENT_MESSAGE, messageListener);
		socket.off(Socket.EVENT_RECONNECT, reconnectListener);
		socket.off(Socket.EVENT_RECONNECT_ATTEMPT, reconnectAttemptListener);
		socket.off(Socket.EVENT_RECONNECT_ERROR, reconnectErrorListener);
		socket.off(Socket.EVENT_RECONNECT_FAILED, reconnectFailedListener);
		socket.off(Socket.EVENT_RECONNECTING, reconnectingListener);
		socket.disconnect();
	}

	public boolean isConnected() {
		return socket.connected();
	}

	/**
	 * Reuses the socket and listeners from onBind.
	 */
	public void reConnect() {
		socket.connect();
	}

	/**
	 * An error ack is parsed as JSON and posted as 3200, with the server's "message" text or a
	 * fixed fallback string. A success ack posts 3600 with an empty string. A malformed error body
	 * is printed and nothing is posted.
	 */
	public void cancelQueueWaiting() {
		sendRequest(SocketRequestParams.getCancelQueueParams(), new Ack() {
			@Override
			public void call(Object... args) {
				if (args[0] != null) {
					try {
						JSONObject object = new JSONObject(args[0].toString());
						SocketConnectMessage connectMessage = new SocketConnectMessage();
						if (object.has("message")) {
							String message = object.getString("message");
							connectMessage.setObject(message);
						} else {
							connectMessage.setObject("取消排队失败");
						}
						connectMessage.setStatus(3200);
						EventBus.getDefault().post(connectMessage);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (args[1] != null) { // success
					SocketConnectMessage connectMessage = new SocketConnectMessage();
					connectMessage.setStatus(3600);
					connectMessage.setObject("");
					eventBus.post(connectMessage);
				}
			}
		});
	}

	/**
	 * An error ack posts 2900 only when it carries a "message". A success ack posts 3100 with the
	 * "index" field, or -1 when it is absent; e.g. {"index":3} posts 3 and {} posts -1.
	 */
	public void sendGetAgentsRequest() {
		sendRequest(SocketRequestParams.getAgentsAssignParams(null, false), new Ack() {
			@Override
			public void call(Object... args) {
				if (args != null && args.length > 0) {
					try {
						if (args[0] != null) {
							String message = null;
							JSONObject result = new JSONObject(args[0].toString());
							if (result.has("message")) {
								message = result.getString("message");
								SocketConnectMessage connectMessage = new SocketConnectMessage();
								connectMessage.setStatus(2900);
								connectMessage.setObject(message);
								EventBus.getDefault().post(connectMessage);
							}
						} else {
							JSONObject leaveObject = new JSONObject(args[1].toString());
							int index = -1;
							if (leaveObject.has("index")) {
								index = leaveObject.getInt("index");
							}
							SocketConnectMessage connectMessage = new SocketConnectMessage();
							connectMessage.setStatus(3100);
							connectMessage.setObject(index);
							EventBus.getDefault().post(connectMessage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * On success the whole history list is posted once with 2600 when it isn't empty. Then each
	 * non-null message whose id isn't already in the database is stored.
	 */
	public void sendSynchronizationMessagesRequest(int kfid, String agent, int page) {
		String params = SocketRequestParams.getHistoryMessagesParams(kfid, agent, page).toString();
		sendRequest(params, new Ack() {
			@Override
			public void call(Object... args) {
				// Error acks and empty ack arguments are ignored, and any exception here is only
				// printed.
				if (args == null || args.length <= 0) {
					return;
				}
				if (args[0] != null) {
					return;
				}
				try {
					JSONObject object = new JSONObject(args[1].toString());
					List<IMMessage> messages = KFSDKEntityBuilder.buildHistoryMessages(object);
					if (messages == null) {
						return;
					}
					int size = messages.size();
					if (size > 0) {
						SocketConnectMessage connectMessage = new SocketConnectMessage();
						connectMessage.setStatus(2600);
						connectMessage.setObject(messages);
						EventBus.getDefault().post(connectMessage);
					}
					for (int i = 0; i < size; i++) {
						IMMessage message = messages.get(i);
						if (message == null) {
							continue;
						}
						if (TextUtils.equals("chat.upload", message.getType())) {
							Upload upload = message.getUpload();
							// A message without its upload is skipped; the messages after it are
							// still stored.
							if (upload == null) {
								continue;
							}
							// AMR uploads from history are not written to the database.
							if (TextUtils.equals("amr", upload.getType())) {

							} else {
								boolean isExist = IMSQLManager.isContainThisMessage(getApplicationContext(),
										message.getId());

								if (!isExist) {
									IMSQLManager.insertMessage(getApplicationContext(), message);
								}
							}
						} else {
							boolean isExist = IMSQLManager.isContainThisMessage(getApplicationContext(),
									message.getId());
							if (!isExist) {
								IMSQLManager.insertMessage(getApplicationContext(), message);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * The text and tag are saved to preferences before sending. No failure timer is started. Both
	 * outcomes post 3400 with 1 and differ only in setting the caller's message status to -1 on
	 * error or 0 on success.
	 */
	public void sendMessageWhenInQueue(final IMMessage message) {
		String params = SocketRequestParams.getSendMsgParamsWhenInQueue(message.getMessage(), message.getValue());
		SDKPreference.insertQueueMessage(getApplicationContext(), message.getMessage(), message.getValue());
		sendRequest(params, new Ack() {
			@Override
			public void call(Object... args) {
				if (args[0] != null) { // failed
					message.setStatus(-1);
					SocketConnectMessage connectMessage = new SocketConnectMessage();
					connectMessage.setStatus(3400);
					connectMessage.setObject(1);
					eventBus.post(connectMessage);
				} else if (args[1] != null) { // success
					message.setStatus(0);
					SocketConnectMessage connectMessage = new SocketConnectMessage();
					connectMessage.setStatus(3400);
					connectMessage.setObject(1);
					eventBus.post(connectMessage);
				}
			}
		});
	}

	/**
	 * Only a success ack is handled. The server's "message" object replaces the stored row with
	 * the same tag, the tag is dropped from listFailureTag and its timer is cancelled, and 1400 is
	 * posted. On an error ack the timer keeps running and marks the message failed after 60
	 * seconds.
	 */
	public void sendMessage(Object... messages) {
		socket.emit(Socket.EVENT_MESSAGE, messages, new Ack() {
			@Override
			public void call(Object... args) {
				if (args[0] == null) {
					try {
						Log.i(TAG, args[1].toString());
						JSONObject callBack = new JSONObject(args[1].toString());
						JSONObject messageObject = EntityBuilder.safeObject(callBack, "message");
						IMMessage message = KFSDKEntityBuilder.buildMessage(messageObject);
						if (listFailureTag.contains(message.getValue())) {
							listFailureTag.remove(message.getValue());
						}
						removeTimerTask(message.getValue());
						IMSQLManager.updateMessageByTag(getApplicationContext(), message.getValue(), message);
						SocketConnectMessage connectMessage = new SocketConnectMessage();
						connectMessage.setStatus(1400);
						connectMessage.setObject(message);
						eventBus.post(connectMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Raw emit on the message event; the caller's ack does all the result handling.
	 */
	public void sendRequest(Object event, Ack ack) {
		socket.emit(Socket.EVENT_MESSAGE, event, ack);
	}

	public void updateServiceNotification(String message) {

	}

	/**
	 * Delegates to clearNotification from BaseService.
	 */
	public void clearNotifications(String title) {
		clearNotification(title);
	}

	/**
	 * The two flags act as an edge detector. Starting from (false, true), becoming available sets
	 * (true, true) and connects once. Repeat available broadcasts do nothing. Losing the network
	 * sets (false, false) and disconnects once. Further loss broadcasts do nothing until the
	 * network returns.
	 */
	private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = conn.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					if (!isUnConnectNetWork) {
						isUnConnectNetWork = true;
					}
					if (!isConnectNetWork) {
						isConnectNetWork = true;
						if (socket != null)
							socket.connect();
					}
				} else {
					if (isUnConnectNetWork) {
						isUnConnectNetWork = false;
						if (socket != null)
							socket.disconnect();
					}
					if (isConnectNetWork) {
						isConnectNetWork = false;
					}

				}
			}
		}
	};

	/**
	 * State shared only with netWorkReceiver; the initial values make the first "available"
	 * broadcast call connect() even though onBind already connected.
	 */
	boolean isConnectNetWork = false;
	boolean isUnConnectNetWork = true;

	/**
	 * 注册网络广播
	 */
	private void registerNetWorkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkReceiver, filter);
	}

	private void unregisterNetWorkReceiver() {
		// Called once from onDestroy to match the registration made in onBind.
		unregisterReceiver(netWorkReceiver);
	}
}
