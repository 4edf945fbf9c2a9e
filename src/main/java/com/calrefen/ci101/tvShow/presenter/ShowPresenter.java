/*
 * Turns screen actions into network calls. Each method builds a string parameter map, usually with
 * the stored login token and type "2". It subscribes on the IO scheduler and delivers results on
 * the Android main thread. List loads hand their JsonResult and start value to the base
 * presenter's setSuccess and setError. Comment and like actions check the response code
 * themselves, then report to the view, post an EventMessage on the default EventBus, or send the
 * user to login. The actions that need a user open the login screen instead of calling the server
 * when no token is stored.
 */
package com.calrefen.ci101.tvShow.presenter;

import android.text.TextUtils;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.tvShow.contract.ShowContract;
import com.calrefen.ci101.tvShow.data.ShowRemote;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.widget.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShowPresenter extends BasePresenter implements ShowContract.Presenter {
    /**
     * Typed as ShowContract.View so addComentSuccess and addLikeSuccess can be called directly;
     * the same object is also given to the base constructor.
     */
    private ShowContract.View view;
    public ShowPresenter(ShowContract.View view){
        super(view);
        this.view = view;
    }
    /**
     * Requests a page of 20 posts from ShowRemote starting at start, sending whatever token is
     * stored without checking it.
     */
    @Override
    public void getShow(final String start) {
        Map<String,String> map = new HashMap<>();
        String token = new SharedPreferencesUtil().getToken();
        map.put("token",token);
        map.put("start",start);
        map.put("count","20");
        new ShowRemote().getShow(map)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Observer<JsonResult>() {
                   @Override
                   public void onSubscribe(Disposable d) {

                   }

                   @Override
                   public void onNext(JsonResult value) {
                       // start is passed through unchanged, so the shared success handling sees
                       // the same value the request used; the error path does the same.
                       setSuccess(value,start);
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

    /**
     * Loads 20 comments for content taskId with contype "2". The detail screen sends "0" on
     * refresh and the id of the last loaded comment on load-more.
     */
    @Override
    public void getComment(String taskId, final String start) {
        Map<String,String> map = new HashMap<>();
        map.put("start",start);
        map.put("count","20");
        String token = new SharedPreferencesUtil().getToken();
        map.put("token",token);
        map.put("contype","2");
        map.put("contentId",taskId);
        new ContentRemote().getComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        setSuccess(jsonResult,start);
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

    /**
     * The token is checked first, so a user without one is sent to login and no request is made.
     */
    @Override
    public void addComment(String taskId, String commentInfo, final int position) {
        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)){
            view.openLogin();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("token",token);
            map.put("type","2");
            map.put("contentId",taskId);
            map.put("commentInfo",commentInfo);
            new ContentRemote().addComment(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JsonResult jsonResult) {
                            // Only code "10000" counts as success. It updates this view and posts
                            // TVSHOWADDCOMMENTSUCCESS carrying the caller's position.
                            if (jsonResult.code.equals("10000")){
                                view.addComentSuccess();
                                EventMessage ev = new EventMessage(EventConstant.TVSHOWADDCOMMENTSUCCESS, true, position);
                                EventBus.getDefault().post(ev);
                            }else if (jsonResult.code.equals(JsonResult.noLogin)){
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            }else {
                                view.shortMsg("评论失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any error from the request shows the same failure text as a
                            // non-success code.
                            view.shortMsg("评论失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Unlike addComment and cancelLike, this reads the token through the base class's hasToken and
     * getToken rather than SharedPreferencesUtil.
     */
    @Override
    public void addlike(String s,final int position) {
        if (hasToken()) {
            Map<String, String> map = new HashMap<>();
            map.put("token", getToken());
            map.put("type", "2");
            map.put("sId", s);
            new ContentRemote().addLike(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // onSubscribe runs on the thread that called subscribe, here the click
                            // handler's, so the dialog appears before the request; onNext and
                            // onError both cancel it.
                            LoadingDialog.show(getContext());
                        }

                        @Override
                        public void onNext(JsonResult jsonResult) {
                            LoadingDialog.cancle();
                            // Both "10000" and "10007" are treated as a successful like, so the
                            // view turns to liked and SHOWLIKE is posted with true and the
                            // position in either case.
                            if (jsonResult.code.equals("10000") || jsonResult.code.equals("10007")) {
                                view.addLikeSuccess(true);
                                EventMessage ev = new EventMessage(EventConstant.SHOWLIKE, true, position);
                                EventBus.getDefault().post(ev);
                            }else if (jsonResult.code.equals(JsonResult.noLogin)){
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            }else {
                                view.shortMsg("点赞失败");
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
        }else {
            view.openLogin();
        }
    }

    /**
     * Mirrors addlike but accepts only "10000"; on success the view gets false and SHOWLIKE is
     * posted with false.
     */
    @Override
    public void cancelLike(String s, final int position) {
        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)){
            view.openLogin();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("token",token);
            map.put("type","2");
            map.put("sId",s);
            new ContentRemote().cancelLike(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            LoadingDialog.show(getContext());
                        }

                        @Override
                        public void onNext(JsonResult jsonResult) {
                            LoadingDialog.cancle();
                            if (jsonResult.code.equals("10000")){
                                view.addLikeSuccess(false);
                                EventMessage ev = new EventMessage(EventConstant.SHOWLIKE, false, position);
                                EventBus.getDefault().post(ev);
                            }else if (jsonResult.code.equals(JsonResult.noLogin)){
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            }else {
                                view.shortMsg("取消点赞失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.cancle();
                            view.shortMsg("取消失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Records a view of post s with type "2" and no token. The response and any error are ignored,
     * so nothing on screen changes from this call.
     */
    @Override
    public void addView(String s) {
        Map map=new HashMap();

        map.put("sid",""+s);
        map.put("type","2");
        new ContentRemote().addView(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
