/*
 * Presenter contract: turns a JsonResult or an error into view callbacks keyed by a page id,
 * tracks Rx subscriptions, and exposes the stored token.
 */
package com.calrefen.ci101;

import android.content.Context;

import com.calrefen.ci101.bean.JsonResult;

import io.reactivex.disposables.Disposable;

public interface IBasePresenter {

    void setError(String id);

    void setSuccess(JsonResult result, String page);

    void unSubscribe();

    void register(Disposable disposable);

    String getToken();

    boolean hasToken();

    Context getContext();
}
