// Stand-in for the AppWarp realtime SDK (in-process, see WarpClient): a room and the users in it.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class LiveRoomInfoEvent {

	private final RoomData data;
	private final byte result;
	private final String[] joinedUsers;

	public LiveRoomInfoEvent(RoomData data, byte result, String[] joinedUsers) {
		this.data = data;
		this.result = result;
		this.joinedUsers = joinedUsers;
	}

	public RoomData getData() {
		return data;
	}

	public byte getResult() {
		return result;
	}

	public String[] getJoinedUsers() {
		return joinedUsers;
	}
}
