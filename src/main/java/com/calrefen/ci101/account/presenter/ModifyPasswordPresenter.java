/*
 * Runs the password-reset flow for a view. sendSMS requests a code for a phone with a type chosen
 * by the caller, and updatePword submits the phone, code and new password. Each reply code maps to
 * a single view outcome, and neither method touches the stored token or user. No loading dialog is
 * shown by either call.
 */
package com.calrefen.ci101.account.presenter;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.contract.ModifyPasswordContract;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordPresenter extends BasePresenter implements ModifyPasswordContract.Presenter {

    /**
     * View receiving every result; set once in the constructor and also handed to BasePresenter.
     */
    private ModifyPasswordContract.View view;

    public ModifyPasswordPresenter(ModifyPasswordContract.View view){
        super(view);
        this.view = view;
    }

    @Override
    public void sendSMS(String phone, String type) {

        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("type",type);

        new AccountRemote().sendSMS(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // "10010" calls view.unregister() and "10029" shows the server's msg. Only
                        // the final else and onError call sendSMSFail together with the fixed
                        // failure text, in opposite order in the two places.
                        if (result.code.equals("10000")) {
                            view.sendSMSSuccess();
                        } else if (result.code.equals("10010")) {
                            view.unregister();
                        } else if (result.code.equals("10029")) {
                            view.error(result.msg);
                        } else {
                            view.sendSMSFail();
                            view.shortMsg("验证码发送失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortMsg("验证码发送失败");
                        view.sendSMSFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void updatePword(String phone, String code, String password) {

        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("code",code);
        map.put("password",password);

        new AccountRemote().updatePword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // Four outcomes: "10000" calls view.success(), "10021" view.empty(),
                        // "10009" view.codeError(), and every other code or transport failure
                        // view.error().
                        if (result.code.equals("10000")) {
                            view.success();
                        } else if (result.code.equals("10021")){
                            view.empty();
                        } else if (result.code.equals("10009")){
                            view.codeError();
                        } else {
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
