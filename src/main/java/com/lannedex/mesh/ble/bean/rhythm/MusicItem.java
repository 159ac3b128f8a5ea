/*
 * An immutable record of one song, Serializable so it can be passed in an Intent or Bundle extra.
 */
package com.lannedex.mesh.ble.bean.rhythm;

import java.io.Serializable;

/**
 * One song from the phone's media library: title, file path, artist and length in milliseconds.
 */
public class MusicItem implements Serializable {

    private String name;
    private String path;
    private String author;
    /**
     * Milliseconds in an int, which holds lengths up to about 24 days.
     */
    private int duration;

    public MusicItem(String name, String path, String author, int duration) {
        this.name = name;
        this.path = path;
        this.author = author;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getAuthor() {
        return author;
    }

    public int getDuration() {
        return duration;
    }
}
