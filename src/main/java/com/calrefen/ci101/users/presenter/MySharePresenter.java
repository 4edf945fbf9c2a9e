/*
 * Loads pages of the current user's shares, deletes a share, and likes or unlikes an item through
 * ContentRemote, reporting each outcome to the contract's view. Every method first checks for an
 * empty token and opens login instead of sending anything. Requests run on the io scheduler and
 * deliver results on the main thread. Paging and deletion use the view's own loading dialog, while
 * liking and unliking use the static LoadingDialog, shown in onSubscribe and cancelled in onNext
 * or onError.
 */
package com.calrefen.ci101.users.presenter;

import android.text.TextUtils;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.users.contract.MyShareContract;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.widget.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class MySharePresenter extends BasePresenter implements MyShareContract.Presenter {

    private MyShareContract.View view;

    public MySharePresenter(MyShareContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void getMyShare(String type, String order, final String start) {

        // TextUtils.isEmpty is true for both null and "", so either case returns before the dialog
        // is shown or a request is made.
        if (TextUtils.isEmpty(getToken())) {
            view.openLogin();
            return;
        }

        view.showLoadingDialog();

        // Capacity 8 with the default 0.75 load factor holds up to 6 entries before resizing,
        // enough for the five put below.
        Map<String, String> map = new HashMap<>(8);

        map.put("start", start);
        // Page size is fixed at "20"; callers choose only type, order and start.
        map.put("count", "20");
        map.put("ordermode", order);
        map.put("type", type);
        map.put("token", getToken());

        new ContentRemote().getMyShare(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // The result code is not inspected here, so every response, including a
                        // not-logged-in one, goes to setSuccess with the requested start.
                        view.closeLoadingDialog();
                        setSuccess(result, start);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.closeLoadingDialog();
                        setError(start);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void delMyShare(String id, final int position) {

        if (TextUtils.isEmpty(getToken())) {
            view.openLogin();
            return;
        }

        view.showLoadingDialog();

        Map<String, String> map = new HashMap<>(8);

        map.put("id", id);
        map.put("token", getToken());

        new ContentRemote().delShare(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        view.closeLoadingDialog();
                        if (result.code.equals("10000")) {
                            // The view gets true only for "10000"; other codes and any error give
                            // false, while the not-logged-in code opens login without calling
                            // delShare.
                            view.delShare(position, true);
                        } else if (result.code.equals(JsonResult.noLogin)) {
                            view.openLogin();
                        } else {
                            view.delShare(position, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.closeLoadingDialog();
                        view.delShare(position, false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void addLike(ListItem item) {
        // Reads the token through SharedPreferencesUtil rather than the base getToken() used by
        // the two methods above.
        String token = new SharedPreferencesUtil().getToken();

        if (TextUtils.isEmpty(token)) {
            view.openLogin();
        } else {

            // sId is turned into a string by concatenation, so an item id of 42 is sent as "42";
            // type is always "1".
            Map map = new HashMap();
            map.put("token", token);
            map.put("type", "1");
            map.put("sId", "" + item.id);

            new ContentRemote().addLike(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // onSubscribe is called on the subscribing thread before the request
                            // starts, so the dialog appears immediately and is cancelled in both
                            // onNext and onError.
                            LoadingDialog.show(getContext());
                        }

                        @Override
                        public void onNext(JsonResult result) {
                            LoadingDialog.cancle();
                            // Both "10000" and "10007" count as success and the code is handed to
                            // the view so it can tell the two apart.
                            if (result.code.equals("10000") || result.code.equals("10007")) {
                                view.addLikeSuccess(result.code);
                            } else {
                                if (result.code.equals(JsonResult.noLogin)) {
                                    view.shortMsg("登录过期,请重新登录");
                                    view.openLogin();
                                } else {
                                    view.shortMsg("点赞失败");
                                }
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
    }

    @Override
    public void cancelLike(ListItem item) {

        String token = new SharedPreferencesUtil().getToken();

        if (TextUtils.isEmpty(token)) {
            view.openLogin();
        } else {

            Map map = new HashMap();
            map.put("token", token);
            map.put("type", "1");
            map.put("sId", "" + item.id);

            new ContentRemote().cancelLike(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            LoadingDialog.show(getContext());
                        }

                        @Override
                        public void onNext(JsonResult result) {
                            LoadingDialog.cancle();
                            // Unlike addLike, only "10000" is treated as success when cancelling.
                            if (result.code.equals("10000")) {
                                view.cancelLikeSuccess(result.code);
                            } else if (result.code.equals(JsonResult.noLogin)) {
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            } else {
                                view.shortMsg("取消点赞失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.cancle();
                            // The error message here differs from the failure message shown for an
                            // unsuccessful response code just above.
                            view.shortMsg("取消失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


}
