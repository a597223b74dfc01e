// Stand-in for the AppWarp realtime SDK: an in-process room server; chats are relayed to every client in this process subscribed to the room; see README.
package com.shephertz.app42.gaming.multiplayer.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ChatRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every request is queued on the main looper and handled there in order, as the server would
 * answer it, then the listeners registered at that moment are called. getConnectionState changes
 * at once to CONNECTING / DISCONNECTING and settles when the request is handled.
 * getInstance() is the app's client; newClientForTest() makes further clients (other users) in
 * the same process, and chats are relayed between all of them.
 */
public class WarpClient {

	private static final String TAG = "WarpClient";

	// Result codes the app compares
	private static final byte SUCCESS = 0;
	private static final byte RESOURCE_NOT_FOUND = 2;
	private static final byte BAD_REQUEST = 4;
	private static final byte CONNECTION_ERR = 5;
	private static final byte SUCCESS_RECOVERED = 8;

	// Connection states the app compares
	private static final int CONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int DISCONNECTED = 2;
	private static final int DISCONNECTING = 3;

	/** The server's rooms: room id to the clients joined in it, and to those subscribed to it. */
	private static final Map<String, List<WarpClient>> joined = new HashMap<String, List<WarpClient>>();
	private static final Map<String, List<WarpClient>> subscribed = new HashMap<String, List<WarpClient>>();

	private static WarpClient instance;

	private final List<ConnectionRequestListener> connectionListeners = new CopyOnWriteArrayList<ConnectionRequestListener>();
	private final List<RoomRequestListener> roomListeners = new CopyOnWriteArrayList<RoomRequestListener>();
	private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<NotifyListener>();
	private final List<ChatRequestListener> chatListeners = new CopyOnWriteArrayList<ChatRequestListener>();

	private volatile int state = DISCONNECTED;
	/** Server side: the session is open, and the user name and room it knows for this client. */
	private boolean session;
	private String userName;
	private String joinedRoom;

	private WarpClient() {
	}

	public static synchronized byte initialize(String apiKey, String secretKey) {
		if (apiKey == null || secretKey == null || instance != null) {
			return BAD_REQUEST;
		}
		instance = new WarpClient();
		return SUCCESS;
	}

	public static synchronized WarpClient getInstance() throws Exception {
		if (instance == null) {
			throw new Exception("WarpClient not initialized");
		}
		return instance;
	}

	/** Another client in this process, as another user's device would be (for tests). */
	public static WarpClient newClientForTest() {
		return new WarpClient();
	}

	/** Nothing to keep: the connection here never breaks, so nothing is ever recovered late. */
	public static void setRecoveryAllowance(int seconds) {
	}

	public int getConnectionState() {
		return state;
	}

	public void addConnectionRequestListener(ConnectionRequestListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionRequestListener(ConnectionRequestListener listener) {
		connectionListeners.remove(listener);
	}

	public void addRoomRequestListener(RoomRequestListener listener) {
		roomListeners.add(listener);
	}

	public void removeRoomRequestListener(RoomRequestListener listener) {
		roomListeners.remove(listener);
	}

	public void addNotificationListener(NotifyListener listener) {
		notifyListeners.add(listener);
	}

	public void removeNotificationListener(NotifyListener listener) {
		notifyListeners.remove(listener);
	}

	public void addChatRequestListener(ChatRequestListener listener) {
		chatListeners.add(listener);
	}

	public void removeChatRequestListener(ChatRequestListener listener) {
		chatListeners.remove(listener);
	}

	public void connectWithUserName(final String name) {
		final boolean accepted = name != null && name.length() > 0 && state == DISCONNECTED;
		if (accepted) {
			state = CONNECTING;
		}
		post(new Runnable() {
			public void run() {
				if (accepted) {
					session = true;
					userName = name;
					if (state == CONNECTING) {
						state = CONNECTED;
					}
				}
				Log.i(TAG, "connect " + name + ": " + (accepted ? "ok" : "bad request"));
				fireConnectDone(accepted ? SUCCESS : BAD_REQUEST);
			}
		});
	}

	public void RecoverConnection() {
		post(new Runnable() {
			public void run() {
				// Recovery succeeds whenever this client has ever connected, even after
				// disconnect() or with no allowance set; the AppWarp server restores only a
				// session lost within the recovery allowance.
				boolean known = userName != null;
				if (known) {
					session = true;
					state = CONNECTED;
				}
				fireConnectDone(known ? SUCCESS_RECOVERED : BAD_REQUEST);
			}
		});
	}

	public void disconnect() {
		final boolean open = state != DISCONNECTED;
		if (open) {
			state = DISCONNECTING;
		}
		post(new Runnable() {
			public void run() {
				if (open) {
					for (String room : new ArrayList<String>(subscribed.keySet())) {
						subscribed.get(room).remove(WarpClient.this);
					}
					leave();
					session = false;
					state = DISCONNECTED;
				}
				ConnectEvent event = new ConnectEvent(open ? SUCCESS : BAD_REQUEST);
				for (ConnectionRequestListener l : connectionListeners) {
					l.onDisconnectDone(event);
				}
			}
		});
	}

	public void joinRoom(final String roomId) {
		post(new Runnable() {
			public void run() {
				byte result = check(roomId);
				if (result == SUCCESS) {
					leave();
					joinedRoom = roomId;
					members(joined, roomId).add(WarpClient.this);
					for (WarpClient c : new ArrayList<WarpClient>(members(subscribed, roomId))) {
						for (NotifyListener l : c.notifyListeners) {
							l.onUserJoinedRoom(new RoomData(roomId), userName);
						}
					}
				}
				RoomEvent event = new RoomEvent(new RoomData(roomId), result);
				for (RoomRequestListener l : roomListeners) {
					l.onJoinRoomDone(event);
				}
			}
		});
	}

	public void leaveRoom(final String roomId) {
		post(new Runnable() {
			public void run() {
				byte result = check(roomId);
				if (result == SUCCESS) {
					result = roomId.equals(joinedRoom) ? SUCCESS : BAD_REQUEST;
					if (result == SUCCESS) {
						leave();
					}
				}
				RoomEvent event = new RoomEvent(new RoomData(roomId), result);
				for (RoomRequestListener l : roomListeners) {
					l.onLeaveRoomDone(event);
				}
			}
		});
	}

	public void subscribeRoom(final String roomId) {
		post(new Runnable() {
			public void run() {
				byte result = check(roomId);
				if (result == SUCCESS && !members(subscribed, roomId).contains(WarpClient.this)) {
					members(subscribed, roomId).add(WarpClient.this);
				}
				RoomEvent event = new RoomEvent(new RoomData(roomId), result);
				for (RoomRequestListener l : roomListeners) {
					l.onSubscribeRoomDone(event);
				}
			}
		});
	}

	public void unsubscribeRoom(final String roomId) {
		post(new Runnable() {
			public void run() {
				byte result = check(roomId);
				if (result == SUCCESS) {
					result = members(subscribed, roomId).remove(WarpClient.this) ? SUCCESS : BAD_REQUEST;
				}
				RoomEvent event = new RoomEvent(new RoomData(roomId), result);
				for (RoomRequestListener l : roomListeners) {
					l.onUnSubscribeRoomDone(event);
				}
			}
		});
	}

	public void getLiveRoomInfo(final String roomId) {
		post(new Runnable() {
			public void run() {
				byte result = check(roomId);
				String[] users = null;
				if (result == SUCCESS) {
					List<WarpClient> in = members(joined, roomId);
					users = new String[in.size()];
					for (int i = 0; i < users.length; i++) {
						users[i] = in.get(i).userName;
					}
				}
				LiveRoomInfoEvent event = new LiveRoomInfoEvent(new RoomData(roomId), result, users);
				for (RoomRequestListener l : roomListeners) {
					l.onGetLiveRoomInfoDone(event);
				}
			}
		});
	}

	/** Sends to the room this client has joined: every client subscribed to it gets the chat, the sender too. */
	public void sendChat(final String message) {
		post(new Runnable() {
			public void run() {
				byte result;
				if (!session) {
					result = CONNECTION_ERR;
				} else if (joinedRoom == null || message == null) {
					result = BAD_REQUEST;
				} else {
					ChatEvent event = new ChatEvent(message, userName, joinedRoom);
					for (WarpClient c : new ArrayList<WarpClient>(members(subscribed, joinedRoom))) {
						for (NotifyListener l : c.notifyListeners) {
							l.onChatReceived(event);
						}
					}
					result = SUCCESS;
				}
				Log.i(TAG, "chat from " + userName + " in " + joinedRoom + ": " + result);
				for (ChatRequestListener l : chatListeners) {
					l.onSendChatDone(result);
				}
			}
		});
	}

	/**
	 * Any non-empty room id counts as a room, made on first use by members(); the AppWarp server
	 * answers RESOURCE_NOT_FOUND for a room id it does not hold.
	 */
	private byte check(String roomId) {
		if (!session) {
			return CONNECTION_ERR;
		}
		return roomId == null || roomId.length() == 0 ? RESOURCE_NOT_FOUND : SUCCESS;
	}

	/** Leaves the joined room, if any, telling its subscribers. */
	private void leave() {
		if (joinedRoom != null) {
			String room = joinedRoom;
			joinedRoom = null;
			members(joined, room).remove(this);
			for (WarpClient c : new ArrayList<WarpClient>(members(subscribed, room))) {
				for (NotifyListener l : c.notifyListeners) {
					l.onUserLeftRoom(new RoomData(room), userName);
				}
			}
		}
	}

	private void fireConnectDone(byte result) {
		ConnectEvent event = new ConnectEvent(result);
		for (ConnectionRequestListener l : connectionListeners) {
			l.onConnectDone(event);
		}
	}

	private static List<WarpClient> members(Map<String, List<WarpClient>> rooms, String roomId) {
		List<WarpClient> list = rooms.get(roomId);
		if (list == null) {
			list = new ArrayList<WarpClient>();
			rooms.put(roomId, list);
		}
		return list;
	}

	/**
	 * Listeners are therefore called on the main thread, whereas the AppWarp SDK calls them from
	 * its own thread, so UI code that works here may still need runOnUiThread with the SDK.
	 */
	private static void post(Runnable request) {
		new Handler(Looper.getMainLooper()).post(request);
	}
}
