// Stand-in for the AppWarp realtime SDK (in-process, see WarpClient): notifications from rooms.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;

import java.util.HashMap;

public interface NotifyListener {
	void onRoomCreated(RoomData data);

	void onRoomDestroyed(RoomData data);

	void onUserLeftRoom(RoomData data, String userName);

	void onUserJoinedRoom(RoomData data, String userName);

	/**
	 * LobbyData, UpdateEvent and MoveEvent are empty here; the SDK's carry lobby details, update
	 * bytes and move data.
	 */
	void onUserLeftLobby(LobbyData data, String userName);

	void onUserJoinedLobby(LobbyData data, String userName);

	void onChatReceived(ChatEvent event);

	void onPrivateChatReceived(String sender, String message);

	void onUpdatePeersReceived(UpdateEvent event);

	void onUserChangeRoomProperty(RoomData data, String userName, HashMap<String, Object> properties,
			HashMap<String, String> lockedProperties);

	void onMoveCompleted(MoveEvent event);

	void onUserPaused(String locationId, boolean isLobby, String userName);

	void onUserResumed(String locationId, boolean isLobby, String userName);

	void onGameStarted(String sender, String roomId, String nextTurn);

	void onGameStopped(String sender, String roomId);
}
