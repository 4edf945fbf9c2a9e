/*
 * Public-field holder for one delivery address; it implements Serializable, so instances can go
 * through Java object serialization.
 */
package com.calrefen.ci101.shop.bean;

import java.io.Serializable;

public class Addr implements Serializable {
    public String address;
    public String phone;
    public String consignee;
    public String seleaddName;
    public String defaultFlag;
    public long id;
}
