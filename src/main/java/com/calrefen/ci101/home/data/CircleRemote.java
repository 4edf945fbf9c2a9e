/*
 * Posts label-group requests, passing the caller's parameter map and observer unchanged to
 * HttpClientUtils.
 */
package com.calrefen.ci101.home.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import java.util.Map;

public class CircleRemote {

    public void labelGroup(Map<String, String> params, MyObserver myObserver){
        HttpClientUtils.getInstance().doPost("ylb/fstore/group/labelGroup",params,myObserver);
    }
}
