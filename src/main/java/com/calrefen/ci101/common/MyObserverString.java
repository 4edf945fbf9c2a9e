package com.calrefen.ci101.common;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Callback for requests answered with raw JSON text: onPost gets the text ("" on failure) and
 * decides whether onNext/onError follow. The Observer methods do nothing unless overridden.
 */
public abstract class MyObserverString implements Observer<String> {
    public abstract boolean onPost(String s);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(String s) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
