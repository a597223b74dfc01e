package com.synoto.icouch.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A program's about-page buttons. The list is never null and is filled in place.
 */
public class ProgDetails {

    private String id;

    private List<ProgButton> arrProgButton = new ArrayList<ProgButton>();

    public void setId(String id) {
        this.id = id;
    }

    public List<ProgButton> getArrProgButton() {
        return arrProgButton;
    }
}
