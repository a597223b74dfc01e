// Stand-in for the AppWarp realtime SDK (in-process, see WarpClient): chat send results.
package com.shephertz.app42.gaming.multiplayer.client.listener;

public interface ChatRequestListener {
	void onSendChatDone(byte result);

	void onSendPrivateChatDone(byte result);
}
