package com.synoto.icouch.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Button on a program's about page (its list type says what it holds) and the entries behind it.
 * The entry list is never null and is filled in place.
 */
public class ProgButton {

    private String id, progId, header, image;

    private int type;

    private List<ProgButtonData> arrProgButtonData = new ArrayList<ProgButtonData>();

    public ProgButton() {
        super();
    }

    public ProgButton(String id, String progId, int type, String header, String image) {
        super();
        this.id = id;
        this.progId = progId;
        this.type = type;
        this.header = header;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ProgButtonData> getArrProgButtonData() {
        return arrProgButtonData;
    }
}
