package com.synoto.icouch.bean;

/**
 * Contestant in a program's vote. isVoted marks a contestant the user voted for or, before a
 * single vote is sent, the one currently chosen.
 */
public class Contestant {

    private String id, name, image;

    private boolean isVoted;

    public Contestant(String id, String name, String image, boolean isVoted) {
        super();
        this.id = id;
        this.name = name;
        this.image = image;
        this.isVoted = isVoted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean isVoted() {
        return isVoted;
    }

    public void setVoted(boolean voted) {
        isVoted = voted;
    }
}
