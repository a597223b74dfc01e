// Stand-in for the AppWarp realtime SDK (in-process, see WarpClient): type of a callback the app implements; never sent here.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class UpdateEvent {
}
