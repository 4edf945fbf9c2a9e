/*
 * Posts the given form map to the hot-search endpoint under BASEURL and returns the reply as an
 * Observable of JsonResult; the presenter picks the threads.
 */
package com.calrefen.ci101.search.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;

import java.util.Map;

public class SearchRemote {
    public Observable<JsonResult> getHot(Map<String, String> map) {
        return HttpClientUtils.getInstance().doPost(HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/hotSearch", map);
    }
}
