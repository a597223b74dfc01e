// Stand-in for the AppWarp realtime SDK (in-process, see WarpClient): connection callbacks.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;

public interface ConnectionRequestListener {
	void onConnectDone(ConnectEvent event);

	void onDisconnectDone(ConnectEvent event);

	void onInitUDPDone(byte result);
}
