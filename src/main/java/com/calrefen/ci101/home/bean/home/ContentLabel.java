/*
 * Label card record with id, name, picture and recontent text; the four-argument constructor takes
 * name before pic, unlike the field order.
 */
package com.calrefen.ci101.home.bean.home;

public class ContentLabel {

    public Long labelid;
    public String pic;
    public String labelname;
    public String recontent;


    public ContentLabel(){

    }

    public ContentLabel(Long labelid, String labelname,String pic,String recontent) {
        this.labelid = labelid;
        this.labelname = labelname;
        this.pic = pic;
        this.recontent = recontent;
    }
}
