/*
 * Sends like and unlike requests for a comment through ContentRemote and reports the outcome to a
 * callback interface supplied with each call. Both methods build the same map of token, the given
 * sId and type "3". They run the request on the io scheduler and deliver it on the Android main
 * thread, so the callbacks can touch the UI. A code of "10000" counts as success, and the
 * JsonResult.noLogin code makes the view open login. Any other code, or an error from the stream,
 * reports failure. The class has no fields, so one instance can serve any number of views.
 */
package com.calrefen.ci101.home.presenter;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ContentDetailPresenter {
    public void commentLike(String sId, AddComLike view) {
        Map<String, String> map = new HashMap<>();
        // The token is read from SharedPreferencesUtil when the call is made rather than passed in
        // by the caller.
        SharedPreferencesUtil spu = new SharedPreferencesUtil();
        map.put("token", spu.getToken());
        map.put("sId", sId);
        map.put("type", "3");
        ContentRemote remote = new ContentRemote();
        remote.commentLike(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        if (result.code.equals("10000")) {
                            view.comAddLikeSucc();
                        } else if (result.code.equals(JsonResult.noLogin)) {
                            view.openLogin();
                        } else {
                            view.comAddLikeFail();
                        }
                    }

                    // A stream error and a non-success code both end in comAddLikeFail, so the
                    // view cannot tell a network failure from a rejected request.
                    @Override
                    public void onError(Throwable e) {
                        view.comAddLikeFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void commentCalLike(String sId, CalComLike view) {
        Map<String, String> map = new HashMap<>();
        SharedPreferencesUtil spu = new SharedPreferencesUtil();
        map.put("token", spu.getToken());
        map.put("sId", sId);
        map.put("type", "3");
        ContentRemote remote = new ContentRemote();
        remote.commentCalLike(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        if (result.code.equals("10000")) {
                            view.comCalLikeSucc();
                        } else if (result.code.equals(JsonResult.noLogin)) {
                            view.openLogin();
                        } else {
                            view.comCalLikeFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same handling as the like path: errors and unmatched codes both call
                        // comCalLikeFail.
                        view.comCalLikeFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Callbacks for the like request. openLogin has the same signature as in CalComLike, so one
     * class can implement both interfaces with a single method.
     */
    public interface AddComLike {
        void comAddLikeSucc();

        void comAddLikeFail();

        void openLogin();
    }

    public interface CalComLike {
        void comCalLikeSucc();

        void comCalLikeFail();

        void openLogin();
    }
}
