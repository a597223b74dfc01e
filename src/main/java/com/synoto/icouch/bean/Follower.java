/*
 * Mutable user bean for follower lists, built empty and filled through setters, so each field
 * stays null until it is set.
 */
package com.synoto.icouch.bean;

/**
 * User shown in follower and liked-by lists.
 */
public class Follower {

    private String userName, image, userToken;

    public Follower() {
        super();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
