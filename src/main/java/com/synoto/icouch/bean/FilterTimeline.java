package com.synoto.icouch.bean;

/**
 * Timeline filter offered in the feeds spinner: the text shown and the value sent to the server.
 */
public class FilterTimeline {

    private String display, value;

    public FilterTimeline(String display, String value) {
        super();
        this.display = display;
        this.value = value;
    }

    public String getDisplay() {
        return display;
    }

    public String getValue() {
        return value;
    }
}
