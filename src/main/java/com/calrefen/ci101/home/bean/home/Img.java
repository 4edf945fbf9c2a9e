/*
 * Single-field record holding one image url as a string.
 */
package com.calrefen.ci101.home.bean.home;

public class Img {

    public String url;
}
