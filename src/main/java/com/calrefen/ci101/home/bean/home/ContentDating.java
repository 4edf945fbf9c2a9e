/*
 * Plain record holding an id, a url and an intro text.
 */
package com.calrefen.ci101.home.bean.home;

public class ContentDating {

    public long id;
    public String url;
    public String intro;

}
