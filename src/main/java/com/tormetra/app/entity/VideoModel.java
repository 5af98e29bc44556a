/*
 * Holds one local video's fields, each with a plain getter and setter. Nothing here checks or
 * converts values, so totalDuration and totalSize keep whatever was last set, even if duration or
 * size later change.
 */
package com.tormetra.app.entity;

/**
 * A local video from MediaStore. duration is in milliseconds and size in bytes; totalDuration and
 * totalSize are their display texts.
 */
public class VideoModel {
    private int id;
    private String title;
    private String path;
    /**
     * An int of milliseconds reaches 2,147,483,647 ms, about 24.8 days.
     */
    private int duration;
    /**
     * A long, because a byte count above 2,147,483,647 (about 2 GiB) would overflow an int.
     */
    private long size;
    private String imgPath;
    private int imageId;
    private String totalDuration;
    private String totalSize;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }
}
