/*
 * User entry with id, name, head and headorimap; no constructor sets the more field, so it starts
 * at 0.
 */
package com.calrefen.ci101.home.bean.home;

public class ContentTopOff {

    public long id;
    public String userName;
    public String userHead;
    public String headorimap;
    public int more;


    public ContentTopOff(){

    }

    public ContentTopOff(long id, String userName, String userHead, String headorimap) {
        this.id = id;
        this.userName = userName;
        this.userHead = userHead;
        this.headorimap = headorimap;
    }
}
