/*
 * Holds one programme's id, image, start and end times and name, all set once in the constructor.
 * nowShow is the only value that changes: it is false until setNowShow is called, and EpgstAdapter
 * reads it to highlight the row.
 */
package com.valvotec.psimobile.Models;

/**
 * One programme of a channel's guide. Times are "H:MM" text.
 */
public class Epgs {
    private int id;
    private String image;
    private String timeStart;
    private String timeEnd;
    private String name;
    private boolean nowShow;

    public Epgs(int id, String image, String timeStart, String timeEnd, String name) {
        this.id = id;
        this.image = image;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.name = name;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getName() {
        return name;
    }

    public boolean isNowShow() {
        return nowShow;
    }

    public void setNowShow(boolean nowShow) {
        this.nowShow = nowShow;
    }
}
