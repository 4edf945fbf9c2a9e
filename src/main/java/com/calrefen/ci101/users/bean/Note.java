/*
 * Serializable note with id, title, content, creation time and an isChoose selection flag that
 * starts false.
 */
package com.calrefen.ci101.users.bean;

import java.io.Serializable;

public class Note implements Serializable {
    public long id;
    public String content;
    public String title;
    public String createTime;
    public boolean isChoose=false;
}
