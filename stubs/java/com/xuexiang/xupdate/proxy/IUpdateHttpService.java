// Stand-in for XUpdate (not served by any registry): the app's network access for the update check and download.
package com.xuexiang.xupdate.proxy;

import java.io.File;
import java.util.Map;

public interface IUpdateHttpService {
    void asyncGet(String url, Map<String, Object> params, Callback callback);

    void asyncPost(String url, Map<String, Object> params, Callback callback);

    void download(String url, String path, String fileName, DownloadCallback callback);

    void cancelDownload(String url);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable throwable);
    }

    // Any thread may call these.
    interface DownloadCallback {
        void onProgress(long current, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
