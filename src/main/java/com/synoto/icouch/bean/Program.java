/*
 * A Parcelable holder for a program's schedule, chat window, channel, quiz, partner and ad data so
 * it can be passed between Android components. Two public constructors fill either most fields or
 * just the ids, chat times, name and image, and setters adjust the rest. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order and with the same
 * types, each boolean as one byte of 1 or 0; CREATOR calls that constructor to rebuild an object.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Program implements Parcelable {

    /**
     * Written and read as nested Parcelables with the class's own loader; a null value is carried
     * through as null.
     */
    private BannerContent bannerContent;

    private AdUnit adUnit;

    /**
     * Set by the full constructor or setActive, and parcelled just before adBannerType.
     */
    private boolean isActive;

    /**
     * Only set through setAdBannerType; no constructor assigns it.
     */
    private int adBannerType;

    /**
     * id and scheduleId are the first strings in the parcel, right after the two nested objects.
     */
    private String id, scheduleId;

    private int type;

    /**
     * Times are kept as strings exactly as given; nothing here parses or compares them.
     */
    private String header, name, image, imageBG,
            startTimeProg, endTimeProg, startTimeChat,
            endTimeChat;

    private String duration, channelId, channelName, channelImage;

    /**
     * Parcelled at separate positions: participation right after channelImage, isLiveChat after
     * chatScheduleId.
     */
    private boolean participation, isLiveChat;

    /**
     * A long, so the read side must use readLong at the same position to keep later values
     * aligned.
     */
    private long partCount;

    /**
     * Not among the full constructor's arguments, yet it is parcelled, so a flag set through
     * setReminderSet survives a parcel round trip.
     */
    private boolean isReminderSet;

    /**
     * chatScheduleId alone starts as an empty string; the full and Parcel constructors overwrite
     * it with whatever they receive, possibly null, while the six-argument constructor leaves it
     * empty.
     */
    private String quizId, hashTag, roomId,
            partnerImage, partnerText, chatScheduleId = "";

    private String category;

    /**
     * Leaves every field at its default: null strings and nested objects, false, 0, and an empty
     * chatScheduleId.
     */
    public Program() {
        super();
    }

    /**
     * Reads in the exact order writeToParcel writes; a field added or moved in one method but not
     * the other makes every later value come from the wrong bytes.
     */
    private Program(Parcel in) {

        bannerContent = in.readParcelable(BannerContent.class.getClassLoader());
        adUnit = in.readParcelable(AdUnit.class.getClassLoader());
        id = in.readString();
        scheduleId = in.readString();
        type = in.readInt();
        header = in.readString();
        name = in.readString();
        image = in.readString();
        imageBG = in.readString();
        startTimeProg = in.readString();
        endTimeProg = in.readString();
        startTimeChat = in.readString();
        endTimeChat = in.readString();
        duration = in.readString();
        channelId = in.readString();
        channelName = in.readString();
        channelImage = in.readString();
        // A byte of 1 means true; any other value reads as false.
        participation = in.readByte() == 1;
        partCount = in.readLong();
        quizId = in.readString();
        hashTag = in.readString();
        roomId = in.readString();
        partnerImage = in.readString();
        partnerText = in.readString();
        // Read after partnerText, as written, so it can come back null even though the field
        // starts as an empty string.
        chatScheduleId = in.readString();
        isLiveChat = in.readByte() == 1;
        isReminderSet = in.readByte() == 1;
        category = in.readString();
        isActive = in.readByte() == 1;
        // Last value in the parcel; a new field appended after it in both methods leaves every
        // earlier position unchanged.
        adBannerType = in.readInt();
    }

    /**
     * Does not set bannerContent, adUnit, isReminderSet or adBannerType, so they keep null, false
     * and 0.
     */
    public Program(String id, String scheduleId, int type, String header, String name, String image,
                   String imageBG, String startTimeProg, String endTimeProg,
                   String startTimeChat, String endTimeChat,
                   String duration, String channelId, String channelName,
                   String channelImage, boolean participation, long partCount, String quizId, String hashTag, String roomId,
                   String partnerImage, String partnerText, String chatScheduleId, boolean isLiveChat, String category, boolean isActive) {
        super();
        this.id = id;
        this.scheduleId = scheduleId;
        this.type = type;
        this.header = header;
        this.name = name;
        this.image = image;
        this.imageBG = imageBG;
        this.startTimeProg = startTimeProg;
        this.endTimeProg = endTimeProg;
        this.startTimeChat = startTimeChat;
        this.endTimeChat = endTimeChat;
        this.duration = duration;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelImage = channelImage;
        this.participation = participation;
        this.partCount = partCount;
        this.quizId = quizId;
        this.hashTag = hashTag;
        this.roomId = roomId;
        this.partnerImage = partnerImage;
        this.partnerText = partnerText;
        this.chatScheduleId = chatScheduleId;
        this.isLiveChat = isLiveChat;
        this.category = category;
        this.isActive = isActive;
    }

    /**
     * Short form with the two ids, chat start and end, name and image; every other field keeps its
     * default, with type 0 and chatScheduleId still empty.
     */
    public Program(String id, String scheduleId, String startTimeChat,
                   String endTimeChat, String name, String image) {
        super();
        this.id = id;
        this.scheduleId = scheduleId;
        this.startTimeChat = startTimeChat;
        this.endTimeChat = endTimeChat;
        this.name = name;
        this.image = image;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public int getAdBannerType() {
        return adBannerType;
    }

    public void setAdBannerType(int adBannerType) {
        this.adBannerType = adBannerType;
    }

    public BannerContent getBannerContent() {
        return bannerContent;
    }

    public void setBannerContent(BannerContent bannerContent) {
        this.bannerContent = bannerContent;
    }

    public String getCategory() {
        return category;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public boolean isLiveChat() {
        return isLiveChat;
    }

    public void setLiveChat(boolean liveChat) {
        isLiveChat = liveChat;
    }

    public String getChatScheduleId() {
        return chatScheduleId;
    }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public void setChatScheduleId(String chatScheduleId) {
        this.chatScheduleId = chatScheduleId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageBG() {
        return imageBG;
    }

    public void setImageBG(String imageBG) {
        this.imageBG = imageBG;
    }

    public String getStartTimeProg() {
        return startTimeProg;
    }

    public void setStartTimeProg(String startTimeProg) {
        this.startTimeProg = startTimeProg;
    }

    public String getEndTimeProg() {
        return endTimeProg;
    }

    public void setEndTimeProg(String endTimeProg) {
        this.endTimeProg = endTimeProg;
    }

    public String getStartTimeChat() {
        return startTimeChat;
    }

    public void setStartTimeChat(String startTimeChat) {
        this.startTimeChat = startTimeChat;
    }

    public String getEndTimeChat() {
        return endTimeChat;
    }

    public void setEndTimeChat(String endTimeChat) {
        this.endTimeChat = endTimeChat;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public boolean isParticipation() {
        return participation;
    }

    public void setParticipation(boolean participation) {
        this.participation = participation;
    }

    public long getPartCount() {
        return partCount;
    }

    /**
     * Stored and parcelled unchanged, with no range check, so a negative count passes through.
     */
    public void setPartCount(long partCount) {
        this.partCount = partCount;
    }

    public boolean isReminderSet() {
        return isReminderSet;
    }

    public void setReminderSet(boolean reminderSet) {
        isReminderSet = reminderSet;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPartnerImage() {
        return partnerImage;
    }

    public void setPartnerImage(String partnerImage) {
        this.partnerImage = partnerImage;
    }

    public String getPartnerText() {
        return partnerText;
    }

    public void setPartnerText(String partnerText) {
        this.partnerText = partnerText;
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(bannerContent, flags);
        dest.writeParcelable(adUnit, flags);
        dest.writeString(id);
        dest.writeString(scheduleId);
        dest.writeInt(type);
        dest.writeString(header);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(imageBG);
        dest.writeString(startTimeProg);
        dest.writeString(endTimeProg);
        dest.writeString(startTimeChat);
        dest.writeString(endTimeChat);
        dest.writeString(duration);
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeString(channelImage);
        // Booleans go out as one byte, 1 for true and 0 for false, matching the == 1 checks on
        // read.
        dest.writeByte((byte) (participation ? 1 : 0));
        dest.writeLong(partCount);
        dest.writeString(quizId);
        dest.writeString(hashTag);
        dest.writeString(roomId);
        dest.writeString(partnerImage);
        dest.writeString(partnerText);
        dest.writeString(chatScheduleId);
        dest.writeByte((byte) (isLiveChat ? 1 : 0));
        dest.writeByte((byte) (isReminderSet ? 1 : 0));
        dest.writeString(category);
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeInt(adBannerType);

    }

    /**
     * Android uses this static field to rebuild Program objects from a parcel; createFromParcel
     * hands the parcel to the private constructor.
     */
    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {

        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

}
