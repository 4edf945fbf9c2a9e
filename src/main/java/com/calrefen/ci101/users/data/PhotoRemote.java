/*
 * Posts a string map to findMypic and an Object map via doPostWithFile to addMypic, both under the
 * same ylbPhysical prefix as MedicalRecordRemote, and returns each JsonResult Observable directly.
 */
package com.calrefen.ci101.users.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;

import java.util.Map;

public class PhotoRemote {
    public Observable<JsonResult> get(Map<String,String> map){
        return HttpClientUtils.getInstance().doPost(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbPhysical/findMypic",map);
    }
    public Observable<JsonResult> add(Map<String, Object> file2){
        return HttpClientUtils.getInstance().doPostWithFile(
                HttpClientUtils.BASEURL+"ylb/fstore/ylbPhysical/addMypic",file2);
    }
}
