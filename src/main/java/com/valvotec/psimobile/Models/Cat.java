/*
 * Holds a category's id, status, description and name, each set once in the constructor; only id
 * and name have getters.
 */
package com.valvotec.psimobile.Models;

/**
 * A channel category; -2 (Latest) and -1 (Favourite) are built in by JsonConvert.jsonCats.
 */
public class Cat {
    private int id;
    private int status;
    private String description;
    private String name;

    public Cat(int id, int status, String description, String name) {
        this.id = id;
        this.status = status;
        this.description = description;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
