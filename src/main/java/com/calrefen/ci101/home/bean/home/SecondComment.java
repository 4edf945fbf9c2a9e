/*
 * Reply to a comment that names its creator and its target. getUsername returns the converted
 * createname, and getTargetname and getContent pass their fields through Tools.unicode2String.
 * targetid is held as a string while createid is a long.
 */
package com.calrefen.ci101.home.bean.home;

import com.calrefen.ci101.util.Tools;

public class SecondComment {

    public long id;
    public String createhead;
    public String createname;
    public long createid;
    public String targetname;
    public String targetid;
    public String createtime;
    public String likenum;
    public String islike;
    public String content;
    public String topictype;
    public String isAuthen;

    public String getUsername() {
        return Tools.unicode2String(createname);
    }

    public String getTargetname() {

        return Tools.unicode2String(targetname);
    }

    public String getContent() {

       return Tools.unicode2String(content);
    }
}
