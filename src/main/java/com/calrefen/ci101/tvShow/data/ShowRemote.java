/*
 * Posts the given parameter map to the findAll endpoint under the shared base URL through the
 * HttpClientUtils singleton and returns the response Observable.
 */
package com.calrefen.ci101.tvShow.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;

import java.util.Map;

public class ShowRemote{
    public Observable<JsonResult> getShow(Map<String, String> json){
        HttpClientUtils instance = HttpClientUtils.getInstance();
        String url = HttpClientUtils.BASEURL+"ylb/fstore/slowVisual/findAll";
        return instance.doPost(url,json);
    }
}
