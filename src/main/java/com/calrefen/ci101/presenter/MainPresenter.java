/*
 * Requests the main screen's advert, its popup list and the unread counts, and parses each from
 * the server's JsonResult or raw JSON string. The advert and popup data go to MainContract.View,
 * while the counts are written to SharedPreferencesUtil rather than to the view. The three
 * requests are independent of each other and can be called in any order. getMessage sends nothing
 * without a token.
 */
package com.calrefen.ci101.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.Inroad;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UnreadMessage;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.contract.MainContract;
import com.calrefen.ci101.users.data.MessageRemote;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main screen: the top advert popup, the "inroad" popup and the unread counters. Every request
 * is registered, so destroy() cancels what is still running.
 */
public class MainPresenter extends BasePresenter implements MainContract.Presenter {
    /**
     * Kept here to call the main-screen contract methods.
     */
    private MainContract.View view;

    public MainPresenter(MainContract.View view) {
        super(view);
        this.view = view;
    }

    /**
     * The advert result carries its image in "address" and its link in "url", as the other
     * advert beans do; no image means no popup.
     */
    @Override
    public void getADD() {
        new AccountRemote().getADD(new MyObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                register(d);
            }

            @Override
            public boolean onPost(JsonResult t) {
                // The result may arrive as a JSON string or as an already parsed object, and each
                // form goes through its matching jsonToMap overload.
                if (t.suc && t.result != null) {
                    JsonUtils json = new JsonUtils();
                    Map<String, String> ad = t.result instanceof String
                            ? json.jsonToMap((String) t.result) : json.jsonToMap(t.result);
                    // A missing or empty image skips the popup; the link may be null.
                    if (ad != null && !TextUtils.isEmpty(ad.get("address"))) {
                        view.setTopWindow(ad.get("address"), ad.get("url"));
                    }
                }
                return false;
            }
        });
    }

    /**
     * result is the Inroad list and result2 the popup image; an empty list shows nothing.
     */
    @Override
    public void getInroad() {
        new AccountRemote().getInroad(new MyObserverString() {
            @Override
            public void onSubscribe(Disposable d) {
                register(d);
            }

            @Override
            public boolean onPost(String s) {
                // An empty body produces no popup and no parse attempt.
                if (TextUtils.isEmpty(s)) {
                    return false;
                }
                try {
                    Gson gson = new Gson();
                    JsonResult result = gson.fromJson(s, JsonResult.class);
                    // Only code "10000" counts as success here. If result is not a string it is
                    // serialised back to JSON, so one fromJson call handles both forms.
                    if (result != null && "10000".equals(result.code) && result.result != null) {
                        String json = result.result instanceof String ? (String) result.result : gson.toJson(result.result);
                        ArrayList<Inroad> list = gson.fromJson(json, new TypeToken<ArrayList<Inroad>>() {}.getType());
                        if (list != null && list.size() > 0) {
                            // A missing result2 is passed as null, not as the text "null".
                            view.setInroad(result.result2 == null ? null : result.result2.toString(), list);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Not the expected shape: no popup.
                }
                return false;
            }
        });
    }

    /**
     * Stores the server's unread counts (type 1 likes, 2 comments, 3 rewards, 5 group messages, any
     * other type notifications); each setter posts NEWUNREAD, on which MainActivity shows the total.
     */
    @Override
    public void getMessage() {
        // Without a token nothing is requested, and the stored counts keep their earlier values.
        if (!hasToken()) {
            return;
        }
        // The mapper runs before onPost and turns result into a List of UnreadMessage by
        // round-tripping it through Gson, so onPost can cast each element.
        new MessageRemote().getUnreadMessage(getToken(), jsonResult -> {
            if (jsonResult.suc && jsonResult.result != null) {
                Gson gson = new Gson();
                jsonResult.result = gson.fromJson(gson.toJson(jsonResult.result),
                        new TypeToken<List<UnreadMessage>>() {}.getType());
            }
            return jsonResult;
        }, new MyObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                register(d);
            }

            @Override
            public boolean onPost(JsonResult t) {
                // The instanceof check also covers responses the mapper left unconverted, such as
                // a failed call or a null result.
                if (t.suc && t.result instanceof List) {
                    int like = 0, comment = 0, reward = 0, noti = 0, group = 0;
                    // Example: entries (1, 2), (1, 3), (4, 1) and (5, 4) as (type, nread) give
                    // like 5, noti 1 and group 4, while comment and reward stay 0.
                    for (Object o : (List<?>) t.result) {
                        UnreadMessage m = (UnreadMessage) o;
                        if (m.type == 1) like += m.nread;
                        else if (m.type == 2) comment += m.nread;
                        else if (m.type == 3) reward += m.nread;
                        else if (m.type == 5) group += m.nread;
                        else noti += m.nread;
                    }
                    // Each count overwrites its stored value, so a type missing from the response
                    // resets that count to 0.
                    SharedPreferencesUtil sp = new SharedPreferencesUtil();
                    sp.setLike(like);
                    sp.setComment(comment);
                    sp.setReward(reward);
                    sp.setNoti(noti);
                    sp.setGroup(group);
                }
                return false;
            }
        });
    }

    @Override
    public void destroy() {
        // Cancels every request registered by the observers above.
        unSubscribe();
    }
}
