/*
 * RxJava observer for JsonResult whose callbacks all do nothing; subclasses supply onPost, which
 * receives the finished result, as in MiMsgManager's voice downloads.
 */
package com.calrefen.ci101.common;

import com.calrefen.ci101.bean.JsonResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class MyObserver implements Observer<JsonResult> {
    public abstract boolean onPost(JsonResult t);
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(JsonResult t) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
    public void onProgress(long progress, long total, boolean done) {

    }
}
