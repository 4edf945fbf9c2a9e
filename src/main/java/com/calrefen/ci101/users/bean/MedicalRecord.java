/*
 * Serializable medical entry with id, content, address and creation time; the four-argument
 * constructor leaves orimap null for callers to set separately.
 */
package com.calrefen.ci101.users.bean;

import java.io.Serializable;

public class MedicalRecord  implements Serializable{
    public long id;
    public String content;
    public String address;
    public String createTime;
    public String orimap;

    public MedicalRecord(){}

    public MedicalRecord(long id, String content, String address, String createTime) {
        this.id = id;
        this.content = content;
        this.address = address;
        this.createTime = createTime;
    }
}
