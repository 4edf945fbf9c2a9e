// Stand-in for XUpdate (not served by any registry): where a downloaded update package came from.
package com.xuexiang.xupdate.entity;

public class DownloadEntity {
    private final String downloadUrl;
    private final int size;

    public DownloadEntity(String downloadUrl, int size) {
        this.downloadUrl = downloadUrl;
        this.size = size;
    }
}
