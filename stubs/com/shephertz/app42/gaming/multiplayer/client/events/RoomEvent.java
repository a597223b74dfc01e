// Stand-in for the AppWarp realtime SDK (in-process, see WarpClient): result of a room request.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomEvent {

	private final RoomData data;
	private final byte result;

	public RoomEvent(RoomData data, byte result) {
		this.data = data;
		this.result = result;
	}

	public RoomData getData() {
		return data;
	}

	public byte getResult() {
		return result;
	}
}
