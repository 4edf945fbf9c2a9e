/*
 * Holds one download progress report: bytes so far, total size and a done flag. The values are set
 * only in the constructor and read through getters.
 */
package com.calrefen.ci101.util;

class ProgressModel {
    private long bytesWritten; //当前的Progress
    private long contentLength;//总的数据大小
    private boolean isdone;   //是否下载完成

    public ProgressModel(long bytesRead, long contentLength, boolean done) {
        bytesWritten = bytesRead;
        this.contentLength = contentLength;
        isdone = done;
    }

    public long getCurrentBytes() {
        return bytesWritten;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return isdone;
    }
}
