package com.synoto.icouch.bean;

/**
 * Kinds of chat activity a push reports about the user's message (push 28 reply, 29 mention).
 */
public class ChatNotification {

    public static final int TYPE_REPLY = 1;

    public static final int TYPE_MENTION = 2;
}
