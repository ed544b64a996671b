/*
 * Holds one channel number's data, set in the constructor, with nodes, bitrates and the favourite
 * flag set afterwards. Because Gson writes the fields under their own names, renaming a field
 * changes the JSON key that JsonConvert.jsonChannels must read back.
 */
package com.valvotec.psimobile.Models;

import java.util.ArrayList;

/**
 * One channel number of a channel from get_channel.php. Field names follow the JSON that
 * JsonConvert.jsonChannels reads back after Gson writes the list, as SearchActivity does.
 */
public class Channel {
    private int id;
    private String name;
    private String description;
    private int channelNumber;
    private String streamer;
    private int status;
    private ArrayList<String> cat;
    private String logo;
    /**
     * Starts empty, so a channel made by the constructor never returns null here unless null is
     * passed to setNodes.
     */
    private ArrayList<Node> nodes = new ArrayList<>();
    /**
     * The field is lower-case bitrates while its accessors say BitRates; the JSON key follows the
     * field name.
     */
    private ArrayList<BitRate> bitrates = new ArrayList<>();
    /**
     * False until setIsFavorite is called; Gson writes it under the key isFavorite.
     */
    private boolean isFavorite;

    public Channel(int id, String name, String description, int channelNumber, String streamer, int status, ArrayList<String> cat, String logo) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.channelNumber = channelNumber;
        this.streamer = streamer;
        this.status = status;
        this.cat = cat;
        this.logo = logo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getStreamer() {
        return streamer;
    }

    public ArrayList<String> getCat() {
        return cat;
    }

    public String getLogo() {
        return logo;
    }

    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<Node> nodes) {
        this.nodes = nodes;
    }

    public ArrayList<BitRate> getBitRates() {
        return bitrates;
    }

    public void setBitRates(ArrayList<BitRate> bitrates) {
        this.bitrates = bitrates;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
