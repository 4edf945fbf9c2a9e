/*
 * Drives phone binding for users who logged in through QQ or WeChat: it requests SMS codes,
 * submits the binding and then loads the user profile. Each request uses a new AccountRemote, runs
 * on the io scheduler and reports to the View on the Android main thread. Binding is a two-step
 * chain: the bind reply's token is stored with ContextUtil.setToken, then getUser fetches and
 * saves the profile and posts a LOGIN event. The view gets success() only after both steps
 * succeed, and error() if either fails.
 */
package com.calrefen.ci101.account.presenter;

import com.google.gson.Gson;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.bean.QQLoginMsg;
import com.calrefen.ci101.account.contract.BindingPhoneContract;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UserBaseMsg;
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

public class BindingPhonePresenter extends BasePresenter implements BindingPhoneContract.Presenter {
    private BindingPhoneContract.View view;

    public BindingPhonePresenter(BindingPhoneContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void sendSMS(String phone, int type) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);

        // Maps the caller's type to the server's SMS type: 1 sends "5", and every other value,
        // such as 0 or 2, sends "4".
        if (type==1) map.put("type", 5 + "");
        else map.put("type", 4 + "");
        new AccountRemote().sendSMS(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // Three outcomes: 10000 means the code was sent, 10012 goes to hasRd, and
                        // any other code, like a transport error in onError, ends in sendSMSFail.
                        if (result.code.equals("10000")) {
                            view.sendSMSSuccess();
                        } else if (result.code.equals("10012")) {  //手机号已被绑定
                            view.hasRd();
                        }else view.sendSMSFail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.sendSMSFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void bindingPhone(QQLoginMsg msg, String phone, String smsCode, String inviCode) {
        view.showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("name", msg.nickname);
        map.put("smscode", smsCode);
        map.put("head", msg.figureurl);

        map.put("openId", msg.openid);
        map.put("inviCode", inviCode);

        new AccountRemote().qqBindPhone(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // The returned token is stored before getUser runs, and success() is not
                        // called here but only once the profile has loaded.
                        if (result.code.equals("10000")) {
                            ContextUtil.setToken(result.token);
                            getUser();
                        } else {
                            // Any non-10000 code and any transport error end alike: a short
                            // failure message and error().
                            view.shortMsg("绑定失败");
                            view.error();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortMsg("绑定失败");
                        view.error();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void bindingPhone(String code, String phone, String smsCode, String inviCode) {
          view.showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("smscode", smsCode);
        map.put("inviCode",inviCode);
        new AccountRemote().wxBindPhone(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // Same token-then-getUser chain as the QQ variant, so both bind paths
                        // finish in getUser.
                        if (result.code.equals("10000")) {
                            ContextUtil.setToken(result.token);
                            getUser();
                        } else {
                            view.shortMsg("绑定失败");
                            view.error();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortMsg("绑定失败");
                        view.error();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends getToken() as the token; from the bind handlers it runs only after
     * ContextUtil.setToken has stored the reply's token.
     */
    public void getUser() {
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        new AccountRemote().getUserInfo(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        if (result.code.equals("10000")) {
                            Gson gson = new Gson();

                            // Round-trips result.result through JSON so the untyped result object,
                            // whatever type JsonResult holds it as, becomes a UserBaseMsg.
                            ContextUtil.setUser(gson.fromJson(gson.toJson(result.result), UserBaseMsg.class));

                            // The LOGIN event carrying true is posted on the default EventBus
                            // before view.success() is called, so other subscribers learn of the
                            // login too.
                            EventMessage msg = new EventMessage(EventConstant.LOGIN, true);
                            EventBus.getDefault().post(msg);
                            view.success();
                        } else {
                            // A non-10000 profile reply clears the token just stored to "", so no
                            // token stays saved without a user; onError below only calls error()
                            // and keeps the token.
                            ContextUtil.setToken("");
                            view.error();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.error();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }


}
