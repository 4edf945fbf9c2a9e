/*
 * Offers two POST paths, each twice: once for a MyObserverString and once for a MyObserver, so the
 * caller's observer type picks the matching HttpClientUtils.doPost overload. Each pair sends the
 * same path and arguments.
 */
package com.calrefen.ci101.users.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.util.HttpClientUtils;

import java.util.Map;

public class OfficialRemote {

    public void getOff(Map<String,String> map,MyObserverString observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/ylbUser/authenType1",map,observer);
    }

    public void getOff(Map<String,String> map,MyObserver observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/ylbUser/authenType1",map,observer);
    }

    /**
     * Passes null for the form map, so no parameters are built here; what doPost does with null
     * rests with HttpClientUtils.
     */
    public void getOffType(MyObserverString observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/ylbShare/Authen",null,observer);
    }

    public void getOffType(MyObserver observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/ylbShare/Authen",null,observer);
    }
}
