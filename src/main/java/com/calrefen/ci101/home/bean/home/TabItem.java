/*
 * Plain data holder for one tab: a title plus normalIcon and selecteIcon strings, set through the
 * constructor or the public fields.
 */
package com.calrefen.ci101.home.bean.home;

public class TabItem {
    public String title;
    public String normalIcon;
    public String selecteIcon;

    public TabItem(String title, String normalIcon, String selecteIcon) {
        this.title = title;
        this.normalIcon = normalIcon;
        this.selecteIcon = selecteIcon;
    }

    public TabItem() {

    }
}
