/*
 * Supplies the user page with data from three sources: the remote profile, a local unread-message
 * count and a remote ad block. getUser and getAds run their requests on an io thread and handle
 * results on the main thread, while getUnread reads synchronously. getUser reports nothing to the
 * view: on success it stores the profile through ContextUtil and posts a LOGIN event for other
 * listeners, and network errors are dropped.
 */
package com.calrefen.ci101.users.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.bean.home.ContentAds;
import com.calrefen.ci101.users.contract.UserContract;
import com.calrefen.ci101.users.data.MessageLocal;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserPresenter extends BasePresenter implements UserContract.Presenter{
    private UserContract.View view;

    public UserPresenter(UserContract.View view) {
        super(view);
        this.view = view;
    }

    /**
     * Refreshes the stored profile using the saved token. A network error leaves both the token
     * and the profile as they were, because onError does nothing.
     */
    @Override
    public void getUser() {
        //创建一个请求体
        Map<String, String> param = new HashMap<>();
        param.put("token",getToken());
        new AccountRemote().getUserInfo(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        // Any code other than 10000 clears the stored token, so a rejected
                        // refresh leaves the app logged out locally. LOGIN is posted only on
                        // success, after the profile is written.
                        if (jsonResult.code.equals("10000")){
                            //将用户信息写入本地
                            ContextUtil.setUser(new Gson().toJson(jsonResult.result));
                            //发送消息
                            EventMessage message = new EventMessage(EventConstant.LOGIN,true);
                            EventBus.getDefault().post(message);
                        }else {
                            ContextUtil.setToken("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getUnread(){
        // The count is returned directly on the calling thread, so the view is updated at once
        // without any scheduler.
        int unread = new MessageLocal().getUnread();
        view.setUnread(unread);

    }

    /**
     * Loads the ad block; unlike getUser, no token or other parameter is sent.
     */
    @Override
    public void getAds() {
        new AccountRemote().getAds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        Gson gson = new Gson();
                        if (jsonResult.code.equals("10000")){
                            // The untyped result is turned into a ContentAds by a JSON round trip:
                            // Gson writes it out and reads it back as the typed bean.
                            ContentAds contentAds = gson.fromJson(gson.toJson(jsonResult.result),ContentAds.class);
                            view.setAds(contentAds);
                        }else {
                            // Any other code passes null, so setAds must accept a missing ad
                            // block.
                            view.setAds(null);
                        }
                    }

                    // A network error only logs; setAds is not called, so the view keeps whatever
                    // ads it already shows.
                    @Override
                    public void onError(Throwable e) {
                        Log.d("12","123123");

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
