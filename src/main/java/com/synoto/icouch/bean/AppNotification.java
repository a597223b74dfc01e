/*
 * Holds one notification for display and passes it between components. The constructor sets every
 * field except thumbnail, which starts as "" and is filled later through setThumbnail. mediaPath
 * can also be replaced after construction. The Parcel constructor and writeToParcel handle all
 * seven fields in the same order, and that shared order is what lets CREATOR rebuild the object.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notification shown in the list and the detail page, passed to them as a Parcelable. Type 1 text,
 * 2 image, 3 video, 4 web link, 5 poll, 6 quiz.
 */
public class AppNotification implements Parcelable {

    private String id;

    /**
     * Values as listed in the class comment; the Parcel stores it as an int.
     */
    private int type;

    private String description, time, mediaPath, thumbnail, header;

    public AppNotification(String id, int type, String description, String time, String mediaPath,
                           String header) {
        super();
        this.id = id;
        this.type = type;
        this.description = description;
        this.time = time;
        this.mediaPath = mediaPath;
        // Thumbnail isn't a constructor argument, so it starts as "" rather than null.
        this.thumbnail = "";
        this.header = header;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them.
     */
    private AppNotification(Parcel in) {
        // The order is id, type, description, time, mediaPath, thumbnail, header; changing one
        // side alone shifts every later field.
        id = in.readString();
        type = in.readInt();
        description = in.readString();
        time = in.readString();
        mediaPath = in.readString();
        thumbnail = in.readString();
        header = in.readString();
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * Lets the media path be replaced after the notification is built.
     */
    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getHeader() {
        return header;
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor, so a new field must
        // be added at the same place on both sides.
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(description);
        dest.writeString(time);
        dest.writeString(mediaPath);
        dest.writeString(thumbnail);
        dest.writeString(header);
    }

    /**
     * Android looks up this public static field by name to rebuild AppNotification instances.
     */
    public static final Parcelable.Creator<AppNotification> CREATOR = new Parcelable.Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification(in);
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };
}
