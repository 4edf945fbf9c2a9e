/*
 * Selectable report reason with its display text and a choice flag that starts false.
 */
package com.calrefen.ci101.home.bean.home;

public class Report  {
    public String text;
    public boolean isChoose = false;

    public Report(String text) {
        this.text = text;
    }
}
