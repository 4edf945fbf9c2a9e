/*
 * Loads another user's data for OthersUserContract.View: a page of that user's shares through
 * ContentRemote and their profile through AccountRemote. Both requests carry the token from
 * BasePresenter.getToken, run on the io scheduler and are observed on the Android main thread.
 * Share results go to the inherited setSuccess and setError helpers along with the start value.
 * The profile is converted into a UserBaseMsg and passed straight to the view.
 */
package com.calrefen.ci101.home.presenter;

import com.google.gson.Gson;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.home.contract.OthersUserContract;
import com.calrefen.ci101.home.data.ContentRemote;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class OthersUserPresenter extends BasePresenter implements OthersUserContract.Presenter {
    private OthersUserContract.View view;

    public OthersUserPresenter(OthersUserContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void getUserShares(final String start, String userId) {
        // The page size is fixed at "20". start is final so the anonymous observer can hand it to
        // setSuccess and setError together with the outcome.
        Map<String, String> map = new HashMap<>(8);
        map.put("start", start);
        map.put("userid", userId);
        map.put("count", "20");
        map.put("token", getToken());
        ContentRemote remote = new ContentRemote();
        remote.getUserShare(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        setSuccess(result, start);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any stream error is reported through setError with the same start value
                        // that was requested.
                        setError(start);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getUserInfor(String userId) {
        Map<String, String> map = new HashMap<>(8);
        map.put("userId", userId);
        map.put("token", getToken());
        AccountRemote remote = new AccountRemote();
        remote.getUserById(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        if (result.code.equals("10000")) {
                            Gson gson = new Gson();
                            // Serializing result.result back to JSON and parsing it as UserBaseMsg
                            // turns whatever object JsonResult holds into the typed bean.
                            UserBaseMsg userBaseMsg = gson.fromJson(gson.toJson(result.result), UserBaseMsg.class);
                            view.getUserSuccess(userBaseMsg);
                        } else {
                            view.getUserFail();
                        }
                    }

                    // A stream error and any code other than "10000" both end in getUserFail.
                    @Override
                    public void onError(Throwable e) {
                        view.getUserFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
