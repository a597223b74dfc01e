package com.synoto.icouch.bean;

/**
 * One leaderboard line: the user's token and up to four columns (position, name, chats, points).
 * isMine marks the signed-in user's own line.
 */
public class LeaderboardRow {

    private String userId, col1, col2, col3, col4;

    private boolean isMine;

    public LeaderboardRow(String userId, String col1, String col2, String col3, String col4) {
        super();
        this.userId = userId;
        this.col1 = col1;
        this.col2 = col2;
        this.col3 = col3;
        this.col4 = col4;
    }

    public String getUserId() {
        return userId;
    }

    public String getCol1() {
        return col1;
    }

    public String getCol2() {
        return col2;
    }

    public String getCol3() {
        return col3;
    }

    public String getCol4() {
        return col4;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }
}
