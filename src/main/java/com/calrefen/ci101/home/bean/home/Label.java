package com.calrefen.ci101.home.bean.home;

import java.io.Serializable;

/**
 * A content label (channel/topic), parsed by Gson and passed around in extras, bundles and ACache.
 * type "1", "3" and "10" pick how the label's page is shown.
 */
public class Label implements Serializable {
    public long id;
    public String labelName;
    public String type;
    public String info;     //标题
    public String address;  //图片
    public String addr;     //网页链接
    public long labelId;

    public Label() {
    }

    /**
     * The only caller fixes id, labelName and type; the ints and the last two strings before type
     * have no field in this app.
     */
    public Label(long id, String labelName, String info, String address, String addr, int unused1,
                 int unused2, String unused3, String unused4, String type) {
        this.id = id;
        this.labelName = labelName;
        this.info = info;
        this.address = address;
        this.addr = addr;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getLabelName() {
        return labelName;
    }
}
