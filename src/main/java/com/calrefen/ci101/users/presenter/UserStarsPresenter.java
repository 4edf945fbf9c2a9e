/*
 * Backs a list of starred users and their shares: it pages both lists, removes a star, and adds or
 * removes likes on a share. Every method reads the token from SharedPreferencesUtil, builds a map
 * and sends it through AccountRemote or ContentRemote, with the work on an io thread and the
 * callbacks on the main thread. The two list loads pass every response, whatever its code, to
 * setSuccess together with the start offset, and pass errors to setError. The three write actions
 * first check for a token and open the login screen without any request when it is empty, and each
 * treats the noLogin code as an expired session that also opens login.
 */
package com.calrefen.ci101.users.presenter;

import android.text.TextUtils;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.users.contract.UserStarsContract;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.widget.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class UserStarsPresenter extends BasePresenter implements UserStarsContract.Presenter {
    /**
     * Package-private view reference used by all callbacks for results, short messages and the
     * login redirect.
     */
    UserStarsContract.View view;


    public UserStarsPresenter(UserStarsContract.View view) {
        super(view);
        this.view = view;
    }

    /**
     * Requests one page of starred users. start is sent unchanged and count is always "20". No
     * token check is made here, so an empty token is still sent to the server.
     */
    @Override
    public void getStar(String start) {
        //创建一个请求体
        Map<String, String> param = new HashMap<>();
        param.put("token",new SharedPreferencesUtil().getToken());
        param.put("start",start);
        param.put("count","20");
        new AccountRemote().getStar(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        // The code is not checked here; setSuccess receives the raw result plus
                        // the start it answers, so a reply to start "40" arrives together with
                        // "40".
                        setSuccess(jsonResult,start);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error object itself is dropped; only start is passed on.
                        setError(start);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same paging as getStar but against the shares endpoint. Both lists end in the same
     * setSuccess and setError handlers.
     */
    @Override
    public void getStarShare(String start) {
        Map<String, String> param = new HashMap<>();
        param.put("token",new SharedPreferencesUtil().getToken());
        param.put("start",start);
        param.put("count","20");
        new AccountRemote().getStarShare(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        setSuccess(jsonResult,start);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setError(start);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Removes the star on userId. position is captured for the callback and returned to the view
     * only on success, so the row index must still be valid when the reply arrives.
     */
    @Override
    public void cancelStar(String userId ,int position){
        String token = new SharedPreferencesUtil().getToken();
        // A null or empty token goes straight to login and no request is made.
        if (TextUtils.isEmpty(token)){
            view.openLogin();
            return;
        }
        //创建一个请求体
        Map<String, String> param = new HashMap<>();
        param.put("token",token);
        param.put("userId",userId);
        new AccountRemote().cancelStar(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        if (jsonResult.code.equals("10000")){
                            view.cancelStarSuccess(position);
                        }else if (jsonResult.code.equals(JsonResult.noLogin)){
                            view.shortMsg("登录过期,请重新登录");
                            view.openLogin();
                        }else{
                            // A failure code other than noLogin only shows a message; the view's
                            // list is left untouched.
                            view.shortMsg("删除朋友失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortMsg("删除朋友失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void addLike(ListItem item) {
        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)){
            view.openLogin();
            return;
        }
        // A raw Map is used here. sId is item.id turned into a string by concatenation, so an id
        // of 57 is sent as "57".
        Map param = new HashMap<>();
        param.put("token",token);
        param.put("type","1");
        param.put("sId",""+item.id);
        new ContentRemote().addLike(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The dialog is shown at subscription, before the request runs. It is
                        // cancelled first thing in both onNext and onError, so a reply or a
                        // failure closes it before the view is updated.
                        LoadingDialog.show(getContext());
                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        LoadingDialog.cancle();
                        // 10007 is handled the same way as 10000, and the code itself is passed
                        // on, letting the view act on which of the two came back.
                        if (jsonResult.code.equals("10000") || jsonResult.code.equals("10007")){
                            view.addLikeSuccess(jsonResult.code);
                        }else if (jsonResult.code.equals(JsonResult.noLogin)){
                            view.shortMsg("登录过期,请重新登录");
                            view.openLogin();

                        }else {
                            view.shortMsg("点赞失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancle();
                        view.shortMsg("点赞失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void cancelLike(ListItem item) {
        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)){
            view.openLogin();
            return;
        }
        Map param = new HashMap<>();
        param.put("token",token);
        param.put("type","1");
        param.put("sId",""+item.id);
        new ContentRemote().cancelLike(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoadingDialog.show(getContext());
                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        LoadingDialog.cancle();
                        // The code passed to cancelLikeSuccess can only be 10000 in this branch.
                        if (jsonResult.code.equals("10000")){
                            view.cancelLikeSuccess(jsonResult.code);
                        }else if (jsonResult.code.equals(JsonResult.noLogin)){
                            view.shortMsg("登录过期,请重新登录");
                            view.openLogin();
                        }else {
                            view.shortMsg("取消点赞失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancle();
                        view.shortMsg("取消失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
