/*
 * Serializable system notice with title, info, address, creation time, read state and row number.
 */
package com.calrefen.ci101.users.bean;

import java.io.Serializable;

public class SystemMessageSystem implements Serializable {
    public long id;
    public String title;
    public String info;
    public String address;
    public String createTime;
    public String isRead;
    public int rownum;
}
