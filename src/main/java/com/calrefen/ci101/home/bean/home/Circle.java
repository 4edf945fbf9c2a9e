/*
 * Circle summary record holding group and owner fields, the banner list, and the member list whose
 * entries choose their row type from isOwn.
 */
package com.calrefen.ci101.home.bean.home;

import com.calrefen.ci101.home.bean.group.GroupMember;
import com.calrefen.ci101.shop.bean.Banner;

import java.util.List;

public class Circle {

    public long id;
    public long topicId;
    public String grouphead;
    public String isjoin;
    public String msgnum;
    public long userid;
    public String username;
    public String userhead;
    public String usernum;                           //用户人数

    public List<Banner> listbanner;
    public List<GroupMember> listuser;


}
