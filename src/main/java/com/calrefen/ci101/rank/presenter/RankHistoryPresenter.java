/*
 * Loads historical rankings, either people (type 1) or works (any other type), and turns the raw
 * result into a list of Rank before handing it to BasePresenter's setSuccess/setError with tag
 * "0". getHistory shows the loading dialog and builds the request map from the token and the three
 * filters. It runs the request on the io scheduler and delivers on the main thread. getLabels is
 * an empty implementation of the contract.
 */
package com.calrefen.ci101.rank.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.rank.bean.Rank;
import com.calrefen.ci101.rank.bean.RankPeo;
import com.calrefen.ci101.rank.contract.RankHistoryContract;
import com.calrefen.ci101.rank.data.RankRemote;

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

public class RankHistoryPresenter extends BasePresenter implements RankHistoryContract.Presenter {
    private RankHistoryContract.View view;

    public RankHistoryPresenter(RankHistoryContract.View view) {
        super(view);
        this.view = view;
    }


    @Override
    public void getLabels() {

    }

    @Override
    public void getHistory(int type, String timeType, String labelId, String bTime) {
        view.showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("labelid", labelId);
        map.put("timeType", timeType);
        map.put("bTime", bTime);
        Observable<JsonResult> listObserable;
        if (type == 1) {
            listObserable = new RankRemote().getRinkHistoryPeo(map);
        } else {
            listObserable = new RankRemote().getRinkHistoryPro(map);
        }
        // Runs on the io thread. jsonResult.result is re-serialized with Gson and parsed again
        // with a TypeToken, so its elements become RankPeo or ListItem objects.
        listObserable.map(new Function<JsonResult, JsonResult>() {
            @Override
            public JsonResult apply(JsonResult jsonResult) throws Exception {
                // Converts only for code "10000" or JsonResult.nullResult; any other code passes
                // through with result untouched. A result that parses to null or an empty list
                // leaves rankList empty, so the view still gets a list. A null code throws here
                // and ends in onError.
                if (jsonResult.code.equals("10000") || jsonResult.code.equals(JsonResult.nullResult)) {
                    Gson gson = new Gson();
                    List<Rank> rankList = new ArrayList<>();
                    List<?> mlist;
                    // The same type value picks the element class here and is handed to every Rank
                    // constructor.
                    if (type == 1) {
                        mlist = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<RankPeo>>() {
                        }.getType());
                        if (mlist != null && mlist.size() > 0) {
                            for (RankPeo rankPeo : (List<RankPeo>) mlist) {
                                Rank rank = new Rank(type, rankPeo);
                                rankList.add(rank);
                            }
                        }
                    } else {
                        mlist = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<ListItem>>() {
                        }.getType());
                        if (mlist != null && mlist.size() > 0) {
                            for (ListItem listItem : (List<ListItem>) mlist) {
                                Rank rank = new Rank(type, listItem);
                                rankList.add(rank);
                            }
                        }
                    }
                    // Replacing result means onNext always sees List<Rank> for the converted
                    // codes.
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
                        // Every emitted result, converted or not, goes to setSuccess; the "0" tag
                        // is passed unchanged to the base class.
                        setSuccess(jsonResult, "0");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network failures, Gson parse failures and exceptions from the map step
                        // all arrive here.
                        setError("0");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
