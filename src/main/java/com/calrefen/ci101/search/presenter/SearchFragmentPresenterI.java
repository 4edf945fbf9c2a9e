/*
 * Connects the search view to local history and to the remote search sources. History calls go to
 * a new SearchLocal on the calling thread and then notify the view directly. Each remote search
 * builds a form map and turns the JsonResult into a List of Search. Code 10000 yields the decoded
 * items, nullResult an empty list and any other code a null. The observer then calls updateList,
 * noData or searchError on the main thread. Every remote subscription is passed to register on
 * BasePresenter.
 */
package com.calrefen.ci101.search.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.search.bean.Hot;
import com.calrefen.ci101.search.bean.Search;
import com.calrefen.ci101.search.bean.SearchRecord;
import com.calrefen.ci101.search.bean.SearchUser;
import com.calrefen.ci101.search.contract.SearchFragmentContract;
import com.calrefen.ci101.search.data.SearchLocal;
import com.calrefen.ci101.search.data.SearchRemote;
import com.calrefen.ci101.tvShow.bean.Show;
import com.calrefen.ci101.tvShow.data.ShowRemote;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragmentPresenterI extends BasePresenter implements SearchFragmentContract.Presenter {
    /**
     * Target of every callback; the observers call it from the main thread.
     */
    SearchFragmentContract.View view;
    Context context;

    public SearchFragmentPresenterI(SearchFragmentContract.View view, Context context) {
        super(view);
        this.view = view;
        this.context = context;
    }

    @Override
    public void getSearchRecord() {
        // The new instance reuses the shared session, so this read runs on the calling thread,
        // newest record first.
        SearchLocal SearchLocal = new SearchLocal();
        List<SearchRecord> searchList = SearchLocal.getSearch();
        view.setSearchRecord(searchList);
    }

    @Override
    public void getRecommend() {
        // The hot-search request is sent with an empty form map.
        Map<String, String> map = new HashMap<>();
        SearchRemote searchRemote = new SearchRemote();
        // This subscription is passed to register. Errors and empty completions are
        // dropped, so a failed request leaves the recommend list as it was.
        register(searchRemote.getHot(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<JsonResult>() {
            @Override
            public void onNext(JsonResult jsonResult) {
                Gson gson = new Gson();
                // Re-encodes jsonResult.result to JSON and decodes it as a typed List of Hot,
                // whatever object form Gson first gave it.
                List<Hot> tribes = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<Hot>>() {
                }.getType());
                view.setRecommend(tribes);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void SearchUser(String key, String start) {
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        // No start or count is sent for users, yet start is still passed back to noData and
        // updateList.
        map.put("name", key);
        // Splits three outcomes: null becomes searchError, an empty list noData(start) and
        // anything else updateList(o, start).
        DisposableObserver<List<Search>> observer = new DisposableObserver<List<Search>>() {
            @Override
            public void onNext(List<Search> o) {
                if (o == null) {
                    view.searchError();
                    return;
                }
                if (o.size() == 0) {
                    view.noData(start);
                } else {
                    view.updateList(o, start);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.searchError();
            }

            @Override
            public void onComplete() {

            }
        };
        // Registered with the base presenter, like the hot search subscription.
        register(observer);
        // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread) makes
        // the view calls in the observer run on the main thread.
        new AccountRemote().searchUser(map).map(new Function<JsonResult, List<Search>>() {
            @Override
            public List<Search> apply(JsonResult jsonResult) throws Exception {
                // Code 10000 decodes users, JsonResult.nullResult gives an empty list, and any
                // other code returns null, which ends in view.searchError.
                if (jsonResult.code.equals("10000")) {
                    Gson gson = new Gson();
                    List<SearchUser> tribes = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<SearchUser>>() {
                    }.getType());
                    // The capacity of 20 only presizes the list; its size follows the number of
                    // decoded items.
                    List<Search> showList = new ArrayList<>(20);
                    for (int i = 0; i < tribes.size(); i++) {
                        showList.add(new Search(Search.USER, tribes.get(i)));
                    }
                    return showList;
                } else if (jsonResult.code.equals(JsonResult.nullResult)) {
                    return new ArrayList<>(0);
                } else {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    @Override
    public void addRecord(String key) {
        new SearchLocal().addSearch(key);
        getSearchRecord();
    }

    @Override
    public void SearchMain(String key, String start) {
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        // Pages by start and a fixed count of 20; wd carries the keyword.
        map.put("start", start);
        map.put("count", "20");
        map.put("wd", key);
        DisposableObserver<List<Search>> observer = new DisposableObserver<List<Search>>() {
            @Override
            public void onNext(List<Search> o) {
                if (o == null) {
                    view.searchError();
                    return;
                }
                if (o.size() == 0) {
                    view.noData(start);
                } else {
                    view.updateList(o, start);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.searchError();
            }

            @Override
            public void onComplete() {

            }
        };
        register(observer);
        new ContentRemote().searchListItem(map).map(new Function<JsonResult, List<Search>>() {
            @Override
            public List<Search> apply(JsonResult jsonResult) throws Exception {
                // Code 10000 wraps each ListItem as a MAIN hit; the other codes end in noData or
                // searchError as in the user search.
                if (jsonResult.code.equals("10000")) {
                    Gson gson = new Gson();
                    List<ListItem> tribes = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<ListItem>>() {
                    }.getType());
                    List<Search> showList = new ArrayList<>(20);
                    for (int i = 0; i < tribes.size(); i++) {
                        showList.add(new Search(Search.MAIN, tribes.get(i)));
                    }
                    return showList;
                } else if (jsonResult.code.equals(JsonResult.nullResult)) {
                    return new ArrayList<>(0);
                } else {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    @Override
    public void SearchTvShow(String key, String start) {
        Map<String, String> map = new HashMap<>();
        // The token here is read from a new SharedPreferencesUtil, not through getToken().
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
        map.put("token", sharedPreferencesUtil.getToken());
        map.put("start", start);
        map.put("count", "20");
        map.put("wd", key);
        DisposableObserver<List<Search>> observer = new DisposableObserver<List<Search>>() {
            @Override
            public void onNext(List<Search> o) {
                if (o == null) {
                    view.searchError();
                    return;
                }
                if (o.size() == 0) {
                    view.noData(start);
                } else {
                    view.updateList(o, start);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.searchError();
            }

            @Override
            public void onComplete() {

            }
        };
        register(observer);
        new ShowRemote().getShow(map).map(new Function<JsonResult, List<Search>>() {
            @Override
            public List<Search> apply(JsonResult jsonResult) throws Exception {
                // As in the user and main searches, 10002 is treated as empty here, so it
                // ends in noData, not searchError.
                if (jsonResult.code.equals("10000")) {
                    Gson gson = new Gson();
                    List<Show> tribes = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<Show>>() {
                    }.getType());
                    List<Search> showList = new ArrayList<>(20);
                    for (int i = 0; i < tribes.size(); i++) {
                        // The show constructor takes the payload first and the type second.
                        showList.add(new Search(tribes.get(i), Search.TVSHOW));
                    }
                    return showList;
                } else if (jsonResult.code.equals(JsonResult.nullResult)) {
                    return new ArrayList<>(0);
                } else {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    @Override
    public void saveSearchRecord(SearchRecord searchRecord) {

    }

    @Override
    public void delSearchRecord(SearchRecord searchRecord, View crossIv) {
        // Deletes the record synchronously, then passes the same crossIv back so the view can
        // update that row.
        new SearchLocal().delSearch(searchRecord);
        view.delSearchSucc(crossIv);
    }

    @Override
    public void delAllSearchRecord() {
        // Clears the whole table and then tells the view; it does not reload the history.
        new SearchLocal().delAllSearch();
        view.delAllRecord();
    }
}
