/*
 * Saves edits to the signed-in user's profile and then reloads it. save builds a parameter map,
 * with an optional head image file, and sends it through AccountRemote on an io thread; results
 * come back on the main thread. On the success code save does not finish by itself but calls
 * getUser. getUser fetches the profile, stores it as JSON through ContextUtil, posts a USERINFOR
 * event, and only then reports saveSuccess and closes the loading dialog that save opened. Every
 * failure path reports saveFail and closes the dialog, except an expired login during save, which
 * opens the login screen instead.
 */
package com.calrefen.ci101.users.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.users.contract.UserInforContract;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserInforPresenter extends BasePresenter implements UserInforContract.Presenter{
    /**
     * Typed view reference used by both request callbacks for messages, the loading dialog and the
     * save result.
     */
    private UserInforContract.View view;

    public UserInforPresenter(UserInforContract.View view) {
        super(view );
        this.view = view;
    }

    @Override
    public void save(UserBaseMsg userBaseBasicInfor,String headUrl) {
        //创建一个请求体
        Map<String, Object> param = new HashMap<>();
        // A null or empty headUrl skips the image, so the request is sent with no headfile entry
        // and carries only the text fields and the token.
        if(!TextUtils.isEmpty(headUrl)){
            File head = new File(headUrl);
            // A path to a missing file stops here, before the dialog opens and before any request
            // is made, so nothing needs closing.
            if (!head.exists()){
                view.shortMsg("文件不存在");
                return;
            }
            param.put("headfile",head);
        }
        param.put("name",userBaseBasicInfor.getName());
        param.put("birth",userBaseBasicInfor.birth);
        param.put("sex",userBaseBasicInfor.sex);
        param.put("authenInfo",userBaseBasicInfor.authenInfo);
        param.put("token",getToken());
        // On the success path the dialog opened here stays up until getUser's callback closes it.
        view.showLoadingDialog();
        new AccountRemote().updateUserInfor(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        // Success does not end the save: the dialog stays open while getUser
                        // refreshes the stored profile, and saveSuccess is reported from there.
                        if (jsonResult.code.equals("10000")){
                            getUser();
                        }else if (jsonResult.code.equals(JsonResult.noLogin)){
                            // An expired login closes the dialog and opens the login screen. saveFail
                            // is not called in this branch.
                            view.closeLoadingDialog();
                            view.openLogin();
                        }else {
                            view.saveFail();
                            view.closeLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.saveFail();
                        view.closeLoadingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the current profile with the token and, on code 10000, overwrites the locally stored
     * user with the result re-serialized to JSON. It closes the loading dialog but never opens it,
     * so it expects a caller such as save to have shown it.
     */
    public void getUser(){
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
                        // Unlike save, this has no separate expired-login branch; any code other
                        // than 10000 counts as a failed save.
                        if (jsonResult.code.equals("10000")){
                            //将用户信息写入本地
                            ContextUtil.setUser(new Gson().toJson(jsonResult.result));
                            //发送消息
                            EventMessage message = new EventMessage(EventConstant.USERINFOR,true);
                            // The event is posted before the view is told, so listeners run after
                            // setUser has already stored the updated profile.
                            EventBus.getDefault().post(message);
                            view.saveSuccess();
                            view.closeLoadingDialog();
                        }else {
                            view.saveFail();
                            view.closeLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.saveFail();
                        view.closeLoadingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
