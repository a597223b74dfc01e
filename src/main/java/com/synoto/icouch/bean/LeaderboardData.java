/*
 * Holds a parsed leaderboard response that a parser fills in step by step. The row list is created
 * eagerly and returned by reference, so rows are added straight into it. The header defaults to
 * "", while the column names, banner and user row stay null until set.
 */
package com.synoto.icouch.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A leaderboard response: its rows (never null, filled in place), column names, header text,
 * optional banner and the user's own row.
 */
public class LeaderboardData {

    /**
     * There is no setter; callers add rows to the list that getArrLeaderboard returns.
     */
    private List<LeaderboardRow> arrLeaderboard = new ArrayList<LeaderboardRow>();

    private String[] arrColNames;

    /**
     * Defaults to "" so a response without a header still gives a non-null string.
     */
    private String header = "";

    private BannerContent bannerContent;

    private LeaderboardRow userRow;

    public List<LeaderboardRow> getArrLeaderboard() {
        return arrLeaderboard;
    }

    public String[] getArrColNames() {
        return arrColNames;
    }

    public void setArrColNames(String[] arrColNames) {
        this.arrColNames = arrColNames;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public BannerContent getBannerContent() {
        return bannerContent;
    }

    public void setBannerContent(BannerContent bannerContent) {
        this.bannerContent = bannerContent;
    }

    public void setUserRow(LeaderboardRow userRow) {
        this.userRow = userRow;
    }
}
