/*
 * A greenDAO entity whose non-transient fields become columns of a table. greenDAO generates the
 * DAO from these annotations and creates instances through the constructors. Each field has a
 * plain getter and setter, and nothing here checks values, so status, progress and task id hold
 * whatever a caller last set.
 */
package com.tormetra.app.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A cached (downloaded) channel video: its download URL, poster, title and local file path, with
 * the download's status, progress and task id.
 */
@Entity
public class CacheModel {
    /**
     * Auto-increment needs a Long key; an entity inserted with a null id gets the next key from
     * the database.
     */
    @Id(autoincrement = true)
    private Long id;
    private String downUrl;
    private String posterUrl;
    private String title;
    private String path;
    private int status;
    private int progress;
    private int downTaskId;
    private int duration;

    /** Selection in the cache list's edit mode; not stored. */
    @Transient
    private boolean checked;

    /**
     * Takes every stored column in declaration order; checked is left false because it is not
     * stored.
     */
    public CacheModel(Long id, String downUrl, String posterUrl, String title, String path, int status,
            int progress, int downTaskId, int duration) {
        this.id = id;
        this.downUrl = downUrl;
        this.posterUrl = posterUrl;
        this.title = title;
        this.path = path;
        this.status = status;
        this.progress = progress;
        this.downTaskId = downTaskId;
        this.duration = duration;
    }

    /**
     * Leaves id null, so an insert assigns a key, and leaves the int fields at 0 and checked
     * false.
     */
    public CacheModel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDownUrl() {
        return this.downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPosterUrl() {
        return this.posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownTaskId() {
        return this.downTaskId;
    }

    public void setDownTaskId(int downTaskId) {
        this.downTaskId = downTaskId;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
