/*
 * Gathers the message endpoints in two styles: the first four methods build a full URL from
 * BASEURL and return an Observable<JsonResult> for the caller to subscribe to, while the last
 * three pass a path without BASEURL, hand a MyObserver straight to HttpClientUtils and return
 * nothing. getUnreadMessage also passes a JsonResult-to-JsonResult Function along with its
 * observer.
 */
package com.calrefen.ci101.users.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Map;

public class MessageRemote {
    /**
     * Sends the token as a single named parameter through doPost2 instead of building a map.
     */
    public Observable<JsonResult> getMessage(String token){
        return HttpClientUtils.getInstance().doPost2(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbPrletter/findByUserId",
                "token",token);
    }
    public Observable<JsonResult> sendMessage(Map<String,String> map){
        return HttpClientUtils.getInstance().doPost(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbPrletter/addylbPrletter",map);
    }
    public Observable<JsonResult> getUserMessage(Map<String,String> map){
        return HttpClientUtils.getInstance().doPost(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbSysmsg/findBytoken",map);
    }
    public Observable<JsonResult> getSystemMessage(Map<String,String> map){
        return HttpClientUtils.getInstance().doPost(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbSysmsg/SystemNotification",map);
    }
    public void getUnreadMessage(String token,
                                 Function<JsonResult,JsonResult> function, MyObserver observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/ylbSysmsg/findtoken",
                "token",token,function,observer);
    }

    /**
     * Same single-parameter form as getUnreadMessage, but with no mapping function.
     */
    public void getGroup(String token, MyObserver observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/group/usergroup",
                        "token",token,observer);
    }

    public void getMimcInfo(Map<String, String> map, MyObserver observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/group/mimcInfo",map,observer);
    }
}
