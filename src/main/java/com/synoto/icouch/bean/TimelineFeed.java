/*
 * A Parcelable feed entry holding program details, link text, media paths, like, reply and share
 * counts, and view-state flags such as loaded and loading. The no-argument constructor sets every
 * string to empty and creates a new Quiz, the long constructor takes values as given, and the
 * private Parcel constructor, used by CREATOR, reads fields in the order writeToParcel writes
 * them. The quiz is never written to the parcel, so a rebuilt entry always carries a fresh Quiz
 * rather than the one it was written from.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TimelineFeed implements Parcelable {

    /**
     * Set by the long constructor or the setter and parcelled between isFeedbackSubmit and
     * isLoaded.
     */
    private int adBannerType;
    /**
     * Kept out of the parcel; every constructor creates a new Quiz, so getQuiz is non-null unless
     * setQuiz is given null.
     */
    private Quiz quiz;

    private String id;
    private int type;
    private int activityType;

    private String progId, progName, progImage,
            linkTitle, linkSubTitle, description, mediaPath,
            time;

    /**
     * Longs, parcelled in the order likes, replies, shares.
     */
    private long likes, replies, shares;

    private boolean like;

    private String thumbnail;

    /**
     * isLoaded and isLoading are parcelled too, so these state flags survive a round trip along
     * with the content.
     */
    private boolean isFeedbackSubmit, isLoaded, isLoading;

    /**
     * Starts every string empty and the counts and flags at 0 or false, so getters give "" rather
     * than null on a new entry.
     */
    public TimelineFeed() {
        super();
        id = "";
        progId = "";
        progName = "";
        progImage = "";
        linkTitle = "";
        linkSubTitle = "";
        description = "";
        mediaPath = "";
        time = "";
        thumbnail = "";
        quiz = new Quiz();
    }

    private TimelineFeed(Parcel in) {
        // Every one of these strings is read back below and replaced, so a null written by
        // writeToParcel returns as null rather than as the empty default.
        id = "";
        progId = "";
        progName = "";
        progImage = "";
        linkTitle = "";
        linkSubTitle = "";
        description = "";
        mediaPath = "";
        time = "";
        thumbnail = "";
        quiz = new Quiz();

        // Must match writeToParcel step by step; thumbnail comes after the like byte rather than
        // with the other strings, so moving it on one side alone shifts every later value.
        id = in.readString();
        type = in.readInt();
        activityType = in.readInt();
        progId = in.readString();
        progName = in.readString();
        progImage = in.readString();
        linkTitle = in.readString();
        linkSubTitle = in.readString();
        description = in.readString();
        mediaPath = in.readString();
        time = in.readString();
        likes = in.readLong();
        replies = in.readLong();
        shares = in.readLong();
        // Any byte other than 1 reads as false.
        like = in.readByte() == 1;
        thumbnail = in.readString();
        isFeedbackSubmit = in.readByte() == 1;
        adBannerType = in.readInt();
        isLoaded = in.readByte() == 1;
        isLoading = in.readByte() == 1;
    }

    /**
     * shares, isFeedbackSubmit, isLoaded and isLoading are not set here and start as 0 or false.
     * The thumbnail argument comes before time, unlike the field order.
     */
    public TimelineFeed(String id, int type, int activityType, String progId, String progName, String progImage,
                        String linkTitle, String linkSubTitle, String description, String mediaPath,
                        String thumbnail, String time, long likes, long replies, boolean like, int adBannerType) {
        // Unlike the no-argument constructor, strings are stored as passed, so a null argument
        // stays null.
        super();
        quiz = new Quiz();
        this.id = id;
        this.type = type;
        this.activityType = activityType;
        this.progId = progId;
        this.progName = progName;
        this.progImage = progImage;
        this.linkTitle = linkTitle;
        this.linkSubTitle = linkSubTitle;
        this.description = description;
        this.mediaPath = mediaPath;
        this.thumbnail = thumbnail;
        this.time = time;
        this.likes = likes;
        this.replies = replies;
        this.like = like;
        this.adBannerType = adBannerType;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public int getAdBannerType() {
        return adBannerType;
    }

    public void setAdBannerType(int adBannerType) {
        this.adBannerType = adBannerType;
    }

    /**
     * Returns the held Quiz itself, so changes made through it affect this entry.
     */
    public Quiz getQuiz() {
        return quiz;
    }

    public void setQuiz(Quiz quiz) {
        this.quiz = quiz;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    public String getProgName() {
        return progName;
    }

    public void setProgName(String progName) {
        this.progName = progName;
    }

    public String getProgImage() {
        return progImage;
    }

    public void setProgImage(String progImage) {
        this.progImage = progImage;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkSubTitle() {
        return linkSubTitle;
    }

    public void setLinkSubTitle(String linkSubTitle) {
        this.linkSubTitle = linkSubTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public long getReplies() {
        return replies;
    }

    public void setReplies(long replies) {
        this.replies = replies;
    }

    public long getShares() {
        return shares;
    }

    public void setShares(long shares) {
        this.shares = shares;
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Does not adjust likes; the flag and the count are set separately.
     */
    public void setLike(boolean like) {
        this.like = like;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isFeedbackSubmit() {
        return isFeedbackSubmit;
    }

    public void setFeedbackSubmit(boolean feedbackSubmit) {
        isFeedbackSubmit = feedbackSubmit;
    }

    /**
     * Returns 0; no special contents are declared.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twenty values in a fixed order and skips the quiz; flags is unused.
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(activityType);
        dest.writeString(progId);
        dest.writeString(progName);
        dest.writeString(progImage);
        dest.writeString(linkTitle);
        dest.writeString(linkSubTitle);
        dest.writeString(description);
        dest.writeString(mediaPath);
        dest.writeString(time);
        dest.writeLong(likes);
        dest.writeLong(replies);
        dest.writeLong(shares);
        // Booleans go out as one byte, 1 or 0, matching the == 1 checks on read.
        dest.writeByte((byte) (like ? 1 : 0));
        dest.writeString(thumbnail);
        dest.writeByte((byte) (isFeedbackSubmit ? 1 : 0));
        dest.writeInt(adBannerType);
        dest.writeByte((byte) (isLoaded ? 1 : 0));
        dest.writeByte((byte) (isLoading ? 1 : 0));
    }

    /**
     * Rebuilds entries through the private Parcel constructor; newArray returns an array whose
     * slots are all null.
     */
    public static final Parcelable.Creator<TimelineFeed> CREATOR = new
            Parcelable.Creator<TimelineFeed>() {
                public TimelineFeed createFromParcel(Parcel in) {
                    return new TimelineFeed(in);
                }

                @Override
                public TimelineFeed[] newArray(int size) {
                    return new TimelineFeed[size];
                }
            };
}
