/*
 * Record of one advertisement entry. Most values are strings, while id and the two sort fields are
 * boxed so that they can be null.
 */
package com.calrefen.ci101.home.bean.home;

public class ContentAds {

    public String address;
    public String cover;
    public Long id;
    public String intro1;
    public String intro;
    public String islike;
    public String urls;
    public String intro2;
    public String type;
    public String content;
    public String likenum;
    public String advertitle;

    public Integer recomsort;
    public Integer sorthot;

}
