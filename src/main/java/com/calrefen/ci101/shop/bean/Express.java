/*
 * Holds one logistics step: acceptance station, acceptance time and remark, all as strings.
 */
package com.calrefen.ci101.shop.bean;

public class Express {
    public String AcceptStation;
    public String AcceptTime;
    public String Remark;
}
