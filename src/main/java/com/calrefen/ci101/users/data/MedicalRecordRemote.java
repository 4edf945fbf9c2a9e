/*
 * Wraps three POST endpoints under BASEURL: find and delete send string maps through doPost, while
 * add sends an Object map through doPostWithFile. Each returns the JsonResult Observable directly,
 * with no mapping here, leaving subscription to the caller.
 */
package com.calrefen.ci101.users.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;

import java.util.Map;

public class MedicalRecordRemote {
    public Observable<JsonResult> get(Map<String,String> map){
        return HttpClientUtils.getInstance().doPost(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbPhysical/findAll",map);
    }
    public Observable<JsonResult> del(Map<String,String> map){
        return HttpClientUtils.getInstance().doPost(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbPhysical/delPhysical",map);
    }
    /**
     * Values are Object rather than String because doPostWithFile takes a Map<String,Object>,
     * unlike doPost above.
     */
    public Observable<JsonResult> add(Map<String,Object> map){
        return HttpClientUtils.getInstance().doPostWithFile(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbPhysical/addPhysical",map);
    }
}
