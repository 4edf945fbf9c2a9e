/*
 * Loads the home feed and handles the actions taken on its items. Each request builds a parameter
 * map, calls ContentRemote or AccountRemote, maps the response on the io scheduler and reports to
 * the ContentContract.View on the Android main thread. The paged loaders share one rule: start "0"
 * means the first page and goes to view.setContent, and any other start goes to
 * view.setMoreContent. On failure the same view method receives null. getMutiContentItems parses
 * raw JSON string responses for several loaders, merging plain feed entries with module blocks
 * inserted at positions given by the server. Like and cancel-like update the view and post an
 * EventBus message before their request is sent, while comment, friend add and friend removal wait
 * for the server's answer.
 */
package com.calrefen.ci101.home.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.bean.home.ContentAds;
import com.calrefen.ci101.home.bean.home.ContentDating;
import com.calrefen.ci101.home.bean.home.ContentGoods;
import com.calrefen.ci101.home.bean.home.ContentLabel;
import com.calrefen.ci101.home.bean.home.ContentRanks;
import com.calrefen.ci101.home.bean.home.ContentUser;
import com.calrefen.ci101.home.bean.home.HContent;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.shop.bean.Banner;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.widget.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentPresenter extends BasePresenter implements ContentContract.Presenter {

    /**
     * Set once in the constructor; every observer below reports its outcome through this
     * reference.
     */
    private ContentContract.View view;
    /**
     * One shared instance used by the feed loaders, comments, likes and views; getComment,
     * addView, getContent and delShare build a fresh ContentRemote per call instead.
     */
    ContentRemote contentRemote;

    /**
     * The view goes both to BasePresenter and into the typed field, so calls specific to the
     * contract can use it without a cast.
     */
    public ContentPresenter(ContentContract.View view) {
        super(view);
        this.view = view;
        contentRemote = new ContentRemote();
    }

    /**
     * Passes a null authenid, so that key is left out of the request map.
     */
    @Override
    public void getMore(final String start, String labelId) {
        getMore(start, labelId, null);
    }

    /**
     * labelId must not be null because equals is called on it. The label "-1" does not hit the
     * label list endpoint and is served by the star feed instead, which uses start only.
     */
    @Override
    public void getMore(final String start, String labelId, String authenid) {
        if (labelId.equals("-1")) {
            getStarByToken(start);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", ContextUtil.getToken());
            map.put("start", start);
            map.put("labelId", labelId);
            // Page size is fixed at 20. Callers advance start by the number of items they already
            // hold, and that value is then used for the next request.
            map.put("count", "20");
            // The authenid key is sent only when a value was given; the server sees no key at all
            // for the two-argument overload.
            if (authenid != null) map.put("authenid", authenid);
            contentRemote.getListItem(map)
                    .map(new Function<String, List<MutiContentItem>>() {
                        @Override
                        public List<MutiContentItem> apply(String s) throws Exception {
                            // The parse runs inside map, which sits upstream of subscribeOn, so
                            // JSON work happens on the io thread. Under RxJava 2, a null return
                            // from the parser (a rejected code) becomes an error and ends up in
                            // onError.
                            return getMutiContentItems(s);
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<MutiContentItem>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull List<MutiContentItem> mutiContentItems) {
                            // First-page results replace the list and later pages are appended.
                            // For example, start "0" calls setContent, and start "20" calls
                            // setMoreContent with the next 20 rows.
                            if (start.equals("0")) {
                                view.setContent(mutiContentItems);
                            } else {
                                view.setMoreContent(mutiContentItems);
                            }
                        }

                        // Reached for network failures, parse exceptions and rejected response
                        // codes alike. The view gets null through the same method it would have
                        // used for data, so it can stop that page's loading state.
                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (start.equals("0")) {
                                view.setContent(null);
                            } else {
                                view.setMoreContent(null);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Loads the group share list with the same paging convention and parser as the labelled feed,
     * but sends no labelId or authenid.
     */
    @Override
    public void getMore(String start) {

        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("start", start);
        map.put("count", "20");

        // findGroupShare returns the raw body as a String, so the shared JSON parser can read the
        // adver array next to result.
        contentRemote.findGroupShare(map).map(new Function<String, List<MutiContentItem>>() {
            @Override
            public List<MutiContentItem> apply(@NonNull String s) throws Exception {
                return getMutiContentItems(s);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MutiContentItem>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<MutiContentItem> list) {
                        // start is captured without a final modifier; it is effectively final,
                        // which lets the anonymous observer read it.
                        if (start.equals("0")) {
                            view.setContent(list);
                        } else {
                            view.setMoreContent(list);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (start.equals("0")) {
                            view.setContent(null);
                        } else {
                            view.setMoreContent(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The parser first checks the code, then wraps each result entry as a LISTITEM, then inserts
     * each adver block with list.add(ordernum, ...) in array order. Each insert shifts later rows.
     * For example, feed [A,B,C] with blocks at ordernum 1 then 2 becomes [A,X,B,C] and then
     * [A,X,Y,B,C]. An ordernum below 0 or above the current size throws IndexOutOfBoundsException,
     * and any exception fails the whole page.
     */
    private List<MutiContentItem> getMutiContentItems(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);
        // On an expired session the stored token is cleared before the code check below. That
        // check alone decides whether parsing goes on.
        if (jsonObject.getString("code").equals(JsonResult.noLogin)) {//TOKEN过期
            ContextUtil.setToken("");
        }
        // Only "10000" and JsonResult.nullResult are parsed; any other code returns null, which
        // the stream reports as an error.
        if (!jsonObject.getString("code").equals("10000") && !jsonObject.getString("code").equals(JsonResult.nullResult)) {
            return null;
        }
        Gson gson = new Gson();
        List<MutiContentItem> list = new ArrayList<>();
        //处理列表
        List<ListItem> listItems = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<ListItem>>() {
        }.getType());
        // When result holds JSON null, Gson yields null and an empty list comes back at once, so
        // no adver blocks are inserted for that response.
        if (listItems == null) return new ArrayList<>();
        for (ListItem item : listItems) {
            list.add(new MutiContentItem(MutiContentItem.LISTITEM, item));
        }

        //处理广告
        if (jsonObject.has("adver")) {
            JSONArray jsonArray = jsonObject.getJSONArray("adver");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // type arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException and fails the whole page. ordernum must be numeric for
                // getInt.
                int type = Integer.parseInt(obj.getString("type"));
                int ordernum = obj.getInt("ordernum");
                String name = obj.getString("adname");
                // Types not listed below (for example 8, 9, 10 or anything above 14) are skipped
                // without error. Cases 1 to 7 also copy adname onto the item, and cases 11 to 14
                // do not.
                switch (type) {

                    case 1:
                        List<ContentLabel> labels = gson.fromJson(obj.getString("list"), new TypeToken<List<ContentLabel>>() {
                        }.getType());
                        MutiContentItem labelItem = new MutiContentItem(MutiContentItem.LABEL);
                        labelItem.label = labels;
                        labelItem.adname = name;
                        // The label block goes in at the server's position, so ordernum counts
                        // rows already in the list, including earlier inserted blocks.
                        list.add(ordernum, labelItem);
                        break;

                    case 2:
                        List<ContentUser> users = gson.fromJson(obj.getString("list"), new TypeToken<List<ContentUser>>() {
                        }.getType());
                        MutiContentItem userItem = new MutiContentItem(MutiContentItem.USER);
                        userItem.users = users;
                        userItem.adname = name;
                        list.add(ordernum, userItem);
                        break;

                    case 3:
                        // A type 3 block without a list key is dropped entirely, so no RANK row
                        // appears.
                        if (obj.has("list")) {
                            List<ContentRanks> ranks = gson.fromJson(obj.getString("list"), new TypeToken<List<ContentRanks>>() {
                            }.getType());
                            MutiContentItem rankItem = new MutiContentItem(MutiContentItem.RANK);
                            rankItem.ranks = ranks;
                            rankItem.adname = name;
                            list.add(ordernum, rankItem);
                        }
                        break;

                    case 4:
                        List<ContentGoods> goods = gson.fromJson(obj.getString("list"), new TypeToken<List<ContentGoods>>() {
                        }.getType());
                        // Goods blocks are the only ones that also carry stype from the block.
                        MutiContentItem goodItem = new MutiContentItem(MutiContentItem.GOODS);
                        goodItem.goods = goods;
                        goodItem.adname = name;
                        goodItem.adname = obj.getString("adname");
                        goodItem.stype = obj.getString("stype");
                        list.add(ordernum, goodItem);
                        break;

                    case 5:
                        // Only the first element of list is used; an empty array throws
                        // JSONException and fails the page.
                        ContentAds ads = gson.fromJson(obj.getJSONArray("list").getJSONObject(0).toString(), ContentAds.class);
                        MutiContentItem adsItem = new MutiContentItem(MutiContentItem.AD);
                        adsItem.ads = ads;
                        adsItem.adname = name;
                        list.add(ordernum, adsItem);
                        break;

                    case 6:
                        // Unlike type 3, a HISRANK row is inserted even when list is absent, with
                        // ranks left null.
                        List<ContentRanks> rank2 = null;
                        if (obj.has("list")) {
                            rank2 = gson.fromJson(obj.getString("list"), new TypeToken<List<ContentRanks>>() {
                            }.getType());
                        }
                        MutiContentItem rank2Item = new MutiContentItem(MutiContentItem.HISRANK);
                        rank2Item.ranks = rank2;
                        rank2Item.adname = name;

                        list.add(ordernum, rank2Item);
                        break;

                    case 7:
                        List<HContent> hContents = gson.fromJson(obj.getString("list"), new TypeToken<List<HContent>>() {
                        }.getType());
                        // Type 7 blocks become CONTENT rows holding a list of HContent.
                        MutiContentItem hotCity = new MutiContentItem(MutiContentItem.CONTENT);
                        hotCity.contents = hContents;
                        hotCity.adname = name;
                        list.add(ordernum, hotCity);
                        break;
                    case 11:
                        // Holds a nested list of ListItem rows inside one SMALLCONTENT item,
                        // separate from the main feed entries.
                        List<ListItem> smallList = gson.fromJson(obj.getString("list"), new TypeToken<List<ListItem>>() {
                        }.getType());
                        MutiContentItem smallItem = new MutiContentItem(MutiContentItem.SMALLCONTENT);
                        smallItem.smallcontents = smallList;
                        list.add(ordernum, smallItem);
                        break;
                    case 12:
                        List<ListItem> listItem = gson.fromJson(obj.getString("list"), new TypeToken<List<ListItem>>() {
                        }.getType());
                        MutiContentItem item = new MutiContentItem(MutiContentItem.TOPIC);
                        // Only the first entry becomes the TOPIC row; an empty list throws
                        // IndexOutOfBoundsException and fails the page.
                        item.listItem = listItem.get(0);
                        list.add(ordernum, item);
                        break;
                    case 13:
                        List<Banner> banners = gson.fromJson(obj.getString("list"), new TypeToken<List<Banner>>() {
                        }.getType());
                        // BANNER rows reuse the shop Banner bean for their entries.
                        MutiContentItem bannerItem = new MutiContentItem(MutiContentItem.BANNER);
                        bannerItem.banners = banners;
                        list.add(ordernum, bannerItem);
                        break;

                    case 14:
                        List<ContentDating> datings = gson.fromJson(obj.getString("list"), new TypeToken<List<ContentDating>>() {
                        }.getType());
                        MutiContentItem datingItem = new MutiContentItem(MutiContentItem.DATING);
                        datingItem.datings = datings;
                        list.add(ordernum, datingItem);
                        break;

                }
            }
        }
        // The returned list mixes feed rows and module rows in display order, ready for the view
        // to show without reordering.
        return list;
    }

    /**
     * Loads the star feed reached through labelId "-1". The token is read from
     * SharedPreferencesUtil here, while the other feed loaders read it from ContextUtil.
     */
    @Override
    public void getStarByToken(final String start) {
        Map<String, String> map = new HashMap<>();
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("start", start);
        map.put("count", "20");
        new AccountRemote().getStarShare(map)
                .map(new Function<JsonResult, List<MutiContentItem>>() {
                    @Override
                    public List<MutiContentItem> apply(@NonNull JsonResult jsonResult) throws Exception {
                        // The same two codes as getMutiContentItems count as success; any other
                        // code returns null, which reaches onError.
                        if (jsonResult.code.equals("10000") || jsonResult.code.equals(JsonResult.nullResult)) {
                            Gson gson = new Gson();
                            List<MutiContentItem> mutiContentItems = new ArrayList<>();
                            // result is turned back into JSON and parsed with a TypeToken, which
                            // yields typed ListItem objects. If result is null this gives null,
                            // and the loop below throws and is reported through onError.
                            List<ListItem> listItems = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<ListItem>>() {
                            }.getType());
                            for (ListItem item : listItems) {
                                mutiContentItems.add(new MutiContentItem(MutiContentItem.LISTITEM, item));
                            }
                            return mutiContentItems;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MutiContentItem>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<MutiContentItem> mutiContentItems) {
                        // The first page gets two header rows: TOPFRIEND at index 0 and
                        // TOPSTARTUSER at index 1. For example, 3 returned entries become a list
                        // of 5. Later pages are appended without headers.
                        if (start.equals("0")) {
                            mutiContentItems.add(0, new MutiContentItem(MutiContentItem.TOPFRIEND));
                            mutiContentItems.add(1, new MutiContentItem(MutiContentItem.TOPSTARTUSER));
                            view.setContent(mutiContentItems);
                        } else {
                            view.setMoreContent(mutiContentItems);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (start.equals("0")) {
                            view.setContent(null);
                        } else {
                            view.setMoreContent(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads one user's shares by userid. The code check and the ListItem conversion follow
     * getStarByToken.
     */
    @Override
    public void getStarByUserId(final String start, String userid) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        map.put("start", start);
        map.put("token", ContextUtil.getToken());
        map.put("count", "20");
        new AccountRemote().findByuserShare(map)
                .map(new Function<JsonResult, List<MutiContentItem>>() {
                    @Override
                    public List<MutiContentItem> apply(@NonNull JsonResult jsonResult) throws Exception {
                        if (jsonResult.code.equals("10000") || jsonResult.code.equals(JsonResult.nullResult)) {
                            Gson gson = new Gson();
                            List<MutiContentItem> mutiContentItems = new ArrayList<>();
                            List<ListItem> listItems = gson.fromJson(gson.toJson(jsonResult.result), new TypeToken<List<ListItem>>() {
                            }.getType());
                            for (ListItem item : listItems) {
                                mutiContentItems.add(new MutiContentItem(MutiContentItem.LISTITEM, item));
                            }
                            return mutiContentItems;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MutiContentItem>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<MutiContentItem> mutiContentItems) {
                        // Only a single TOPSTARTUSER header is placed in front here. For example,
                        // 20 entries become 21 on the first page.
                        if (start.equals("0")) {
                            mutiContentItems.add(0, new MutiContentItem(MutiContentItem.TOPSTARTUSER));
                            view.setContent(mutiContentItems);
                        } else {
                            view.setMoreContent(mutiContentItems);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (start.equals("0")) {
                            view.setContent(null);
                        } else {
                            view.setMoreContent(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Posts a comment of type "1" on content id. When no token is stored, login opens and no
     * request is made. The view and other listeners are told only after the server accepts the
     * comment.
     */
    @Override
    public void addComment(String id, String value, final String eventMsg) {
        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)) {
            view.openLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("type", "1");
            map.put("contentId", id);
            map.put("commentInfo", value);
            contentRemote.addComment(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull JsonResult jsonResult) {
                            if (jsonResult.code.equals("10000")) {
                                view.addComentSuccess();
                                // eventMsg is passed through untouched so subscribers can match
                                // the event to the item they show.
                                EventMessage msg = new EventMessage(EventConstant.ADDCOMMENTSUCCESS, true, eventMsg);
                                EventBus.getDefault().post(msg);
                            } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            } else {
                                view.shortMsg("评论失败");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            view.shortMsg("评论失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    /**
     * Likes an item optimistically: the view is updated and the event posted before the request is
     * sent.
     */
    @Override
    public void addLike(ListItem item, String eventMsg, String contype) {

        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)) {
            view.openLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // contype "7" is sent as type "2" and contype "2" as type "7"; null, empty or any
            // other contype sends "1". For example, contype "2" produces type "7".
            if (!TextUtils.isEmpty(contype) && contype.equals("7")) {
                map.put("type", "2");
            } else if (!TextUtils.isEmpty(contype) && contype.equals("2")) {
                map.put("type", "7");
            } else {
                map.put("type", "1");
            }
            // Prefixing with an empty string turns item.id into the string form the map needs,
            // whatever its numeric type.
            map.put("sId", "" + item.id);
            // These steps run before the request, so listeners see the like at once. The posted
            // message has its code set to "10000" as if it had already succeeded.
            view.addLikeSuccess();
            EventMessage message = new EventMessage(EventConstant.LIKE, true, eventMsg);
            message.code = "10000";
            EventBus.getDefault().post(message);
            contentRemote.addLike(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull JsonResult jsonResult) {
                            // "10000" and "10007" are both accepted without further action. On
                            // other codes or errors only a message is shown; the view and the
                            // posted event stay as they are.
                            if (jsonResult.code.equals("10000") || jsonResult.code.equals("10007")) {
                                // the like was already shown before the request
                            } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            } else {
                                view.shortMsg("点赞失败");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Dismisses any LoadingDialog still showing before the failure message
                            // appears.
                            LoadingDialog.cancle();
                            view.shortMsg("点赞失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Mirrors addLike with the same contype mapping. The string-first equals calls make a null
     * contype fall through to type "1". The EventMessage carries false and no code.
     */
    @Override
    public void cancelLike(ListItem item, String eventMsg, String contype) {
        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)) {
            view.openLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            if ("7".equals(contype)) {
                map.put("type", "2");
            } else if ("2".equals(contype)) {
                map.put("type", "7");
            } else {
                map.put("type", "1");
            }
            map.put("sId", "" + item.id);
            view.cancelLikeSuccess();
            EventMessage message = new EventMessage(EventConstant.LIKE, false, eventMsg);
            EventBus.getDefault().post(message);
            contentRemote.cancelLike(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull JsonResult jsonResult) {
                            // Unlike addLike, only "10000" counts as success here; "10007" shows
                            // the failure message.
                            if (jsonResult.code.equals("10000")) {
                                // the cancel was already shown before the request
                            } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            } else {
                                view.shortMsg("取消点赞失败");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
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
     * Adds userId as a friend. A loading dialog is shown first and closed at the start of both
     * onNext and onError, so it is dismissed whatever the outcome.
     */
    @Override
    public void addStar(final String userId, final String eventMsg) {
        Map<String, String> map = new HashMap<>();
        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)) {
            view.openLogin();
        } else {
            view.showLoadingDialog();
            map.put("token", token);
            map.put("userId", userId);
            new AccountRemote().addStar(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull JsonResult jsonResult) {
                            view.closeLoadingDialog();
                            if (jsonResult.code.equals("10000")) {
                                view.addStarSuccess();
                                // The STAR event carries userId as its payload, so listeners can
                                // update every row that shows this user.
                                EventMessage eventMessage = new EventMessage(EventConstant.STAR, true, userId);
                                EventBus.getDefault().post(eventMessage);
                            } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            } else {
                                view.shortMsg("加朋友失败");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            view.closeLoadingDialog();
                            view.shortMsg("加朋友失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Removes follUserId as a friend; the dialog and event handling mirror addStar, with false in
     * the STAR event.
     */
    @Override
    public void cancelStar(final String follUserId, final String eventMsg) {
        String token = new SharedPreferencesUtil().getToken();
        if (TextUtils.isEmpty(token)) {
            view.openLogin();
        } else {
            view.showLoadingDialog();
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("userId", follUserId);
            new AccountRemote().cancelStar(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull JsonResult jsonResult) {
                            view.closeLoadingDialog();
                            if (jsonResult.code.equals("10000")) {
                                view.cancelStarSuccess();
                                EventMessage eventMessage = new EventMessage(EventConstant.STAR, false, follUserId);
                                EventBus.getDefault().post(eventMessage);
                            } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                                view.shortMsg("登录过期,请重新登录");
                                view.openLogin();
                            } else {
                                view.shortMsg("删除朋友失败");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            view.closeLoadingDialog();
                            view.shortMsg("删除朋友失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Loads one page of likers for a share; no token is sent. Result handling is left to
     * setSuccess and setError, which get start so the paging decision stays with them.
     */
    @Override
    public void getLike(final String shareId, String start) {
        Map<String, String> map = new HashMap<>();
        map.put("start", start);
        map.put("count", "20");
        map.put("type", "1");
        map.put("shareId", shareId);
        contentRemote.getLike(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull JsonResult jsonResult) {
                        setSuccess(jsonResult, start);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        setError(start);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * s is a final copy of start so the anonymous observer can capture it. contype is always sent
     * as "1".
     */
    @Override
    public void getComment(String sId, String start, String type) {
        final String s = start;
        Map<String, String> map = new HashMap<>();
        map.put("start", s);
        map.put("count", "20");
        map.put("token", ContextUtil.getToken());
        map.put("contype", "1");
        map.put("contentId", sId);
        new ContentRemote().getComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull JsonResult jsonResult) {
                        setSuccess(jsonResult, s);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        setError(s);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Records a view of sid. view.addViewSuc runs for any response, whatever its code, and
     * failures are ignored.
     */
    @Override
    public void addView(String sid, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid + "");
        params.put("type", type);
        new ContentRemote().addView(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull JsonResult jsonResult) {
                        view.addViewSuc();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Loads one share by id. "10000" with a parsable result goes to getContentSuccess, nullResult
     * goes to view.empty, and a null parse, other codes or errors go to getFail.
     */
    @Override
    public void getContent(long shareId) {

        Map<String, String> map = new HashMap<>();
        map.put("shareid", shareId + "");
        map.put("token", new SharedPreferencesUtil().getToken());

        new ContentRemote().getContentById(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull JsonResult jsonResult) {
                        if (jsonResult.code.equals("10000")) {
                            Gson gson = new Gson();
                            // result is re-serialised and parsed as a single ListItem, not a list.
                            ListItem listItem = gson.fromJson(gson.toJson(jsonResult.result), ListItem.class);
                            if (listItem != null) {
                                view.getContentSuccess(listItem);
                            } else {
                                view.getFail();
                            }
                        } else if (jsonResult.code.equals(JsonResult.nullResult)) {
                            view.empty();
                        } else {
                            view.getFail();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        view.getFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * getToken comes from BasePresenter. position is passed back unchanged so the view can remove
     * the right row.
     */
    @Override
    public void delShare(String shareid, final int position) {
        if (!TextUtils.isEmpty(getToken())) {
            view.showLoadingDialog();
            Map<String, String> params = new HashMap<>(8);
            params.put("id", shareid);
            params.put("token", getToken());
            new ContentRemote().delShare(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonResult>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull JsonResult jsonResult) {
                            if (jsonResult.code.equals("10000")) {
                                view.delShare(position, true);
                            } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                                // Only this branch closes the loading dialog here; the other
                                // branches hand position and a success flag to view.delShare
                                // without closing it in this method.
                                view.closeLoadingDialog();
                                view.openLogin();
                            } else {
                                view.delShare(position, false);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            view.delShare(position, false);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            view.openLogin();
        }
    }


    /**
     * Loads the friend feed in one request with no paging: the result always replaces the list,
     * and null is passed on any failure.
     */
    @Override
    public void getMore() {
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        contentRemote.findFriend(map).map(new Function<String, List<MutiContentItem>>() {
            @Override
            public List<MutiContentItem> apply(@NonNull String s) throws Exception {
                return getMutiContentItems(s);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MutiContentItem>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<MutiContentItem> mutiContentItems) {
                        view.setContent(mutiContentItems);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        view.setContent(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Uses findStart and the shared parser; like the friend feed it always replaces the whole
     * content through setContent.
     */
    @Override
    public void getFortune() {  //运势
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        contentRemote.findStart(map).map(new Function<String, List<MutiContentItem>>() {
            @Override
            public List<MutiContentItem> apply(@NonNull String s) throws Exception {
                return getMutiContentItems(s);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MutiContentItem>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<MutiContentItem> mutiContentItems) {
                        view.setContent(mutiContentItems);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        view.setContent(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
