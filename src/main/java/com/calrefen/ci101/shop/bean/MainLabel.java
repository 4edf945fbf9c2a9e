/*
 * Holds one category label with a selection flag that starts false.
 */
package com.calrefen.ci101.shop.bean;

public class MainLabel {
    public long id;
    public String name;
    public boolean isSelected;
    public String address;
}
