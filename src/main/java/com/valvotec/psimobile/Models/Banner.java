/*
 * Holds one banner's id, image, text and URL, each set once in the constructor and returned
 * unchanged by its getter, null included.
 */
package com.valvotec.psimobile.Models;

/**
 * A banner of a channel: an image (may be empty), its scrolling text and the URL a tap opens.
 */
public class Banner {
    private int id;
    private String image;
    private String text;
    private String url;

    public Banner(int id, String image, String text, String url) {
        this.id = id;
        this.image = image;
        this.text = text;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
