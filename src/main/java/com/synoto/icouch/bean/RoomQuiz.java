/*
 * Immutable value of a chat-room question with exactly two answer texts, fixed by the constructor
 * and exposed only through getters; no chosen answer or result is kept.
 */
package com.synoto.icouch.bean;

/**
 * Two-option quiz asked in a chat room (DialogRoomQuiz).
 */
public class RoomQuiz {

    private String question, option1, option2;

    public RoomQuiz(String question, String option1, String option2) {
        super();
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
    }

    public String getQuestion() {
        return question;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }
}
