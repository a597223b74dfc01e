package com.synoto.icouch.bean;

/**
 * Chat sticker: its text and its image (a path under the streaming URL, or an absolute URL).
 */
public class Sticker {

    private String id, text, image;

    public Sticker(String id, String text, String image) {
        super();
        this.id = id;
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
