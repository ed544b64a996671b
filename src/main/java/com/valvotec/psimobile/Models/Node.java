/*
 * Holds a node's id, name, host, folder and status, all set once in the constructor; only host and
 * folder can be read back.
 */
package com.valvotec.psimobile.Models;

/**
 * A streaming node of a channel: its host answers "redirect=HOST" with the stream host.
 */
public class Node {
    private int id;
    private String name;
    private String host;
    private String folder;
    private int status;

    public Node(int id, String name, String host, String folder, int status) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.folder = folder;
        this.status = status;
    }

    public String getHost() {
        return host;
    }

    public String getFolder() {
        return folder;
    }
}
