// Stand-in for the AppWarp realtime SDK (in-process, see WarpClient): a chat relayed to a room's subscribers.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class ChatEvent {

	private final String message;
	private final String sender;
	private final String locationId;

	public ChatEvent(String message, String sender, String locationId) {
		this.message = message;
		this.sender = sender;
		this.locationId = locationId;
	}

	public String getMessage() {
		return message;
	}

	public String getSender() {
		return sender;
	}

	public String getLocationId() {
		return locationId;
	}
}
