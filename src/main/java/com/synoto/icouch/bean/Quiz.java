package com.synoto.icouch.bean;

/**
 * Quiz or poll (type 1 quiz, 2 poll) with the user's answer and, once fetched, its results.
 * Strings start as "" and votes as four zeros until setVotes fills them.
 */
public class Quiz {

    private String id, scheduleId, question, opt1, opt2, opt3, opt4, name;

    private String header, txtAnswer, txtOnSubmit;

    private int type, answer, correctAnswer;

    private boolean isSubmit, isResult;

    private long submitCount;

    /**
     * Result of each option, index 0 to 3 for options 1 to 4.
     */
    private int[] votes = new int[4];

    public Quiz() {
        super();
        id = "";
        scheduleId = "";
        question = "";
        opt1 = "";
        opt2 = "";
        opt3 = "";
        opt4 = "";
        name = "";
        header = "";
        txtAnswer = "";
        txtOnSubmit = "";
    }

    public Quiz(String id, String scheduleId, String question, String opt1, String opt2, String opt3,
                String opt4, String name) {
        this();
        this.id = id;
        this.scheduleId = scheduleId;
        this.question = question;
        this.opt1 = opt1;
        this.opt2 = opt2;
        this.opt3 = opt3;
        this.opt4 = opt4;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getQuestion() {
        return question;
    }

    public String getOpt1() {
        return opt1;
    }

    public String getOpt2() {
        return opt2;
    }

    public String getOpt3() {
        return opt3;
    }

    public String getOpt4() {
        return opt4;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isResult() {
        return isResult;
    }

    public long getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(long submitCount) {
        this.submitCount = submitCount;
    }

    public int[] getVotes() {
        return votes;
    }

    /**
     * Stores the results of options 1 to 4 and marks the quiz as having its result, so the list
     * shows the result bars instead of requesting them again.
     */
    public void setVotes(int votes1, int votes2, int votes3, int votes4) {
        votes = new int[]{votes1, votes2, votes3, votes4};
        isResult = true;
    }

    public void setTxtAnswer(String txtAnswer) {
        this.txtAnswer = txtAnswer;
    }

    public String getTxtOnSubmit() {
        return txtOnSubmit;
    }

    public void setTxtOnSubmit(String txtOnSubmit) {
        this.txtOnSubmit = txtOnSubmit;
    }
}
