/*
 * ObjectBox entity recording playback state for one download URL: a position and duration, a
 * completion flag, a title and a parrentDownUrl string, each read and written through plain
 * accessors with no checks.
 */
package com.selnedor.download;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class PlayHistory {
    /**
     * An id of 0 marks an object not yet stored, and ObjectBox assigns one when it is put.
     */
    @Id
    private long id;
    private String downUrl;
    private long position;
    private long duration;
    private boolean isComplete;
    private String title;
    private String parrentDownUrl;

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getParrentDownUrl() {
        return parrentDownUrl;
    }

    public void setParrentDownUrl(String parrentDownUrl) {
        this.parrentDownUrl = parrentDownUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
