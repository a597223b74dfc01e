package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ad slot placed in the program list (type 1 DFP, 2 AdTech), first at startIndex (1-based) and,
 * when isRepeat, again after every repeatAfter programs. Parcelable because Program carries it.
 */
public class AdUnit implements Parcelable {

    private int startIndex, type, repeatAfter;

    private boolean isRepeat;

    private String unitId;

    public AdUnit(int startIndex, int type, boolean isRepeat, int repeatAfter, String unitId) {
        super();
        this.startIndex = startIndex;
        this.type = type;
        this.isRepeat = isRepeat;
        this.repeatAfter = repeatAfter;
        this.unitId = unitId;
    }

    /**
     * Copy for each repeated slot, so every list row holds its own AdUnit.
     */
    public AdUnit(AdUnit adUnit) {
        this(adUnit.startIndex, adUnit.type, adUnit.isRepeat, adUnit.repeatAfter, adUnit.unitId);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them.
     */
    private AdUnit(Parcel in) {
        startIndex = in.readInt();
        type = in.readInt();
        isRepeat = in.readByte() == 1;
        repeatAfter = in.readInt();
        unitId = in.readString();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getType() {
        return type;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public int getRepeatAfter() {
        return repeatAfter;
    }

    public String getUnitId() {
        return unitId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startIndex);
        dest.writeInt(type);
        dest.writeByte((byte) (isRepeat ? 1 : 0));
        dest.writeInt(repeatAfter);
        dest.writeString(unitId);
    }

    /**
     * Android looks up this public static field by name to rebuild AdUnit instances.
     */
    public static final Parcelable.Creator<AdUnit> CREATOR = new Parcelable.Creator<AdUnit>() {
        @Override
        public AdUnit createFromParcel(Parcel in) {
            return new AdUnit(in);
        }

        @Override
        public AdUnit[] newArray(int size) {
            return new AdUnit[size];
        }
    };
}
