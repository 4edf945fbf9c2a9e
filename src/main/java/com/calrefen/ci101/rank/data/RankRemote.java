/*
 * Wraps the ranking endpoints as POST requests through the HttpClientUtils singleton. The methods
 * that return an Observable prefix HttpClientUtils.BASEURL to the path and leave subscribing to
 * the caller. The overloads taking a MyObserver pass the bare path and the observer to a different
 * doPost overload, which delivers the result itself. getTopRank builds its only parameter, the
 * token, from ContextUtil instead of taking a map.
 */
package com.calrefen.ci101.rank.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;

import java.util.Map;

public class RankRemote {
    public Observable<JsonResult> getRinkPro(Map<String,String> map){
        return HttpClientUtils.getInstance().doPost(HttpClientUtils.BASEURL+"ylb/fstore/ylbShare/rankingOpus",map);
    }


    public Observable<JsonResult> getRinkPeo(Map<String,String> map){
        return HttpClientUtils.getInstance().doPost(HttpClientUtils.BASEURL+"ylb/fstore/ylbShare/rankingPeo",map);
    }


    public Observable<JsonResult> getRinkHistoryPeo(Map<String, String> map){
        return HttpClientUtils.getInstance().doPost(HttpClientUtils.BASEURL+"ylb/fstore/ylbShare/rankingHPeo",map);
    }
    /**
     * Callback form of the history-people request: same path without BASEURL, and the result goes
     * to myObserver instead of being returned.
     */
    public void getRinkHistoryPeo(Map<String, String> map, MyObserver myObserver){
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/rankingHPeo",map,myObserver);
    }


    public Observable<JsonResult> getRinkHistoryPro(Map<String, String> map){
        return HttpClientUtils.getInstance().doPost(HttpClientUtils.BASEURL+"ylb/fstore/ylbShare/rankingHOpus",map);
    }
    public void getRinkHistoryPro(Map<String, String> map, MyObserver myObserver){
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/rankingHOpus",map,myObserver);
    }


    public void getTopRank(MyObserver myObserver){
        // Uses the key/value doPost overload, so the request carries exactly one parameter,
        // "token".
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/tRanking","token", ContextUtil.getToken(), myObserver);
    }
}
