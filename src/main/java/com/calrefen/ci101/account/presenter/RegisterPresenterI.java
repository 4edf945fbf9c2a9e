/*
 * Registers a new account and then signs it in. sendSMS requests a code with type "1", and
 * register posts phone, pword, name, smscode and inviCode through AccountRemote. On "10000" the
 * returned token is saved and getUser loads the profile, stores it, posts the LOGIN event and
 * reports success. Requests subscribe on the IO scheduler and deliver to the Android main thread.
 */
package com.calrefen.ci101.account.presenter;

import com.google.gson.Gson;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.contract.RegisterContract;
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

public class RegisterPresenterI extends BasePresenter implements RegisterContract.Presenter{

    RegisterContract.View mView;
    /**
     * Created once in the constructor and shared by register and sendSMS; getUser builds its own
     * AccountRemote.
     */
    AccountRemote accountRemote;
    public RegisterPresenterI(RegisterContract.View view){
        super(view);
        this.mView = view;
        accountRemote = new AccountRemote();
    }

    @Override
    public void register(String phone, String pword, String name, String smscode, String inviCode) {
        // The loading dialog covers both the registration request and the getUser call that may
        // follow; inviCode is put into the map exactly as passed.
        mView.showLoadingDialog();
        Map<String,String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pword", pword);
        map.put("name", name);
        map.put("smscode", smscode);
        map.put("inviCode", inviCode);
        accountRemote.register(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // "10000" moves on to getUser only after setToken, "10009" goes to
                        // codeError, and anything else, including transport errors, goes to
                        // error().
                        if (result.code.equals("10000")){
                            ContextUtil.setToken(result.token);
                            getUser();
                        }else if (result.code.equals("10009")){
                            mView.codeError();
                        } else {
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
     * Runs after a successful registration. Failures here call mView.loginError() rather than
     * error(), which keeps a failed profile load distinct from a failed registration. Codes other
     * than "10000" also replace the saved token with an empty string, while transport errors leave
     * it unchanged.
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
                            mView.loginError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.loginError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void sendSMS(String phone) {

        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("type","1");
        accountRemote.sendSMS(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // "10004" calls mView.hasRd() and no failure callback. Other codes and
                        // onError call both sendSMSFail and the fixed failure text, in opposite
                        // order in the two places.
                        if (result.code.equals("10000")){
                            mView.sendSMSSuccess();
                        }else if (result.code.equals("10004")){
                            mView.hasRd();
                        }else {
                            mView.sendSMSFail();
                            mView.shortMsg("验证码发送失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.shortMsg("验证码发送失败");
                        mView.sendSMSFail();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
