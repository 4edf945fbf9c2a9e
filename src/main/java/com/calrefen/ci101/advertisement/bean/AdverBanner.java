/*
 * Plain data holder for a banner's id, lifeId, url, address and type.
 */
package com.calrefen.ci101.advertisement.bean;

public class AdverBanner{
    public long id;
    public long lifeId;
    public String url;
    public String address;
    public String type;
}
