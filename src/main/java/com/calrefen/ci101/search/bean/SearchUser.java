/*
 * Holds one user search hit, decoded by Gson from the user search result list.
 */
package com.calrefen.ci101.search.bean;

public class SearchUser {
    public String head;
    public String name;
    public String likenum;
    public String isAuthen;
    public String islike;
    public long id;
}
