// Stand-in for XUpdate (not served by any registry): what the app's parser makes of the server's update answer.
package com.xuexiang.xupdate.entity;

public class UpdateEntity {
    private boolean hasUpdate;
    private boolean force;
    private boolean silent;
    private boolean autoInstall;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String downloadUrl;
    // Package size in KB.
    private int size;

    public UpdateEntity setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
        return this;
    }

    public UpdateEntity setForce(boolean force) {
        this.force = force;
        return this;
    }

    public UpdateEntity setIsSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    // The system installer always asks the user, so every finished download is handed on to be installed.
    public UpdateEntity setIsAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    public UpdateEntity setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public UpdateEntity setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public UpdateEntity setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateEntity setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateEntity setSize(int size) {
        this.size = size;
        return this;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getSize() {
        return size;
    }
}
