/*
 * A serializable holder for one media file, filled through its setters and read through its
 * getters. VideoLoader.create fills every field from one video, keeping duration both as mm:ss
 * text and as raw milliseconds.
 */
package com.brirevik.screen.recording.entity;

import java.io.Serializable;

/**
 * One media file: duration and size as display text, durationV in ms.
 */
public class MediaModel implements Serializable {
    private String path;
    private String name;
    private String duration;
    private String size;
    /**
     * Raw length in milliseconds, set from the same value that VideoLoader formats into duration,
     * so the two describe one length.
     */
    private long durationV;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDurationV() {
        return durationV;
    }

    public void setDurationV(long durationV) {
        this.durationV = durationV;
    }
}
