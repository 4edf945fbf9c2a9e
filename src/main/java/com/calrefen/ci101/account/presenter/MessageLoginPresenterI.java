/*
 * Handles login by SMS code. sendIdentifyingCode asks AccountRemote to send a code with type "2",
 * and codeLoging submits the phone and code through smsLogin. A "10000" reply from codeLoging
 * saves the token and calls getUser, which loads the profile, stores it, posts a LOGIN event on
 * EventBus and reports success. Requests run on the RxJava IO scheduler and results are delivered
 * on the Android main thread, where the view is called.
 */
package com.calrefen.ci101.account.presenter;

import com.google.gson.Gson;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.contract.MessageLoginContract;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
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

public class MessageLoginPresenterI extends BasePresenter implements MessageLoginContract.Presenter {

    /**
     * View for SMS messages, the loading dialog and login results; it is also passed to
     * BasePresenter.
     */
    MessageLoginContract.View mView;
    public MessageLoginPresenterI(MessageLoginContract.View view){
        super(view);
        this.mView = view;
    }

            @Override
            public void sendIdentifyingCode(String phone) {

        // The type is fixed at "2" here, while RegisterPresenterI sends "1" and the other SMS
        // presenters take the type from their caller.
        Map<String,String> map = new HashMap<>();
                map.put("phone",phone);
                map.put("type","2");

                new AccountRemote().sendSMS(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JsonResult>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JsonResult result) {
                                // Only "10000" counts as sent. Any other code, and any transport
                                // error, shows the same fixed failure text through shortMsg, with
                                // no separate fail callback.
                                if (result.code.equals("10000")) {
                                    mView.sendSMSSuccess();
                                } else {
                                    mView.shortMsg("验证码发送失败");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                mView.shortMsg("验证码发送失败");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

    }

    @Override
    public void codeLoging(String phone, String smscode) {
        // Shown before the request, so it also covers the getUser call that follows a success.
        mView.showLoadingDialog();
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("smscode",smscode);

        new AccountRemote().smsLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {

                        // The token must be stored before getUser, whose request map is built from
                        // getToken(); any other code ends the flow with mView.error().
                        if (result.code.equals("10000")){
                            ContextUtil.setToken(result.token);
                            getUser();
                        }else {
                            mView.error();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.error();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * On "10000" the user JSON is saved and the LOGIN event posted before mView.success(). There
     * is no "10029" branch here: every other code replaces the saved token with an empty string
     * and calls mView.error(), while a transport error leaves the token as it was.
     */
    public void getUser() {

        Map<String,String> map = new HashMap<>();
        map.put("token",getToken());

        new AccountRemote().getUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {

                        if (result.code.equals("10000")){
                            ContextUtil.setUser(new Gson().toJson(result.result));
                            EventMessage eventMessage = new EventMessage(EventConstant.LOGIN,true);
                            EventBus.getDefault().post(eventMessage);
                            mView.success();
                        }else {
                            ContextUtil.setToken("");
                            mView.error();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.error();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
