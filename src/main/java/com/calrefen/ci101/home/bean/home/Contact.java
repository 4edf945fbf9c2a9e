/*
 * Plain record with id, companyName, delFlag and url strings.
 */
package com.calrefen.ci101.home.bean.home;

public class Contact {

    public long id;
    public String companyName;
    public String delFlag;
    public String url;
}
