/*
 * Serializable data holder for one post: its id, media and cover URLs, text, creation time, string
 * counters and like flag.
 */
package com.calrefen.ci101.tvShow.bean;

import java.io.Serializable;

public class Show implements Serializable{
    public long id;
    public String urls;
    public String coverurl;
    public String createtime;
    public String content;
    public String viewnum;
    public String likenum;
    public String comnum;
    public String islike;
}
