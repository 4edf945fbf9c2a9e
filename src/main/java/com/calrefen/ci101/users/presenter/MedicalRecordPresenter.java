/*
 * Sends a user's text with optional local image paths to one of two remote endpoints, deletes an
 * entry, and loads pages of entries, reporting each outcome to the contract's view. Every request
 * builds a parameter map that includes the token, runs the remote call on the io scheduler and
 * delivers the result on the Android main thread, so the view is only touched from the UI thread.
 * The add and delete paths show the view's loading dialog first and close it in both onNext and
 * onError. The paging paths hand the response and the start value to setSuccess or setError from
 * the base presenter, except that the not-logged-in code opens login instead.
 */
package com.calrefen.ci101.users.presenter;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.users.contract.MedicalRecordContract;
import com.calrefen.ci101.users.data.MedicalRecordRemote;
import com.calrefen.ci101.users.data.PhotoRemote;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MedicalRecordPresenter extends BasePresenter implements MedicalRecordContract.Presenter {

    /**
     * Typed as the contract's view so the callbacks can reach methods such as onSuccessed and
     * openLogin; it is the same object handed to super.
     */
    MedicalRecordContract.View mView;

    public MedicalRecordPresenter(MedicalRecordContract.View view) {
        super(view);
        this.mView = view;
    }

    @Override
    public void add(String content, ArrayList<String> list) {

        // Values are Object rather than String because the "file" entry holds a File array next to
        // the string entries.
        Map<String, Object> map = new HashMap<>();

        // A null or empty list puts no "file" key at all, so the request carries only token and
        // content; two paths such as "a.jpg" and "b.jpg" give a File array of length 2 in list
        // order.
        if (list != null && list.size() > 0) {
            File[] files = new File[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Wrapping a path in File does not check that it exists; the remote layer receives
                // whatever paths the caller passed.
                files[i] = new File(list.get(i));
            }
            map.put("file", files);
        }

        // Shown before the request is built and sent; onNext and onError both close it, so every
        // outcome dismisses the dialog.
        mView.showLoadingDialog();

        map.put("token", getToken());
        map.put("content", content);

        new MedicalRecordRemote().add(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        mView.closeLoadingDialog();
                        // Codes are compared as strings: "10000" shows the success message and
                        // calls onSuccessed, the noLogin constant redirects to login, and any
                        // other code is reported as a failed add.
                        if (result.code.equals("10000")) {
                            mView.shortMsg("添加成功");
                            mView.onSuccessed();
                        } else if (result.code.equals(JsonResult.noLogin)) {
                            mView.shortMsg("登录过期,请重新登录");
                            mView.openLogin();
                        } else {
                            mView.shortMsg("添加失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure ends here instead of onNext, so the dialog
                        // must be closed on this path as well or it would stay on screen.
                        mView.closeLoadingDialog();
                        mView.shortMsg("添加失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same map keys, dialog handling and result branches as add, but the request goes through
     * PhotoRemote instead of MedicalRecordRemote.
     */
    @Override
    public void add2(String content, ArrayList<String> list) {

        Map<String, Object> map = new HashMap<>();

        if (list != null && list.size() > 0) {
            File[] files = new File[list.size()];
            for (int i = 0; i < list.size(); i++) {
                files[i] = new File(list.get(i));
            }
            map.put("file", files);
        }

        mView.showLoadingDialog();

        map.put("token", getToken());
        map.put("content", content);

        new PhotoRemote().add(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        mView.closeLoadingDialog();
                        if (result.code.equals("10000")) {
                            mView.shortMsg("添加成功");
                            mView.onSuccessed();
                        } else if (result.code.equals(JsonResult.noLogin)) {
                            mView.shortMsg("登录过期,请重新登录");
                            mView.openLogin();
                        } else {
                            mView.shortMsg("添加失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.closeLoadingDialog();
                        mView.shortMsg("添加失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void del(String id) {
        // Only string values are sent here, so the map is typed String to String unlike the upload
        // map.
        Map<String, String> map = new HashMap<>();
        mView.showLoadingDialog();

        map.put("token", getToken());
        map.put("id", id);
        
        // onSuccessed is the same view callback used after a successful add, so the view receives
        // one signal for both kinds of change.
        new MedicalRecordRemote().del(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        mView.closeLoadingDialog();
                        if(jsonResult.code.equals("10000")){
                            mView.shortMsg("删除成功");
                            // The delete success branch mirrors add: success message, then
                            // onSuccessed; other codes and errors show the delete-failed message.
                            mView.onSuccessed();
                        }else if(jsonResult.code.equals(JsonResult.noLogin)){
                            mView.shortMsg("登录过期,请重新登录");
                            mView.openLogin();
                        }else {
                            mView.shortMsg("删除失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.closeLoadingDialog();
                        mView.shortMsg("删除失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void get(String start, String count) {
        // No loading dialog is shown for paging; the token is read through a new
        // SharedPreferencesUtil instead of the base getToken().
        Map<String, String> map = new HashMap<>();

        map.put("start", start);
        map.put("count", count);
        map.put("token", new SharedPreferencesUtil().getToken());

        new MedicalRecordRemote().get(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // Checked before setSuccess and followed by return, so a not-logged-in
                        // response never reaches setSuccess.
                        if(result.code.equals(JsonResult.noLogin)){
                            mView.shortMsg("请重新登录");
                            mView.openLogin();
                            return;
                        }
                        // start is passed back unchanged, letting the base presenter handle the
                        // page that matches this request.
                        setSuccess(result, start);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure is reported with the same start value that was requested.
                        setError(start);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same paging flow as get, reading from PhotoRemote instead of MedicalRecordRemote.
     */
    @Override
    public void get2(String start, String count) {
        Map<String, String> map = new HashMap<>();

        map.put("start", start);
        map.put("count", count);
        map.put("token", new SharedPreferencesUtil().getToken());

        new PhotoRemote().get(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        if(result.code.equals(JsonResult.noLogin)){
                            mView.shortMsg("请重新登录");
                            mView.openLogin();
                            return;
                        }
                        // Like get, this runs only when the code is not the not-logged-in value.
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
