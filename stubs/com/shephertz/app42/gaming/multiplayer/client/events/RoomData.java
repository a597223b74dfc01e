// Stand-in for the AppWarp realtime SDK (in-process, see WarpClient): a room.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomData {

	private final String id;

	public RoomData(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
