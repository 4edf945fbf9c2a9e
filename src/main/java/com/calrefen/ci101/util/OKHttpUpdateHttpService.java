/*
 * Adapts the update library's IUpdateHttpService to this app's HTTP helpers. asyncGet and
 * asyncPost both send a form POST through doPost, and download hands off to
 * HttpClientUtils.downLoadFile. doPost runs the request synchronously on an RxJava io thread and
 * delivers the result on the Android main thread to a MyObserverString. That observer's onPost
 * decides whether onNext or onError is forwarded. transform turns the parameter maps into strings
 * before posting.
 */
package com.calrefen.ci101.util;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OKHttp进行APP更新下载的实现类
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    @Override
    public void asyncGet(String url, Map<String, Object> params, final Callback callback) {

        // The request is a form POST even though this is the GET entry point. The response body
        // goes to callback.onSuccess, and onPost returns false so that MyObserverString.onNext is
        // skipped.
        doPost(url, transform(params), new MyObserverString() {
            @Override
            public boolean onPost(String data) {
                // doPost hands a failure on as "": returning true lets it reach onError.
                if (data.isEmpty()) return true;
                callback.onSuccess(data);
                return false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onError(e);
            }
        });
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, final Callback callback) {
        doPost(url, transform(params), new MyObserverString() {
            @Override
            public boolean onPost(String data) {
                if (data.isEmpty()) return true;
                callback.onSuccess(data);
                return false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onError(e);
            }
        });
    }

    @Override
    public void download(String url, final String path, final String fileName, final DownloadCallback callback) {
        HttpClientUtils.getInstance().downLoadFile(url, path, fileName, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                // When the code equals "10000", the file at path/fileName must exist. A missing
                // file goes through this observer's onError, which notifies both super and
                // callback. Any other code reports only to callback.
                if (result.code.equals("10000")) {
                    File file = new File(path, fileName);
                    if (!file.exists()) {
                        onError(new Throwable());
                    } else {
                        callback.onSuccess(file);
                    }
                } else {
                    callback.onError(new Throwable());
                }
                return false;
            }

            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                // The callback sees progress before super.onProgress runs; the done flag is not
                // passed to the callback.
                callback.onProgress(currentBytes, contentLength);
                super.onProgress(currentBytes, contentLength, done);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onError(e);
            }
        });
    }

    @Override
    public void cancelDownload(String url) {

    }

    /**
     * Posts mapParams as a form body to HttpClientUtils.BASEURL + url; a null map sends an empty
     * form.
     */
    public void doPost(String url, Map<String, String> mapParams, MyObserverString myObserver) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                try {
                    Request.Builder builder1 = new Request.Builder();
                    FormBody.Builder builder = new FormBody.Builder();
                    if (mapParams != null) {
                        for (String key : mapParams.keySet()) {
                            builder.add(key, mapParams.get(key));
                        }
                    }
                    Request request = builder1.url(HttpClientUtils.BASEURL + url)
                            .post(builder.build())
                            .build();
                    // execute() blocks, which works here because subscribeOn moves this code to
                    // Schedulers.io(). Any failure, including a response with no body, prints the
                    // original trace and is reported as a new Throwable("error").
                    Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                    e.onNext(response.body().string());
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(new Throwable("error"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() { //观察者
                    @Override
                    public void onSubscribe(Disposable d) {
                        myObserver.onSubscribe(d);
                    }

                    @Override
                    public void onNext(String data) {
                        try {
                            // onPost acts as a gate: only a true return passes the data on to
                            // onNext.
                            if (myObserver.onPost(data)) {
                                myObserver.onNext(data);
                            }
                        } catch (Exception e) {
                            // If onPost or onNext throws, onPost is asked again with the same data
                            // before the exception goes to onError.
                            if (myObserver.onPost(data)) {
                                myObserver.onError(e);
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is first announced to onPost as an empty string and is
                        // forwarded only if onPost returns true.
                        if (myObserver.onPost("")) {
                            myObserver.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        myObserver.onComplete();
                    }
                });
    }

    /**
     * The TreeMap orders the form fields by key, and each value is stored as its toString text.
     */
    private Map<String, String> transform(Map<String, Object> o) {
        Map<String, String> map = new TreeMap<>();
        for (Map.Entry<String, Object> entry : o.entrySet()) {
            map.put(entry.getKey(), entry.getValue().toString());
        }
        return map;
    }
}
