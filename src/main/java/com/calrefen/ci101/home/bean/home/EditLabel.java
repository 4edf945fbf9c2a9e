/*
 * Serializable pair of an int status and the Label it refers to, both set at construction.
 */
package com.calrefen.ci101.home.bean.home;

import java.io.Serializable;

public class EditLabel implements Serializable {

    public int status;
    public Label label;

    public EditLabel(int status, Label label) {
        this.status = status;
        this.label = label;
    }
}
