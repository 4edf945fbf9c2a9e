/*
 * Presenter for the current ranking lists and for following or unfollowing a ranked user. getList
 * chooses the people endpoint (rankType 1) or the works endpoint, converts the result into Rank
 * objects on the io thread, and reports through setSuccess/setError with tag "0". addStar and
 * cancelStar read the token from SharedPreferencesUtil and open the login screen if it is empty.
 * Otherwise they call AccountRemote and, on success, both notify the view and post an
 * EventMessage(STAR, true/false, userid) on the default EventBus.
 */
package com.calrefen.ci101.rank.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.rank.bean.Rank;
import com.calrefen.ci101.rank.bean.RankPeo;
import com.calrefen.ci101.rank.contract.RankListContract;
import com.calrefen.ci101.rank.data.RankRemote;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RankListPresenter extends BasePresenter implements RankListContract.Presenter {
    private RankListContract.View view;
    public RankListPresenter(RankListContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void getList(int rankType, int type, String labelId) {
        view.showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        // Label "0" means no filter, so the key is left out. For example, getList(1, 2, "0") sends
        // only token and type "2". A null labelId throws here before the loading dialog can be
        // cleared by a response.
        if(!labelId.equals("0")){
            map.put("labelid", labelId);
        }
        map.put("token", getToken());
        // Concatenation turns the int into its decimal string, e.g. 3 becomes "3".
        map.put("type", type+"");
        Observable<JsonResult> listObserable;
        if (rankType == 1) {
            listObserable = new RankRemote().getRinkPeo(map);
        } else {
            listObserable = new RankRemote().getRinkPro(map);
        }
        listObserable.map(new Function<JsonResult, JsonResult>() {
            @Override
            public JsonResult apply(JsonResult jsonResult) throws Exception {
                // Stricter than the history presenter: only code "10000" with a non-null result is
                // converted. Other responses reach setSuccess with their raw result.
                if (jsonResult.code.equals("10000")&&jsonResult.result!=null) {
                    Gson gson = new Gson();
                    List<Rank> rankList = new ArrayList<>();
                    List<?> mlist;
                    if (rankType == 1) {
                        mlist = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<RankPeo>>() {
                        }.getType());
                        // Guards against a result that re-serializes to JSON null, for which Gson
                        // returns null. An empty array simply yields an empty rankList.
                        if (mlist != null) {
                            for (RankPeo rankPeo : (List<RankPeo>) mlist) {
                                Rank rank = new Rank(rankType, rankPeo);
                                rankList.add(rank);
                            }
                        }
                    } else {
                        mlist = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<ListItem>>() {
                        }.getType());
                        if (mlist != null) {
                            for (ListItem listItem : (List<ListItem>) mlist) {
                                Rank rank = new Rank(rankType, listItem);
                                rankList.add(rank);
                            }
                        }
                    }

                    // From here on, result holds List<Rank> of the same length and order as the
                    // server's list.
                    jsonResult.result = rankList;
                }
                return jsonResult;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        setSuccess(jsonResult, "0");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any failure, including a null code or a Gson exception in the map step,
                        // ends here with the same "0" tag.
                        setError("0");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void addStar(final String userid) {
        Map<String, String> map = new HashMap<>();
        // The token is read fresh from storage on each call. An empty or null token stops here, so
        // no request is sent without one.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
        String token = sharedPreferencesUtil.getToken();
        if (TextUtils.isEmpty(token)) {
            view.openLogin();
            return;
        }
        map.put("token", token);
        map.put("userId", userid);
        new AccountRemote().addStar(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        // The event is posted before view.addStarSuccess(); cancelStar notifies
                        // the view first. Subscribers receive true here and false there for the
                        // same user id.
                        if (jsonResult.code.equals("10000")) {
                            //添加明星成功
                            //把添加消息发送到 EventBus
                            EventMessage eventMessage = new EventMessage(EventConstant.STAR, true, userid);
                            EventBus.getDefault().post(eventMessage);

                            view.addStarSuccess();
                        } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                            view.shortMsg("登录过期,请重新登录");
                            view.openLogin();
                        } else {
                            view.shortMsg("加朋友失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error shows the same text as a rejected response, so the
                        // user cannot tell the two apart.
                        view.shortMsg("加朋友失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void cancelStar(final String userid) {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
        String token = sharedPreferencesUtil.getToken();
        if (TextUtils.isEmpty(token)) {
            view.openLogin();
            return;
        }
        // Same request shape as addStar: token plus userId.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userid);
        new AccountRemote().cancelStar(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        if (jsonResult.code.equals("10000")) {
                            //删除明星成功
                            view.cancelStarSuccess();
                            //把删除明星的消息发送到 EventBus
                            EventMessage eventMessage = new EventMessage(EventConstant.STAR, false, userid);
                            EventBus.getDefault().post(eventMessage);
                        } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                            view.shortMsg("登录过期,请重新登录");
                            view.openLogin();
                        } else {
                            view.shortMsg("删除朋友失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.shortMsg("删除朋友失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
