package com.valvotec.psimobile.Handler;

import com.valvotec.psimobile.Models.Channel;

import java.util.Comparator;

/**
 * Orders channels for Collections.sort, lowest channel number first.
 */
public class ChannelNumberComparator implements Comparator<Channel> {
    // Used for sorting in ascending order of channel number
    @Override
    public int compare(Channel ch1, Channel ch2) {
        // Negative puts ch1 first; equal numbers give 0 and keep their prior order, since the sort
        // is stable.
        return ch1.getChannelNumber() - ch2.getChannelNumber();
    }
}
