/*
 * Serializable group record whose flags and counts are strings. getGroupName converts the stored
 * name with Tools.unicode2String, and isjoin turns the string flag into a boolean.
 */
package com.calrefen.ci101.home.bean.group;

import android.text.TextUtils;

import com.calrefen.ci101.util.Tools;

import java.io.Serializable;

public class GroupInfor implements Serializable {

    public long id;
    public String groupName;
    public String groupHead;
    public String isjoin;
    public String isOwn;
    public String countnum;
    public String maxnum;

    public long topicId;

    public String getGroupName() {
        return Tools.unicode2String(groupName);
    }

    /**
     * Only the exact string "1" counts as joined; null, empty, "0" or "true" all yield false.
     */
    public boolean isjoin() {

        if(TextUtils.isEmpty(isjoin)){

            return false;
        }else {

            return isjoin.equals("1");
        }

    }
}
