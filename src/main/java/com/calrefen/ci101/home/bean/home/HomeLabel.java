/*
 * Plain label record with two address strings, a name and an id.
 */
package com.calrefen.ci101.home.bean.home;

public class HomeLabel {

    public String address;
    public String seaddress;
    public String name;
    public long id;

}
