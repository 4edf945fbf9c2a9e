/*
 * Drives sign-in for a login screen in three ways: phone and password, a code sent through
 * WXLogin, and a QQ open id, each sent to AccountRemote as a string map. Requests subscribe on the
 * RxJava IO scheduler and report on the Android main thread, so view callbacks run on the UI
 * thread. A "10000" reply on any path saves the returned token with ContextUtil.setToken and then
 * calls getUser. getUser loads the profile, stores it, posts a LOGIN event and only then reports
 * success. The WX and QQ paths also send the signed-in user's phone when one exists. The QQ path
 * can fall back to fetching the QQ profile so the view can bind a phone.
 */
package com.calrefen.ci101.account.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.bean.QQLoginMsg;
import com.calrefen.ci101.account.contract.LoginContract;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenterI extends BasePresenter implements LoginContract.Presenter {

    /**
     * View that receives the loading, error, bind-phone and success callbacks; the same object is
     * also handed to the BasePresenter constructor.
     */
    LoginContract.View mView ;

    /**
     * Created once in the constructor and used by the phone and WX logins; qqOpenId and getUser
     * build a fresh AccountRemote on each call instead.
     */
    AccountRemote accountRemote;


    public LoginPresenterI(LoginContract.View view){
        super(view);
        this.mView = view;
        accountRemote = new AccountRemote();
    }

    @Override
    public void login(String phone, String pword) {
        // Shown before the request starts, so it spans the whole login-then-getUser chain.
        mView.showLoadingDialog();
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("pword",pword);
        accountRemote.login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // Only "10000" continues the chain, and the token is stored before getUser
                        // runs because getUser builds its request from getToken(); any other code,
                        // and any transport failure in onError, ends at the generic mView.error().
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

    @Override
    public void login(String code) {
        mView.showLoadingDialog();
        Map<String,String> map = new HashMap<>();
        map.put("code",code);
        UserBaseMsg userBase = ContextUtil.getSignedInUser();
        // The phone is added only when a signed-in user exists and has a non-empty phone;
        // otherwise the map carries the code alone.
        if (userBase != null && !TextUtils.isEmpty(userBase.phone)){
            map.put("phone", userBase.phone);
        }
        accountRemote.WXLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // Four outcomes: "10000" saves the token and loads the user, "10011" asks
                        // the view to bind a phone, "10029" or "10012" show the server's own msg
                        // text, and every other code shows the generic error.
                        if (result.code.equals("10000")){
                            ContextUtil.setToken(result.token);
                            getUser();
                        }else if (result.code.equals("10011")){
                            mView.bindPhone();
                        }else if (result.code.equals("10029") || result.code.equals("10012")){
                            mView.error(result.msg);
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

    @Override
    public void qqOpenId(final QQLoginMsg qqLoginMsg) {

        Map<String,String> map = new HashMap<>();
        // A null or empty openid ends here with qqLoginError, and no request is sent.
        if (TextUtils.isEmpty(qqLoginMsg.openid)){
            mView.qqLoginError();
        }else {

            map.put("openId",qqLoginMsg.openid);
            UserBaseMsg userBase = ContextUtil.getSignedInUser();
            if (userBase != null && !TextUtils.isEmpty(userBase.phone)){
                map.put("phone",userBase.phone);
            }
            new AccountRemote().checkQQopenId(map, new MyObserver(){

                @Override
                public boolean onPost(JsonResult result) {
                    // Mirrors the WX branches, except that "10011" fetches the QQ profile through
                    // getQQUserMsg before asking for a phone, and unknown codes report
                    // qqLoginError instead of the generic error.
                    if (result.code.equals("10000")){
                        ContextUtil.setToken(result.token);
                        getUser();
                    }else if (result.code.equals("10011")){
                        getQQUserMsg(qqLoginMsg);
                    }else if (result.code.equals("10029") || result.code.equals("10012")){
                        mView.error(result.msg);
                    }else {
                        mView.qqLoginError();
                    }
                    return false;
                }
            });
        }


    }

    /**
     * Copies the QQ nickname, avatar and gender onto the given QQLoginMsg. It then asks the view
     * to bind a phone if a nickname is present, and reports qqLoginError otherwise. The open id
     * and access token are set on the Tencent instance first, because UserInfo is built from its
     * getQQToken(). Every listener outcome emits the same message object, so the final choice
     * rests only on the nickname field.
     */
    private void getQQUserMsg(final QQLoginMsg qqLoginMsg) {
        Observable.create(new ObservableOnSubscribe<QQLoginMsg>() {
            @Override
            public void subscribe(final ObservableEmitter<QQLoginMsg> emitter) throws Exception {
                ContextUtil.getTencent().setOpenId(qqLoginMsg.openid);
                ContextUtil.getTencent().setAccessToken(qqLoginMsg.access_token,qqLoginMsg.expires_in);
                UserInfo info = new UserInfo(ContextUtil.getInstance(),
                        ContextUtil.getTencent().getQQToken());
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        // The other fields are read only when nickname is non-empty. If
                        // figureurl_qq_2 or gender is missing, getString throws after nickname is
                        // already set. The catch then still emits a message that passes the
                        // nickname check, with those fields unfilled.
                        JSONObject object = (JSONObject) o;
                        try {
                            String  nickname = object.getString("nickname");
                            if (!TextUtils.isEmpty(nickname)){
                                qqLoginMsg.nickname = nickname;
                                qqLoginMsg.figureurl = object.getString("figureurl_qq_2");
                                qqLoginMsg.gender = object.getString("gender");
                            }
                            emitter.onNext(qqLoginMsg);
                        } catch (JSONException e) {
                            emitter.onNext(qqLoginMsg);
                            e.printStackTrace();
                        }
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(UiError uiError) {
                        // Errors and cancels emit the message unchanged, so the outcome depends on
                        // whatever nickname it already held on entry.
                        emitter.onNext(qqLoginMsg);
                    }

                    @Override
                    public void onCancel() {
                        emitter.onNext(qqLoginMsg);
                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<QQLoginMsg>() {
                    @Override
                    public void onNext(QQLoginMsg qqLoginMsg) {
                        // Only nickname decides the route; figureurl and gender may still be unset
                        // here.
                        if (!TextUtils.isEmpty(qqLoginMsg.nickname)){
                            mView.qqBindPhone(qqLoginMsg);
                        }else {
                            mView.qqLoginError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.qqLoginError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Second step of every login path: it requests the user info using getToken(). On "10000",
     * result.result is serialized by Gson into ContextUtil.setUser, and the LOGIN event is posted
     * before mView.success() is called. "10029" shows the server msg and leaves the token in
     * place. Any other code replaces the saved token with an empty string before showing the
     * generic error. A transport failure in onError leaves the token untouched.
     */
    @Override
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
                        } else if (result.code.equals("10029")){
                            mView.error(result.msg);
                        } else {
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
