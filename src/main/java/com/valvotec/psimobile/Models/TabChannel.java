/*
 * Holds an int tab together with a channel list. The list reference is stored and returned as
 * given, so changes made through either holder or caller are seen by both.
 */
package com.valvotec.psimobile.Models;

import java.util.ArrayList;

public class TabChannel {
    private int tab;
    private ArrayList<Channel> channels;

    public TabChannel(int tab,ArrayList<Channel> channels) {
        this.tab = tab;
        this.channels = channels;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }
}
