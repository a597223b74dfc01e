/*
 * Holds a chat message along with two per-row UI flags, isLoaded and isLoading. Each of the three
 * public constructors sets every String to "" before assigning its own arguments, since the other
 * two call the no-arg one first. progId, thumbnail and mediaName are only set through setters.
 * writeToParcel and the Parcel constructor handle every field, including the UI flags, in one
 * matching order, so a parceled copy keeps its loading state.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Chat message passed between components as a Parcelable (the reply page gets it in an Intent).
 * Type 1 text, 2 image, 103 video, 105 sticker. Every String starts as "" rather than null.
 */
public class Message implements Parcelable {

    private String scheduleId, progId, id;

    private int type;

    /**
     * mediaName has only a setter here; it is still carried through the Parcel.
     */
    private String userName, userImage, message, time, mediaPath, thumbnail, mediaName;

    /**
     * Counts are longs and are written to the Parcel with writeLong.
     */
    private long likeCount, replyCount;

    private boolean like, spam;

    private int userType, flag;

    /**
     * UI state for the row's media or thread loading; it is parceled like the content fields.
     */
    private boolean isLoaded, isLoading;

    public Message() {
        super();
        scheduleId = "";
        progId = "";
        id = "";
        userName = "";
        userImage = "";
        message = "";
        time = "";
        mediaPath = "";
        thumbnail = "";
        mediaName = "";
    }

    /**
     * A message the user is about to send, holding only its text.
     */
    public Message(String message) {
        // Calling this() first leaves every field except the text at its empty default.
        this();
        this.message = message;
    }

    /**
     * progId isn't among these arguments; it stays "" until setProgId is called.
     */
    public Message(String scheduleId, String id, int type, String userName, String userImage, String message,
                   String time, String mediaPath, long likeCount, long replyCount, boolean like, boolean spam,
                   int userType, int flag) {
        // this() runs first, so progId, thumbnail and mediaName get "" before the arguments are
        // assigned.
        this();
        this.scheduleId = scheduleId;
        this.id = id;
        this.type = type;
        this.userName = userName;
        this.userImage = userImage;
        this.message = message;
        this.time = time;
        this.mediaPath = mediaPath;
        this.likeCount = likeCount;
        this.replyCount = replyCount;
        this.like = like;
        this.spam = spam;
        this.userType = userType;
        this.flag = flag;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them.
     */
    private Message(Parcel in) {
        // Reads back fields in writeToParcel's order; reordering either side alone corrupts every
        // later field.
        scheduleId = in.readString();
        progId = in.readString();
        id = in.readString();
        type = in.readInt();
        userName = in.readString();
        userImage = in.readString();
        message = in.readString();
        time = in.readString();
        mediaPath = in.readString();
        thumbnail = in.readString();
        mediaName = in.readString();
        likeCount = in.readLong();
        replyCount = in.readLong();
        // Booleans travel as bytes, and only a 1 reads as true.
        like = in.readByte() == 1;
        spam = in.readByte() == 1;
        userType = in.readInt();
        flag = in.readInt();
        isLoaded = in.readByte() == 1;
        isLoading = in.readByte() == 1;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public long getLikeCount() {
        return likeCount;
    }

    /**
     * Counts are updated in place after a like or a reply, without rebuilding the message.
     */
    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Set by the list that shows the message once its content has loaded.
     */
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Set while a load is in progress, so a second load can be skipped by checking isLoading.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: Strings, then type, counts, the two content flags,
        // userType and flag, then the two UI flags. It must match the Parcel constructor exactly.
        dest.writeString(scheduleId);
        dest.writeString(progId);
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(userName);
        dest.writeString(userImage);
        dest.writeString(message);
        dest.writeString(time);
        dest.writeString(mediaPath);
        dest.writeString(thumbnail);
        dest.writeString(mediaName);
        dest.writeLong(likeCount);
        dest.writeLong(replyCount);
        dest.writeByte((byte) (like ? 1 : 0));
        dest.writeByte((byte) (spam ? 1 : 0));
        dest.writeInt(userType);
        dest.writeInt(flag);
        dest.writeByte((byte) (isLoaded ? 1 : 0));
        dest.writeByte((byte) (isLoading ? 1 : 0));
    }

    /**
     * Android looks up this public static field by name to rebuild Message instances.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
