/*
 * Holds one hot search entry; Gson fills it from the hot-search response's result list.
 */
package com.calrefen.ci101.search.bean;

public class Hot {
    public String clicknum;
    public String content;
    public long id;
}
