/*
 * Requests an SMS code through AccountRemote for a phone and a type chosen by the caller, then
 * reports the outcome to a SendSMSContract view on the Android main thread. Unlike the other
 * presenters it does not extend BasePresenter, so it holds only the view.
 */
package com.calrefen.ci101.account.presenter;

import com.calrefen.ci101.account.contract.SendSMSContract;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SendSMSPresenter implements SendSMSContract.Presenter {

    private SendSMSContract.View view;

    public SendSMSPresenter(SendSMSContract.View view) {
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

                        // Only "10000" calls sendSMSSuccess. Every other code and any transport
                        // error shows the fixed failure text through shortErrMsg and then calls
                        // sendSMSFail.
                        if (result.code.equals("10000")){
                            view.sendSMSSuccess();
                        }else {
                            view.shortErrMsg("验证码发送失败");
                            view.sendSMSFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortErrMsg("验证码发送失败");
                        view.sendSMSFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
