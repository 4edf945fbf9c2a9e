/*
 * Turns a server JsonResult into calls on its BaseView and keeps the RxJava subscriptions it
 * registers in one CompositeDisposable. setSuccess forwards code 10000 or the empty-result code as
 * Gson JSON, clears the token on the not-logged-in code, and sends any other code to setError,
 * which hands the view null. An id of "0" routes to setRefresh, any other id to setMore.
 */
package com.calrefen.ci101;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter implements IBasePresenter {
    /**
     * register adds here; unSubscribe() disposes all of them and leaves the composite usable for
     * later adds.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    private BaseView mView;

    public BasePresenter(BaseView view) {
        mView = view;
    }


    @Override
    public void setError(String id) {
        // id must be non-null; "0" is the first page, anything else a load-more page.
        if (id.equals("0")) {
            mView.setRefresh(null);
        } else {
            mView.setMore(null);
        }
    }

    @Override
    public void unSubscribe() {
        compositeDisposable.clear();
    }

    /**
     * remove takes the disposable out of the composite and disposes it.
     */
    public void unSubscribe(Disposable disposable) {
        compositeDisposable.remove(disposable);
    }

    @Override
    public void register(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    public void setSuccess(JsonResult jsonResult, String id) {

        // Example: code 10000 with id "0" sends the result JSON to setRefresh; the not-logged-in
        // code only clears the token, and the view gets no callback.
        if (!jsonResult.code.equals("10000") && !jsonResult.code.equals(JsonResult.nullResult)) {

            if (jsonResult.code.equals(JsonResult.noLogin)) {

                ContextUtil.setToken("");
            } else {
                setError(id);
            }


        } else {
            String json = new Gson().toJson(jsonResult.result);
            if (id.equals("0")) {
                mView.setRefresh(json);
            } else {
                mView.setMore(json);
            }
        }
    }


    @Override
    public boolean hasToken() {

        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();

        if (TextUtils.isEmpty(sharedPreferencesUtil.getToken())) {

            return false;
        }
        return true;
    }

    public void clearToken() {
        ContextUtil.setToken("");
    }


    @Override
    public String getToken() {
        return ContextUtil.getToken();
    }

    @Override
    public Activity getContext() {
        return mView.getContext();
    }
}
