/*
 * Fetches the shop home-page data through the shared HttpClientUtils: banners, recommendations,
 * category labels and the user's order list. The two label methods pass a single stype value
 * through a key/value form of doPost instead of a map. Every result goes to a MyObserver.
 */
package com.calrefen.ci101.shop.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import java.util.Map;

public class MainRemote {
    public void getBanner(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shopping/findBanner",params,subscriber);
    }
    public void getRecommend(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shopping/findRecom",params,subscriber);
    }
    public void getRecommendLabel(String stype,MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shopping/findSort","stype",stype,subscriber);
    }
    public void getAllLabel(String stype,MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shopping/findSortAll","stype",stype,subscriber);
    }
    public void getOrder(Map<String, String> params,MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/findByUser",params,subscriber);
    }
}
