/*
 * Carries the list by reference, so a receiver sees any later change the poster makes to it.
 */
package com.valvotec.psimobile.Models;

import java.util.ArrayList;

/**
 * EventBus event: the channels that the search box suggests from.
 */
public class SearchChannel {
    private ArrayList<Channel> channels;

    public SearchChannel(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }
}
