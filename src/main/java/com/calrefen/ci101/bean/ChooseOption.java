/*
 * Holds one selectable option: a display name, an integer value, and a free tag object for any
 * data the caller attaches.
 */
package com.calrefen.ci101.bean;

public class ChooseOption {
    public String cb_name;
    public int cb_value;

    public Object tag;

    public ChooseOption() {
    }

    public ChooseOption(String cb_name, int cb_value) {
        this.cb_name = cb_name;
        this.cb_value = cb_value;
    }
}
