/*
 * Carries one reply's ids, author and text. The full constructor fills every field. The
 * two-argument one chains to it with "" for id, user token, name, image and time, so a fresh reply
 * has no null fields unless null is passed in. Afterwards only name, image and time can change,
 * through their setters.
 */
package com.synoto.icouch.bean;

/**
 * Reply to a timeline feed.
 */
public class TimelineReply {

    private String id, feedId, userToken, userName, userImage, message, time;

    public TimelineReply(String id, String feedId, String userToken, String userName, String userImage,
                         String message, String time) {
        super();
        this.id = id;
        this.feedId = feedId;
        this.userToken = userToken;
        this.userName = userName;
        this.userImage = userImage;
        this.message = message;
        this.time = time;
    }

    /**
     * A reply the user has just written; name, image and time are set after.
     */
    public TimelineReply(String feedId, String message) {
        this("", feedId, "", "", "", message, "");
    }

    public String getFeedId() {
        return feedId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
