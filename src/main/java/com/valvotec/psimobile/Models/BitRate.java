/*
 * Holds one quality's id, name and value, each set once in the constructor and returned unchanged
 * by its getter.
 */
package com.valvotec.psimobile.Models;

/**
 * A stream quality of a channel: its name is listed, its value goes into the stream URL.
 */
public class BitRate {
    private int id;
    private String name;
    private String value;

    public BitRate(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
