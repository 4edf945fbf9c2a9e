/*
 * Wraps a single shared OkHttp client for form posts, multipart uploads and file downloads, and
 * turns the server's JSON into JsonResult objects. Each post builds its body inside an RxJava
 * Observable.create block, runs a blocking call there, parses the reply with Gson, and sets suc
 * from the reply code. It also passes an empty string to ContextUtil.setToken when the code equals
 * JsonResult.noLogin. Some overloads return the Observable and leave threading to the caller. The
 * MyObserver and MyObserverString overloads subscribe themselves on Schedulers.io() and deliver on
 * the Android main thread, with onPost deciding whether onNext or onError is forwarded. Downloads
 * skip the network when the target file already exists.
 */
package com.calrefen.ci101.util;

import android.util.Log;

import com.google.gson.Gson;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds no per-call state: every method builds its own request and reads the shared client through
 * getInstance(), so calls from many threads only share httpClient.
 */
public class HttpClientUtils {
    /**
     * Read once when the class loads, from the system property ci101.baseurl or the built-in
     * default. Only the overloads that take a MyObserver, plus the progress and download-2
     * variants, prefix relative paths with it. Because the field is public and not final, a later
     * assignment changes the target of every later BASEURL-prefixed call.
     */
    public static String BASEURL = System.getProperty("ci101.baseurl", "http://www.app.example/");

    /**
     * Callback for upload progress; the values reach ProgressRequestBody and
     * ProgressRequestBodyThread, which decide when to call it.
     */
    public interface ProgressListener {
        void onProgress(long currentBytes, long contentLength, boolean done);
    }

    /**
     * volatile is required by the double-checked locking in getInstance: a thread that sees a
     * non-null reference also sees the fully built client.
     */
    private static volatile HttpClientUtils httpClientUtils;

    /**
     * The one client used by nearly every call; the only exception is the four-argument
     * doPostWithFile, which builds its own client with longer timeouts.
     */
    public OkHttpClient httpClient;

    /**
     * Short limits: a connection must open within 3 seconds, and each read or write may stall for
     * at most 10 seconds before the call fails with an IOException.
     */
    private HttpClientUtils() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.connectTimeout(3, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
     * test inside the lock stops two threads that both saw null from building two clients.
     */
    public static HttpClientUtils getInstance() {
        if (httpClientUtils == null) {
            synchronized (HttpClientUtils.class) {
                if (httpClientUtils == null) {
                    httpClientUtils = new HttpClientUtils();
                }
            }
        }
        return httpClientUtils;
    }

    /**
     * Returns a cold Observable: nothing is sent until someone subscribes, and each subscription
     * sends the request again. execute() blocks, so the subscriber must subscribe on a background
     * scheduler. The url is used exactly as given, without BASEURL. mapParams must not be null,
     * because the loop reads keySet() directly.
     */
    public Observable<JsonResult> doPost(final String url, final Map<String, String> mapParams) {
        return Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                // Each map entry becomes one url-encoded form field. Fields follow the map's
                // iteration order, and an empty map posts an empty form.
                for (String k : mapParams.keySet()) {
                    formBodyBuilder.add(k, mapParams.get(k));
                }
                Request request = new Request.Builder().url(url).post(formBodyBuilder.build()).build();
                // Synchronous call: network failures and timeouts throw out of subscribe, and
                // Observable.create hands them to the subscriber's onError.
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                // string() reads the whole body into memory and closes the response, so no
                // separate close is needed.
                String result = response.body().string();
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                // This test runs before the success check, so a noLogin reply still reaches the
                // subscriber, with suc false, after the token call has run.
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                // Only the exact code string "10000" counts as success. Any other code, or a code
                // with a different type, sets suc false. A reply whose code field is missing
                // leaves code null, so equals throws and the subscriber gets onError instead of a
                // result.
                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                // Emits one JsonResult and then completes, so subscribers never see more than one
                // item.
                e.onNext(jsonResult);
                e.onComplete();
            }
        });
    }

    /**
     * Same request as doPost, but emits the raw body text without parsing it. No code check runs
     * and the token is never touched, so a noLogin reply goes unnoticed here.
     */
    public Observable<String> doPostGetString(final String url, final Map<String, String> mapParams) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                for (String k : mapParams.keySet()) {
                    formBodyBuilder.add(k, mapParams.get(k));
                }
                Request request = new Request.Builder().url(url).post(formBodyBuilder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                e.onNext(response.body().string());
                e.onComplete();
            }
        });
    }

    /**
     * Posts a form with exactly one field. Apart from that, parsing, token reset and suc handling
     * match the map-based doPost, and url is not prefixed with BASEURL.
     */
    public Observable<JsonResult> doPost2(final String url, final String key, final String value) {
        return Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add(key, value);
                Request request = new Request.Builder().url(url).post(builder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        });
    }

    /**
     * Builds a multipart/form-data body from mapParams and returns it as a cold Observable. Unlike
     * the observer-based overloads, url is used unchanged.
     */
    public Observable<JsonResult> doPostWithFile(final String url, final Map<String, Object> mapParams) {
        return Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);
                // Value type picks the part kind. For example, {"img": File a.jpg, "imgs": File[]
                // of two, "id": "7", "n": 3} gives a file part named img, two file parts both
                // named imgs and a text part id. n is dropped because only File, File[] and String
                // are handled.
                for (String k : mapParams.keySet()) {
                    Object v = mapParams.get(k);
                    if (v instanceof File) {
                        File file = (File) v;
                        multipartBodyBuilder.addFormDataPart(k, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    } else if (v instanceof File[]) {
                        File[] files = (File[]) v;
                        for (int i = 0; i < files.length; i++) {
                            multipartBodyBuilder.addFormDataPart(k, files[i].getName(), RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
                        }
                    } else if (v instanceof String) {
                        multipartBodyBuilder.addFormDataPart(k, v.toString());
                    }
                }
                // With no parts the builder has nothing to send; OkHttp's
                // MultipartBody.Builder.build() throws when no part was added, and that ends in
                // onError.
                Request request = new Request.Builder().url(url).post(multipartBodyBuilder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }
                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        });
    }

    /**
     * Same multipart upload, but relative to BASEURL and fully wired: the request runs on an io
     * thread and the result is delivered to myObserver on the main thread. Nothing is returned, so
     * the Disposable passed to myObserver.onSubscribe is the only way to cancel.
     */
    public void doPostWithFile(final String url, final Map<String, Object> mapParams, final MyObserver myObserver) {
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);
                for (String k : mapParams.keySet()) {
                    Object v = mapParams.get(k);
                    if (v instanceof File) {
                        File file = (File) v;
                        multipartBodyBuilder.addFormDataPart(k, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    } else if (v instanceof File[]) {
                        File[] files = (File[]) v;
                        for (int i = 0; i < files.length; i++) {
                            multipartBodyBuilder.addFormDataPart(k, files[i].getName(), RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
                        }
                    } else if (v instanceof String) {
                        multipartBodyBuilder.addFormDataPart(k, v.toString());
                    }
                }
                // Plain string concatenation. A base ending in "/" plus "user/upload" gives a
                // single slash, while a url that starts with "/" produces a double slash in the
                // path.
                Request request = new Request.Builder().url(BASEURL + url).post(multipartBodyBuilder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Handing over the Disposable lets myObserver cancel the upload, for example when
                // its screen closes.
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(JsonResult value) {
                // onPost sees every result first and acts as a gate: only when it returns true is
                // onNext forwarded. Results with suc false still arrive here, so separating
                // success from failure is left to onPost and onNext.
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    // An exception thrown by myObserver's own onPost or onNext is turned into a
                    // synthetic failure result with code JsonResult.unknown. onPost is called a
                    // second time with it, and onError follows if that returns true. The stream
                    // then still completes, so myObserver can receive onError followed by
                    // onComplete.
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached for any exception thrown in subscribe, such as a timeout, a connection
                // failure, a Gson parse error or a missing code field. onPost gets a failure
                // result with code JsonResult.unknown before the original throwable is passed on.
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
                    myObserver.onError(e);
                }
            }

            @Override
            public void onComplete() {
                // Forwarded without the onPost gate, so it runs after every successful emission,
                // even when onPost blocked onNext.
                myObserver.onComplete();
            }
        });
    }

    /**
     * Upload with progress reporting meant for large files. It uses its own OkHttp client, not the
     * shared one, so the longer timeouts apply only to this call.
     */
    public void doPostWithFile(final String url, final Map<String, Object> mapParams,  final ProgressListener listener, final MyObserver myObserver) {
        // A fresh client per call means a new connection pool and dispatcher each time; the
        // 600-second read and write limits allow slow uploads that would fail under the shared
        // client's 10-second limits.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(600, TimeUnit.SECONDS);//读取超时
        builder.connectTimeout(30, TimeUnit.SECONDS);//连接超时
        builder.writeTimeout(600, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);
                for (String k : mapParams.keySet()) {
                    Object v = mapParams.get(k);
                    if (v instanceof File) {
                        File file = (File) v;
                        multipartBodyBuilder.addFormDataPart(k, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    } else if (v instanceof File[]) {
                        File[] files = (File[]) v;
                        for (int i = 0; i < files.length; i++) {
                            multipartBodyBuilder.addFormDataPart(k, files[i].getName(), RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
                        }
                    } else if (v instanceof String) {
                        multipartBodyBuilder.addFormDataPart(k, v.toString());
                    }
                }
                // The finished multipart body is wrapped in ProgressRequestBody, which receives
                // the listener; progress values come from that class while the body is written.
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipartBodyBuilder.build(), listener);
                Request request = new Request.Builder().url(BASEURL + url).post(progressRequestBody).build();
                // Runs on the per-call client built above; everything after this line matches the
                // other upload overloads.
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(JsonResult value) {
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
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
     * Like the listener-based doPostWithFile, but it wraps the body in ProgressRequestBodyThread
     * and uses the shared client. The 10-second read and write limits therefore apply, and a write
     * that stalls longer fails the upload through onError.
     */
    public void doPostWithFileThread(final String url, final Map<String, Object> mapParams,  final ProgressListener listener, final MyObserver myObserver) {
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);
                for (String k : mapParams.keySet()) {
                    Object v = mapParams.get(k);
                    if (v instanceof File) {
                        File file = (File) v;
                        multipartBodyBuilder.addFormDataPart(k, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    } else if (v instanceof File[]) {
                        File[] files = (File[]) v;
                        for (int i = 0; i < files.length; i++) {
                            multipartBodyBuilder.addFormDataPart(k, files[i].getName(), RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
                        }
                    } else if (v instanceof String) {
                        multipartBodyBuilder.addFormDataPart(k, v.toString());
                    }
                }
                // Only the wrapper class differs from the four-argument doPostWithFile; it is
                // given the same listener.
                ProgressRequestBodyThread progressRequestBody = new ProgressRequestBodyThread(multipartBodyBuilder.build(), listener);
                Request request = new Request.Builder().url(BASEURL + url).post(progressRequestBody).build();
                // Shared client, unlike the four-argument doPostWithFile, which builds its own.
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(JsonResult value) {
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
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
     * Posts an empty form to url, which is used without BASEURL. This overload skips both the
     * noLogin token reset and the "10000" check, so suc keeps whatever value Gson and JsonResult
     * give it.
     */
    public Observable<JsonResult> doPost(final String url) {
        return Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                Request request = new Request.Builder().url(url).post(formBodyBuilder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                // The parsed object is emitted as is, so callers must inspect code themselves.
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                e.onNext(jsonResult);
                e.onComplete();
            }
        });
    }

    /**
     * Observer-based single-field post relative to BASEURL; the threading and MyObserver
     * forwarding match the upload overloads.
     */
    public void doPost2(final String url, final String key, final String value, final MyObserver myObserver) {
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add(key, value);
                // The key and value are added as one url-encoded field, and url is appended to
                // BASEURL.
                Request request = new Request.Builder().url(BASEURL + url).post(builder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }
                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(JsonResult value) {
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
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
     * Map-based form post relative to BASEURL, delivering to myObserver on the main thread. It is
     * the only form overload that accepts a null map and the only one that also treats
     * JsonResult.nullResult as success.
     */
    public void doPost(final String url, final Map<String, String> mapParams, final MyObserver myObserver) {
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                // A null map sends an empty form instead of throwing.
                if (mapParams != null) {
                    for (String k : mapParams.keySet()) {
                        formBodyBuilder.add(k, mapParams.get(k));
                    }
                }
                Request request = new Request.Builder().url(BASEURL + url).post(formBodyBuilder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                // The raw reply body is written to logcat under the tag "result" before parsing.
                Log.d("result", result);
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                // Two codes count as success here: "10000" and JsonResult.nullResult. Every other
                // overload accepts only "10000".
                if (jsonResult.code.equals("10000") || jsonResult.code.equals(JsonResult.nullResult)) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(JsonResult value) {
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                    // Besides the stack trace, the message of an exception thrown by myObserver is
                    // logged under "dopost". String.valueOf keeps a null message from throwing.
                    Log.e("dopost", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onError(Throwable e) {
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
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
     * Single key/value form post relative to BASEURL. It logs the body like the map overload, but
     * only "10000" sets suc true.
     */
    public void doPost(final String url, final String key, final String val, final MyObserver myObserver) {
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add(key, val);
                Request request = new Request.Builder().url(BASEURL + url).post(formBodyBuilder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                Log.d("result", result);
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(JsonResult value) {
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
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
     * Adds a caller-supplied map step between parsing and delivery. The function receives the
     * JsonResult after suc is set. It runs on the io thread because it sits upstream of observeOn.
     * Whatever it returns is what onPost and onNext see, and an exception it throws reaches
     * onError.
     */
    public void doPost(final String url, final String key, final String val, Function<JsonResult, JsonResult> function, final MyObserver myObserver) {
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add(key, val);
                Request request = new Request.Builder().url(BASEURL + url).post(formBodyBuilder.build()).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                Log.d("result", result);
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        }).map(function).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(JsonResult value) {
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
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
     * Returns the raw body string to a MyObserverString instead of a JsonResult. The reply is
     * still parsed, but only so that the noLogin token reset runs.
     */
    public void doPost(final String url, final Map<String, String> mapParams, final MyObserverString myObserver) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Every exception inside the block, including parsing and network errors, is
                // caught here rather than left to Observable.create.
                try {
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    if (mapParams != null) {
                        for (String k : mapParams.keySet()) {
                            formBodyBuilder.add(k, mapParams.get(k));
                        }
                    }
                    Request request = new Request.Builder().url(BASEURL + url).post(formBodyBuilder.build()).build();
                    Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                    String result = response.body().string();
                    Log.d("result", result);
                    // A body that does not parse as JsonResult throws here, so callers never
                    // receive text that is not in this JSON form.
                    JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                    if (jsonResult.code.equals(JsonResult.noLogin)) {
                        ContextUtil.setToken("");
                    }

                    if (jsonResult.code.equals("10000")) {
                        jsonResult.suc = true;
                    } else {
                        jsonResult.suc = false;
                    }
                    // The original body text is emitted, not the parsed object.
                    emitter.onNext(result);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The original exception is replaced by a Throwable with the message "error".
                    // Its details are left only in the printed stack trace, and myObserver cannot
                    // tell a timeout from a parse failure.
                    emitter.onError(new Throwable("error"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(String s) {
                try {
                    // Same gate as the JsonResult wrappers: onNext is forwarded only when onPost
                    // returns true.
                    if (myObserver.onPost(s)) {
                        myObserver.onNext(s);
                    }
                } catch (Exception e) {
                    // If myObserver throws, onPost is asked again with the same string before
                    // onError is forwarded.
                    if (myObserver.onPost(s)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // No body exists on failure, so onPost receives an empty string as its input.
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
     * Multipart upload relative to BASEURL whose progress goes to myObserver itself; the same
     * object also receives the final result.
     */
    public void doPostWithFile2(final String url, final Map<String, Object> mapParams, final MyObserver myObserver) {
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> e) throws Exception {
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);
                for (String k : mapParams.keySet()) {
                    Object v = mapParams.get(k);
                    if (v instanceof File) {
                        File file = (File) v;
                        multipartBodyBuilder.addFormDataPart(k, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    } else if (v instanceof File[]) {
                        File[] files = (File[]) v;
                        for (int i = 0; i < files.length; i++) {
                            multipartBodyBuilder.addFormDataPart(k, files[i].getName(), RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
                        }
                    } else if (v instanceof String) {
                        multipartBodyBuilder.addFormDataPart(k, v.toString());
                    }
                }
                // myObserver is handed to ProgressRequestBody2, so progress callbacks come from
                // that class, probably on the io thread that writes the body, while the result
                // arrives on the main thread.
                ProgressRequestBody2 progressRequestBody2 = new ProgressRequestBody2(multipartBodyBuilder.build(), myObserver);
                Request request = new Request.Builder().url(BASEURL + url).post(progressRequestBody2).build();
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                String result = response.body().string();
                JsonResult jsonResult = new Gson().fromJson(result, JsonResult.class);
                if (jsonResult.code.equals(JsonResult.noLogin)) {
                    ContextUtil.setToken("");
                }

                if (jsonResult.code.equals("10000")) {
                    jsonResult.suc = true;
                } else {
                    jsonResult.suc = false;
                }
                e.onNext(jsonResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            @Override
            public void onNext(JsonResult value) {
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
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
     * Downloads fileUrl into destFileFolder, naming the file after the last URL segment. The
     * result reaches observer.onNext directly as a JsonResult whose third argument is a path.
     * There is no Rx chain and no main-thread switch, and onComplete is never called.
     */
    public void downLoadFile(String fileUrl, String destFileFolder, MyObserver observer) {
        String[] urls = fileUrl.split("/");
        // split returns an empty array only when fileUrl is made of slashes alone, for example
        // "///". An empty fileUrl still yields one element.
        if (urls.length < 1) {
            observer.onNext(new JsonResult("10000", "下载失败", fileUrl, false));
            return;
        }
        String fileName = urls[urls.length - 1];
        File file = new File(destFileFolder, fileName);
        // An existing file with that name counts as a finished download, even if it is partial or
        // from another URL, and success is reported without any request.
        if (file.exists()) {
            observer.onNext(new JsonResult("10000", "下载成功", file.getPath(), true));
            return;
        }
        Request request = new Request.Builder().url(fileUrl).build();
        // enqueue runs the call on OkHttp's dispatcher thread, and both callbacks run there, so
        // observer must not touch views directly.
        getInstance().httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure or timeout is reported as a result with false in its last
                // argument, never through onError.
                observer.onNext(new JsonResult("10000", "下载失败", file.getPath(), false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is closed here so the connection is released, and no file is
                // created.
                if (!response.isSuccessful()) {
                    response.close();
                    observer.onNext(new JsonResult("10000", "下载失败", file.getPath(), false));
                    return;
                }
                long fileSize = response.body().contentLength();
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // The folder is not created here. If destFileFolder is missing,
                    // FileOutputStream throws FileNotFoundException, an IOException, and the catch
                    // below reports failure.
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at end of stream; a chunk
                    // may be shorter than the buffer.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    observer.onNext(new JsonResult("10000", "下载成功", file.getPath(), true));
                } catch (IOException e) {
                    // Deleting the partly written file matters: without it, the next call's
                    // exists() check would report this broken file as a successful download.
                    file.delete();
                    observer.onNext(new JsonResult("10000", "下载失败", file.getPath(), false));
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Variant with an explicit file name that creates the folder and reports progress. Results go
     * to observer.onPost rather than onNext, and callbacks run on OkHttp's dispatcher thread.
     */
    public void downLoadFile(String fileUrl, String destFileFolder, String fileName, MyObserver observer) {
        try {
            String[] urls = fileUrl.split("/");
            if (urls.length < 1) {
                // The URL is split only for this empty check; the name used for the file is the
                // fileName argument.
                observer.onPost(new JsonResult("10000", "下载失败", fileUrl, false));
                return;
            }
            File dir = new File(destFileFolder);
            // Missing folders are created with mkdirs. If that fails, the method stops with
            // onError before any request is made.
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    observer.onError(new Throwable());
                    return;
                }
            }
            File file = new File(destFileFolder, fileName);
            // As in the other overload, an existing file is reported as a success without
            // downloading.
            if (file.exists()) {
                observer.onPost(new JsonResult("10000", "下载成功", file.getPath(), true));
                return;
            }
            Request request = new Request.Builder().url(fileUrl).build();
            // The outer try covers only setup up to this line; exceptions thrown later inside the
            // callbacks are not caught by it.
            getInstance().httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    observer.onPost(new JsonResult("10000", "下载失败", file.getPath(), false));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        response.close();
                        observer.onPost(new JsonResult("10000", "下载失败", file.getPath(), false));
                        return;
                    }
                    // contentLength is -1 when the server sends no length, which affects the done
                    // flag below.
                    long fileSize = response.body().contentLength();
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        long sum = 0;
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            sum += len;
                            fos.write(buf, 0, len);
                            // Reports progress after each chunk, and done is true only when the
                            // byte count equals the announced length. With fileSize 5000 and reads
                            // of 2048, 2048 and 904, the calls are (2048, 5000, false), (4096,
                            // 5000, false) and (5000, 5000, true). With an unknown length of -1,
                            // done stays false.
                            observer.onProgress(sum, fileSize, sum == fileSize);
                        }
                        fos.flush();
                        observer.onPost(new JsonResult("10000", "下载成功", file.getPath(), true));
                    } catch (IOException e) {
                        // The partial file is removed so a later call does not mistake it for a
                        // finished download.
                        file.delete();
                        observer.onPost(new JsonResult("10000", "下载失败", file.getPath(), false));
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches synchronous failures during setup, such as an invalid URL rejected by
            // Request.Builder, and forwards them to onError.
            observer.onError(e);
        }
    }


    /**
     * Download run inside an Observable on an io thread, with the result delivered to myObserver
     * on the main thread through the same onPost gate as the post overloads. The file name comes
     * from the last URL segment, and the folder is not created.
     */
    public void downloadFile2(final String fileUrl, final String destFileFolder, final MyObserver myObserver) {
        Observable.create(new ObservableOnSubscribe<JsonResult>() {
            @Override
            public void subscribe(ObservableEmitter<JsonResult> observer) throws Exception {
                // Same naming rule as downLoadFile: the last non-empty segment after trailing
                // slashes are dropped. An all-slash URL emits a failure result and completes.
                String[] urls = fileUrl.split("/");
                if (urls.length < 1) {
                    observer.onNext(new JsonResult(JsonResult.unknown, "下载失败", fileUrl, false));
                    observer.onComplete();
                    return;
                }
                String fileName = urls[urls.length - 1];
                File file = new File(destFileFolder, fileName);
                // An existing file counts as done; success is emitted with its path and nothing is
                // fetched.
                if (file.exists()) {
                    observer.onNext(new JsonResult("10000", "下载成功", file.getPath(), true));
                    observer.onComplete();
                    return;
                }
                Request request = new Request.Builder().url(fileUrl).build();
                byte[] buf = new byte[2048];
                // The blocking call sits outside the try below, so a connection failure or timeout
                // escapes subscribe and reaches onError rather than producing a failure result.
                Response response = HttpClientUtils.getInstance().httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // Failure results in this method carry JsonResult.unknown and the URL, while
                    // success results carry "10000" and the local path.
                    observer.onNext(new JsonResult(JsonResult.unknown, "下载失败", fileUrl, false));
                    observer.onComplete();
                    return;
                }
                long fileSize = response.body().contentLength();
                InputStream is = null;
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // Both streams are closed before success is emitted, so the file is fully
                    // written when onPost and onNext run on the main thread.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                    observer.onNext(new JsonResult("10000", "下载成功", file.getPath(), true));
                    observer.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    // Covers errors while reading or writing; the partial file was deleted above
                    // so a retry does not hit the exists() shortcut.
                    observer.onNext(new JsonResult(JsonResult.unknown, "下载失败", fileUrl, false));
                    observer.onComplete();
                } finally {
                    // Runs on every path, including after the explicit close on success. Any
                    // IOException from a repeated close is swallowed.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                myObserver.onSubscribe(d);
            }

            // Same forwarding as the post wrappers: download results, whether success or failure,
            // pass through onPost before onNext.
            @Override
            public void onNext(JsonResult value) {
                try {
                    if (myObserver.onPost(value)) {
                        myObserver.onNext(value);
                    }
                } catch (Exception e) {
                    JsonResult value2 = new JsonResult();
                    value2.suc = false;
                    value2.code = JsonResult.unknown;
                    if (myObserver.onPost(value2)) {
                        myObserver.onError(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only exceptions that escaped subscribe arrive here, mainly from execute(). They
                // become a failure result with code JsonResult.unknown for onPost, followed by
                // onError.
                JsonResult value = new JsonResult();
                value.suc = false;
                value.code = JsonResult.unknown;
                if (myObserver.onPost(value)) {
                    myObserver.onError(e);
                }
            }

            @Override
            public void onComplete() {
                myObserver.onComplete();
            }
        });
    }
}
