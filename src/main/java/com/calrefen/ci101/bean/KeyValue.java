package com.calrefen.ci101.bean;

/**
 * One labelled row of a detail list, e.g. "订单编号" and the order number.
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
