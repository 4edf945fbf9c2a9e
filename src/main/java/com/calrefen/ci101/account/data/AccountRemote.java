/*
 * Wraps the backend's account, social, balance and advertising endpoints as one-call methods over
 * HttpClientUtils.getInstance(). Two calling styles coexist: methods returning an RxJava
 * Observable<JsonResult> prepend HttpClientUtils.BASEURL to the path and leave subscribing and
 * thread choice to the caller, while methods taking a MyObserver or MyObserverString pass only the
 * bare path and hand the observer to doPost. The class holds no fields, so an instance can be made
 * per request, as BindingPhonePresenter does. The params maps are built by callers and posted as
 * given; only getBalance builds its own.
 */
package com.calrefen.ci101.account.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class AccountRemote {

    /**
     * Observable form: the full URL is built here because this doPost overload gets no observer,
     * and the caller must subscribe to receive the JsonResult.
     */
    public Observable<JsonResult> login(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/login";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    /**
     * Callback form of the same login endpoint; only the relative path is passed, so the base is
     * not prepended here.
     */
    public void login(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/login";
        HttpClientUtils.getInstance().doPost(url, params, observer);
    }

    public Observable<JsonResult> smsLogin(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/loginBysms";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    public Observable<JsonResult> register(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/sign";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    /**
     * Follow and unfollow (addStar, cancelStar) each exist in both styles with the same path; pick
     * the one matching how the caller consumes results.
     */
    public Observable<JsonResult> addStar(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/addFollow";
        return HttpClientUtils.getInstance().doPost(url, params);
    }


    public void addStar(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/addFollow";
        HttpClientUtils.getInstance().doPost(url, params, observer);
    }


    public Observable<JsonResult> getStar(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/userFollow";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    /**
     * Fans are only offered in callback form, unlike getStar, which is only offered as an
     * Observable.
     */
    public void getFans(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/userFans";
        HttpClientUtils.getInstance().doPost(url, params, observer);
    }



    /**
     * Posts under the newShare path, while findByuserShare below posts under ylbShare.
     */
    public Observable<JsonResult> getStarShare(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/newShare/findBytokenShare";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    public Observable<JsonResult> findByuserShare(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/findByuserShare";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    /**
     * BindingPhonePresenter.getUser uses this Observable form with a single token entry to load
     * the profile after a bind.
     */
    public Observable<JsonResult> getUserInfo(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/getuserbytoken";
        return HttpClientUtils.getInstance().doPost(url, params);
    }


    public void getUserInfo(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/getuserbytoken";
        HttpClientUtils.getInstance().doPost(url, params, observer);
    }

    /**
     * Callback-only check of a QQ openid; the caller decides from the result whether the QQ user
     * must bind a phone.
     */
    public void checkQQopenId(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/qq";
        HttpClientUtils.getInstance().doPost(url, params, observer);
    }

    public Observable<JsonResult> cancelStar(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/cancelFollow";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    public void cancelStar(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/cancelFollow";
        HttpClientUtils.getInstance().doPost(url, params, observer);
    }

    public Observable<JsonResult> searchUser(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/findByName";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    /**
     * Takes Map<String, Object> instead of strings and goes through doPostWithFile, the same
     * multipart-style call commitFeedBack uses.
     */
    public Observable<JsonResult> updateUserInfor(Map<String, Object> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/updata";
        return HttpClientUtils.getInstance().doPostWithFile(url, params);
    }

    public Observable<JsonResult> commitFeedBack(Map<String, Object> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/addFeedback";
        return HttpClientUtils.getInstance().doPostWithFile(url, params);
    }

    /**
     * BindingPhonePresenter puts phone and a type of "5" or "4" into params; this method adds
     * nothing and passes them on.
     */
    public Observable<JsonResult> sendSMS(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/addsms";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    public Observable<JsonResult> getUserById(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/findByUserId";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    public void getUserById(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/findByUserId";
        HttpClientUtils.getInstance().doPost(url, params, observer);
    }

    public Observable<JsonResult> updatePword(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/upPassword";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    /**
     * WeChat login and wxBindPhone both go through the plain Observable doPost; wxBindPhone
     * receives phone, code, smscode and inviCode.
     */
    public Observable<JsonResult> WXLogin(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/wx";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    public Observable<JsonResult> wxBindPhone(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/wxBinding";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    /**
     * Uses a doPost overload taking one key and one value, so the token is sent under the key
     * token without building a map.
     */
    public void getStatus(String token,MyObserver observer) {
        String url = "ylb/fstore/ylbUser/isbin";
        HttpClientUtils.getInstance().doPost(url,"token",token, observer);
    }

    public void unBind(Map<String, String> params,MyObserver observer) {
        String url = "ylb/fstore/ylbUser/unbundling";
        HttpClientUtils.getInstance().doPost(url,params, observer);
    }

    /**
     * Receives phone, name, smscode, head, openId and inviCode from the QQ variant of
     * BindingPhonePresenter.bindingPhone; a 10000 reply carries the new token.
     */
    public Observable<JsonResult> qqBindPhone(Map<String, String> params) {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/qqBinding";
        return HttpClientUtils.getInstance().doPost(url, params);
    }

    /**
     * Observable form with no parameters at all; getADD below posts to the adver path instead of
     * userAdver, in callback form.
     */
    public Observable<JsonResult> getAds() {
        String url = HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/userAdver";
        return HttpClientUtils.getInstance().doPost(url);
    }

    /**
     * Passes null for params, so no request fields are sent by this class.
     */
    public void getADD(MyObserver observer) {
        String url = "ylb/fstore/ylbUser/adver";
        HttpClientUtils.getInstance().doPost(url,null, observer);
    }

    /**
     * The only method handing over a MyObserverString rather than a MyObserver; params are
     * likewise null.
     */
    public void getInroad(MyObserverString observer) {
        String url = "ylb/fstore/ylbShare/inway";
        HttpClientUtils.getInstance().doPost(url,null, observer);
    }

    public void getShopImg(MyObserver observer) {
        String url = "ylb/fstore/ylbUser/shopping";
        HttpClientUtils.getInstance().doPost(url,null, observer);
    }


    /**
     * Builds its own one-entry map from token, whereas getStatus sends the same single field
     * through the key-value overload.
     */
    public void getBalance(String token, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/myBalance";

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        HttpClientUtils.getInstance().doPost(url,params, observer);
    }
    /**
     * Withdrawal request posted under the putForword path; the amount and account fields come
     * entirely from the caller's map.
     */
    public void takeMoney(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/putForword/putForward";
        HttpClientUtils.getInstance().doPost(url,params, observer);
    }

    /**
     * Posted under the rewardOrder path rather than ylbUser; paging or filter keys, if any, come
     * from the caller.
     */
    public void getTradingDetail(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/rewardOrder/orderInfo";
        HttpClientUtils.getInstance().doPost(url,params, observer);
    }


    public void myinviCode(Map<String, String> params, MyObserver observer) {
        String url = "ylb/fstore/ylbUser/myinviCode";
        HttpClientUtils.getInstance().doPost(url,params, observer);
    }
}
