/*
 * Drives reward payment for RewardContract.View: placing an order, paying it with a password,
 * loading reward details for a share and checking an order's status. rewardOrder subscribes to an
 * Observable with its own scheduling and handles the result in onNext. The other three methods
 * pass a MyObserver to RewardRemote and react in onPost. Each method makes a new RewardRemote and
 * its own parameter map.
 */
package com.calrefen.ci101.home.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.RewardDetail;
import com.calrefen.ci101.home.contract.RewardContract;
import com.calrefen.ci101.home.data.RewardRemote;
import com.calrefen.ci101.widget.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RewardPresenter extends BasePresenter implements RewardContract.Presenter {
    private RewardContract.View view;

    public RewardPresenter(RewardContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void rewardOrder(String shareId, String money, final String type) {
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("shareId", shareId);
        map.put("money", money);
        map.put("type", type);
        RewardRemote remote = new RewardRemote();
        remote.rewardOrder(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver() {
                    @Override
                    public void onNext(JsonResult result) {
                        // On "10000" the result object is passed to the view as a JSON string. Any
                        // other code goes to orderErr unchanged, and a stream error is reported as
                        // code "10001".
                        if (result.code.equals("10000")) {
                            Gson gson = new Gson();
                            view.orderSuc(type, gson.toJson(result.result));
                        } else {
                            view.orderErr(result.code);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.orderErr("10001");
                    }

                    // onPost only returns true, because the result is handled in the overridden
                    // onNext above.
                    @Override
                    public boolean onPost(JsonResult result) {
                        return true;
                    }
                });
    }

    @Override
    public void localPay(String password, String orderNo) {
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("password", password);
        map.put("orderNo", orderNo);
        RewardRemote remote = new RewardRemote();
        remote.localPay(map, new MyObserver() {
            // Closes the password dialog and shows the loading dialog before the request runs.
            // onPost cancels the loader first, so every branch below starts with it gone.
            @Override
            public void onSubscribe(Disposable d) {
                view.closeDialog("paypassword");//关闭输入密码对话框
                LoadingDialog.show(getContext());
            }

            @Override
            public boolean onPost(JsonResult result) {
                LoadingDialog.cancle();
                if (result.suc) {
                    view.shortMsg("支付成功");
                    view.paySucc();
                } else {
                    // A failure with code "10014" only shows its own message and skips payErr,
                    // while any other failure also calls payErr.
                    if (result.code.equals("10014")) {
                        view.shortErrMsg("密码错误");
                    } else {
                        view.shortErrMsg("支付失败");
                        view.payErr();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void init(String shareId) {
        RewardRemote remote = new RewardRemote();
        remote.init("shareId",shareId, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    Gson gson = new Gson();
                    // The re-serialized result is parsed through a TypeToken into a RewardDetail
                    // before reaching initSuc.
                    view.initSuc(gson.fromJson(gson.toJson(result.result), new TypeToken<RewardDetail>() {
                    }.getType()));
                } else {
                    view.initErr();
                }
                return false;
            }
        });
    }

    @Override
    public void getPayStatus(String orderNo) {
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", orderNo);
        RewardRemote remote = new RewardRemote();
        remote.getPayStatus(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                // Only result.suc is checked here, whereas rewardOrder compares the code string.
                if (result.suc) {
                    view.paySucc();
                } else {
                    view.payErr();
                }
                return false;
            }
        });
    }
}
