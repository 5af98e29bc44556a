package com.tormetra.app.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A play-history record: the played file or URL, its title and the position reached (ms). The
 * path is the key, so a path has one record and HistoryDaoUtil can delete the old one by it.
 */
@Entity
public class RecoderModel {
    @Id
    private String path;
    private String name;
    private int duration;

    /** Selection in the history list's edit mode; not stored. */
    @Transient
    private boolean checked;

    public RecoderModel(String path, String name, int duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public RecoderModel() {
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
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
