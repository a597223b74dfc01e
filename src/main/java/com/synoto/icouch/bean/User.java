/*
 * Holds the outcome of a register or profile call. The two-argument constructor sets only
 * isSuccess and resMsg, leaving token, name, email, mobile, image, twitterHandle and pushSettings
 * null and age and gender at 0. The full constructor sets all eleven fields. With no setters, the
 * values are fixed once built.
 */
package com.synoto.icouch.bean;

/**
 * A registered user as the register and profile calls return it. isSuccess false carries the
 * server's message in resMsg and no user data.
 */
public class User {

    private String userToken, name, email, mobile, image;

    private int age, gender;

    private PushSettings pushSettings;

    private boolean isSuccess;

    private String resMsg, twitterHandle;

    public User(boolean isSuccess, String resMsg) {
        super();
        this.isSuccess = isSuccess;
        this.resMsg = resMsg;
    }

    public User(String userToken, String name, String email, String mobile, String image, int age, int gender,
                PushSettings pushSettings, boolean isSuccess, String resMsg, String twitterHandle) {
        super();
        this.userToken = userToken;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.image = image;
        this.age = age;
        this.gender = gender;
        this.pushSettings = pushSettings;
        this.isSuccess = isSuccess;
        this.resMsg = resMsg;
        this.twitterHandle = twitterHandle;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Null for a User built with the two-argument constructor, so check isSuccess before reading
     * the push flags.
     */
    public PushSettings getPushSettings() {
        return pushSettings;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getResMsg() {
        return resMsg;
    }
}
