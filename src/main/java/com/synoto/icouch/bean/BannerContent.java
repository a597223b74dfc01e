/*
 * Holds one parsed banner: an id, its program id, two slots each with text, image, action type and
 * action value, the page fields for a story page, a bottom-strip flag and posBanner2. Fields are
 * set only by the two constructors and exposed only through getters, so an instance doesn't change
 * after it is built. The fifteen fields are written to a Parcel and read back in one fixed order,
 * and CREATOR rebuilds the banner from that order.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content banner with up to two images. An action type says what a tap opens (0 nothing,
 * 1 ContentStoryPage with the page fields, 2 the browser, 3 WebViewActivity); posBanner2 1 puts
 * the second banner above. Parcelable because Program carries it.
 */
public class BannerContent implements Parcelable {

    private String id, progId;

    /**
     * First slot: its text, its image URL and the value its action uses.
     */
    private String text1, image1, actionVal1;

    /**
     * Chooses what a tap on the first slot does, using the codes in the class comment.
     */
    private int actionType1;

    private String text2, image2, actionVal2;

    /**
     * Same codes as actionType1, applied to the second slot.
     */
    private int actionType2;

    /**
     * Used only by the story page that an action type of 1 opens.
     */
    private String pageTitle, pageText1, pageImage1;

    /**
     * Read from IsBottomFeedStrip and carried in the Parcel as a single byte.
     */
    private boolean isBottomFeedStrip;

    private int posBanner2;

    /**
     * Argument order matches the JSON reader in BannerContentApi; swapping two Strings of the same
     * type wouldn't be caught by the compiler.
     */
    public BannerContent(String id, String progId, String text1, String image1, int actionType1,
                         String actionVal1, String text2, String image2, int actionType2, String actionVal2,
                         String pageTitle, String pageText1, String pageImage1, boolean isBottomFeedStrip,
                         int posBanner2) {
        super();
        this.id = id;
        this.progId = progId;
        this.text1 = text1;
        this.image1 = image1;
        this.actionType1 = actionType1;
        this.actionVal1 = actionVal1;
        this.text2 = text2;
        this.image2 = image2;
        this.actionType2 = actionType2;
        this.actionVal2 = actionVal2;
        this.pageTitle = pageTitle;
        this.pageText1 = pageText1;
        this.pageImage1 = pageImage1;
        this.isBottomFeedStrip = isBottomFeedStrip;
        this.posBanner2 = posBanner2;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them.
     */
    private BannerContent(Parcel in) {
        // Reads back fields in the same order writeToParcel wrote them; an extra or missing read
        // shifts every later field.
        id = in.readString();
        progId = in.readString();
        text1 = in.readString();
        image1 = in.readString();
        actionType1 = in.readInt();
        actionVal1 = in.readString();
        text2 = in.readString();
        image2 = in.readString();
        actionType2 = in.readInt();
        actionVal2 = in.readString();
        pageTitle = in.readString();
        pageText1 = in.readString();
        pageImage1 = in.readString();
        // Only a byte equal to 1 reads as true, which matches the 1 or 0 that writeToParcel
        // writes.
        isBottomFeedStrip = in.readByte() == 1;
        posBanner2 = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getProgId() {
        return progId;
    }

    public String getText1() {
        return text1;
    }

    public String getImage1() {
        return image1;
    }

    public int getActionType1() {
        return actionType1;
    }

    public String getActionVal1() {
        return actionVal1;
    }

    public String getText2() {
        return text2;
    }

    public String getImage2() {
        return image2;
    }

    public int getActionType2() {
        return actionType2;
    }

    public String getActionVal2() {
        return actionVal2;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageText1() {
        return pageText1;
    }

    public String getPageImage1() {
        return pageImage1;
    }

    public boolean isBottomFeedStrip() {
        return isBottomFeedStrip;
    }

    public int getPosBanner2() {
        return posBanner2;
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: ids, slot one, slot two, page fields, flag byte and
        // position, matching the Parcel constructor line for line.
        dest.writeString(id);
        dest.writeString(progId);
        dest.writeString(text1);
        dest.writeString(image1);
        dest.writeInt(actionType1);
        dest.writeString(actionVal1);
        dest.writeString(text2);
        dest.writeString(image2);
        dest.writeInt(actionType2);
        dest.writeString(actionVal2);
        dest.writeString(pageTitle);
        dest.writeString(pageText1);
        dest.writeString(pageImage1);
        dest.writeByte((byte) (isBottomFeedStrip ? 1 : 0));
        dest.writeInt(posBanner2);
    }

    /**
     * Android looks up this public static field by name to rebuild BannerContent instances.
     */
    public static final Parcelable.Creator<BannerContent> CREATOR = new Parcelable.Creator<BannerContent>() {
        @Override
        public BannerContent createFromParcel(Parcel in) {
            return new BannerContent(in);
        }

        @Override
        public BannerContent[] newArray(int size) {
            return new BannerContent[size];
        }
    };
}
