/*
 * Issues reward-order requests through HttpClientUtils. rewardOrder returns an Observable built on
 * the full BASEURL path for the caller to subscribe to, while the other methods pass a relative
 * path and an observer.
 */
package com.calrefen.ci101.home.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;

import java.util.Map;

public class RewardRemote {

    /**
     * RewardPresenter subscribes to this on the io scheduler and observes it on the Android main
     * thread.
     */
    public Observable<JsonResult> rewardOrder(Map<String, String> map) {
        return HttpClientUtils.getInstance().doPost(HttpClientUtils.BASEURL + "ylb/fstore/rewardOrder/reward", map);
    }

    public void localPay(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/rewardOrder/localPay", map, observer);
    }

    /**
     * Sends one key/value pair through doPost2 instead of a map. RewardPresenter.init passes
     * "shareId" as the key.
     */
    public void init(String key, String value, MyObserver observer) {
        HttpClientUtils.getInstance().doPost2("ylb/fstore/rewardOrder/countByShareId", key, value, observer);
    }

    public void getRewardRecord(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/rewardOrder/findByShareId", map, observer);
    }

    public void getRewardRank(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/rewardOrder/rank", map, observer);
    }

    public void getPayStatus(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/rewardOrder/isState", map, observer);
    }
}
