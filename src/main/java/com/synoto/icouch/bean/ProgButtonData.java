package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry behind a program button (such as a judge): name, image and an HTML description.
 * Parcelable because the judges list travels in fragment arguments.
 */
public class ProgButtonData implements Parcelable {

    private String name, image, description;

    public ProgButtonData(String name, String image) {
        super();
        this.name = name;
        this.image = image;
        this.description = "";
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them.
     */
    private ProgButtonData(Parcel in) {
        name = in.readString();
        image = in.readString();
        description = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
    }

    /**
     * Android looks up this public static field by name to rebuild ProgButtonData instances.
     */
    public static final Parcelable.Creator<ProgButtonData> CREATOR = new Parcelable.Creator<ProgButtonData>() {
        @Override
        public ProgButtonData createFromParcel(Parcel in) {
            return new ProgButtonData(in);
        }

        @Override
        public ProgButtonData[] newArray(int size) {
            return new ProgButtonData[size];
        }
    };
}
