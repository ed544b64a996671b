/*
 * Carries both lists by reference: the getters return the very ArrayLists passed in, so a
 * subscriber that changes one changes the poster's list too.
 */
package com.valvotec.psimobile.Models;

import java.util.ArrayList;

/**
 * EventBus event posted when the drawer opens: the categories and the channels it shows.
 */
public class CatChannel {
    private ArrayList<Cat> cats;
    private ArrayList<Channel> channels;

    public CatChannel(ArrayList<Cat> cats, ArrayList<Channel> channels) {
        this.cats = cats;
        this.channels = channels;
    }

    public ArrayList<Cat> getCats() {
        return cats;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }
}
