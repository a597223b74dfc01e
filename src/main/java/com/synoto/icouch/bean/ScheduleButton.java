package com.synoto.icouch.bean;

import android.widget.Button;

/**
 * A day button of the schedule strip.
 */
public class ScheduleButton {

    private Button button;

    public ScheduleButton(Button button) {
        super();
        this.button = button;
    }

    public Button getButton() {
        return button;
    }
}
