/*
 * Immutable holder of three push-notification flags; the constructor sets them once and the
 * is-getters only read them, since no setters exist.
 */
package com.synoto.icouch.bean;

/**
 * The user's push choices: updates, quizzes and all notifications.
 */
public class PushSettings {

    private boolean update, quiz, all;

    public PushSettings(boolean update, boolean quiz, boolean all) {
        super();
        this.update = update;
        this.quiz = quiz;
        this.all = all;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isQuiz() {
        return quiz;
    }

    public boolean isAll() {
        return all;
    }
}
