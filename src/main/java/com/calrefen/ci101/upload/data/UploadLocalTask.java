/*
 * Record of an upload: content, id, privacy flag, type and local path, plus cover and duration for
 * videos.
 */
package com.calrefen.ci101.upload.data;

import com.google.gson.Gson;

public class UploadLocalTask {
    public String content;
    public String id;
    public String isPrivacy;
    public String type;
    public String path;
    public String fileCover;
    public long duration;

    /**
     * Serializes every field to JSON through Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Leaves every string null and duration 0.
     */
    public UploadLocalTask() {
    }

    /**
     * fileCover stays null and duration 0.
     */
    public UploadLocalTask(String content, String id, String isPrivacy, String type, String path) {
        this.content = content;
        this.id = id;
        this.isPrivacy = isPrivacy;
        this.type = type;
        this.path = path;
    }

    public UploadLocalTask(String content, String id, String isPrivacy, String type, String path, String fileCover, long duration) {
        this.content = content;
        this.id = id;
        this.isPrivacy = isPrivacy;
        this.type = type;
        this.path = path;
        this.fileCover = fileCover;
        this.duration = duration;
    }
}
