package com.synoto.icouch.bean;

/**
 * Quiz, poll or update pushed to the user (push 11, 17, 19), with the button text, link and the
 * text shown after answering.
 */
public class Update {

    private String id, scheduleId, description, buttonText, href, header;

    private int pushType;

    private String onSubmit;

    public Update(String id, String scheduleId, String description, String buttonText, String href,
                  String header, int pushType, String onSubmit) {
        super();
        this.id = id;
        this.scheduleId = scheduleId;
        this.description = description;
        this.buttonText = buttonText;
        this.href = href;
        this.header = header;
        this.pushType = pushType;
        this.onSubmit = onSubmit;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
