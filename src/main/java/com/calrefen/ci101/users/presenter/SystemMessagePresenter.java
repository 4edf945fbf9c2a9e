/*
 * Loads pages of user messages and system messages from MessageRemote and hands each response or
 * failure, together with the requested start, to setSuccess or setError from the base presenter.
 * Both methods read the token through SharedPreferencesUtil, run the request on the io scheduler
 * and deliver on the main thread; neither shows a loading dialog nor inspects the response code.
 */
package com.calrefen.ci101.users.presenter;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.users.contract.SystemMessageContract;
import com.calrefen.ci101.users.data.MessageRemote;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SystemMessagePresenter extends BasePresenter implements SystemMessageContract.Presenter{

    private SystemMessageContract.View view;

    public SystemMessagePresenter(SystemMessageContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void getUser(final String start, int type) {
        // A raw map collects the parameters; start is captured as final so the callbacks can pass
        // it back.
        Map map = new HashMap();
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("start", start);
        // A type of 0 sends no type key at all, while any other value is sent as its decimal
        // string, so 3 becomes "3"; no count is sent here.
        if (type != 0) {
            map.put("type", "" + type);
        }


        new MessageRemote().getUserMessage(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        // Every response, whatever its code, goes to setSuccess with the start
                        // that was requested.
                        setSuccess(jsonResult, start);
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

    @Override
    public void getSystem(final String start) {

        Map<String, String> map = new HashMap<>();

        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("start", start);
        // System messages use a fixed page size of "20", unlike getUser, which sends no count.
        map.put("count", "20");

        new MessageRemote().getSystemMessage(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // Responses are passed on without a code check, and failures go to
                        // setError with the same start.
                        setSuccess(result, start);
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
}
