/*
 * Sends group requests to the backend through the shared HttpClientUtils instance, one method per
 * path under ylb/fstore/group. Most methods forward a parameter map built by the caller, and the
 * result reaches the caller's observer rather than being returned. The class holds no state, so a
 * new instance can be made for each call. getMsg is the exception: it returns an Observable and
 * leaves scheduling and subscription to the caller.
 */
package com.calrefen.ci101.home.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.Observable;

import java.util.Map;

public class GroupRemote {

    /**
     * Takes no map. It builds the single token parameter from SharedPreferencesUtil on every call,
     * so callers pass only the observer.
     */
    public void getMyGroup(MyObserver observer) {
        SharedPreferencesUtil spu = new SharedPreferencesUtil();
        String token = spu.getToken();
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/MyGroup", "token", token, observer);
    }

    public void getMyAllGroup(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/MyAllGroup", map, observer);
    }

    public void findByuserGroup(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/findByuserGroup", map, observer);
    }

    /**
     * Typed Map<String, Object> because doPostWithFile is used, so entries need not be strings.
     */
    public void createGroup(Map<String, Object> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/group/creGroup", map, observer);
    }

    /**
     * The only method here that takes a MyObserverString, which selects a different doPost
     * overload for the searUser response.
     */
    public void getFridend(Map<String, String> map, MyObserverString observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/searUser", map, observer);
    }

    public void addMember(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/addUser", map, observer);
    }


    public void searchGroup(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/searGroup", map, observer);
    }

    public void addGroup(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/joinGroup", map, observer);
    }

    public void getMember(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/UserBygid", map, observer);
    }

    public void sendMsg(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/addcontent", map, observer);
    }

    /**
     * Synchronized on this instance and prefixed with HttpClientUtils.BASEURL, while the
     * observer-based calls pass a relative path. The caller subscribes to the result and handles
     * the JsonResult.
     */
    public synchronized Observable<JsonResult> getMsg(String token) {
        return HttpClientUtils.getInstance().doPost2(HttpClientUtils.BASEURL + "ylb/fstore/group/findBytoken", "token", token);
    }


    public void delMember(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/dele", map, observer);
    }

    public void delGroup(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/dissGroup", map, observer);
    }

    public void quitGroup(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/outBygid", map, observer);
    }
}
