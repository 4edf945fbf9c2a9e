/*
 * Reads, deletes and updates message lists kept locally through MessageLocal and passes the
 * results to the contract's view. The list-wide read and updateMessage call MessageLocal directly
 * on the calling thread. The per-id read and both deletes wrap their MessageLocal call in an
 * Observable subscribed on the io scheduler and observed on the main thread, so the view callback
 * runs on the UI thread. A fresh MessageLocal is created for each call, and the view reference is
 * the only state kept between calls.
 */
package com.calrefen.ci101.users.presenter;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.MessageListItem;
import com.calrefen.ci101.users.contract.MessageContract;
import com.calrefen.ci101.users.data.MessageLocal;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MessagePresenter extends BasePresenter implements MessageContract.Presenter {

    MessageContract.View view;

    public MessagePresenter(MessageContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void getMessage() {
        // Runs synchronously on whatever thread calls it, unlike the id-based read below.
        List<MessageList> list = new MessageLocal().getMessageLists();
        view.setMessage(list);
    }

    @Override
    public void getMessage(final long id) {
        Observable.create(new ObservableOnSubscribe<List<MessageListItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MessageListItem>> e) throws Exception {
                // An exception thrown by getMesListItem inside create is routed to onError, which
                // shows the fetch-failed message instead of crashing.
                e.onNext(new MessageLocal().getMesListItem(id));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MessageListItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MessageListItem> list) {
                        view.setUserMessage(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortMsg("获取失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void delMessage(final long id, final int position) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                new MessageLocal().delUserMessages(id);
                // The emitted "suc" is ignored by onNext; it only signals that delUserMessages
                // returned without throwing.
                e.onNext("suc");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // position is the row index the caller supplied, passed back untouched so
                        // the view removes that row; it is not checked against any list here.
                        view.delMessage(position);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortMsg("删除失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void delAllMessage() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // As with the single delete, the item is emitted only after delAllMessage returns,
                // so the view clears its list only when the local delete did not throw.
                new MessageLocal().delAllMessage();
                e.onNext("suc");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        view.delAllMessage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortMsg("删除失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void updateMessage(MessageList list) {
        // Called directly on the caller's thread with no error handling, so an exception from
        // MessageLocal propagates to the caller.
        new MessageLocal().updateMessage(list);
    }

    @Override
    public void sendMessage(final String msg, MessageList item) {
    }
}
