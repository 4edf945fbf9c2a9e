/*
 * Plain holder pairing a type code and name with its labels.
 */
package com.calrefen.ci101.upload.bean;

import com.calrefen.ci101.home.bean.home.Label;

import java.util.List;

public class ListType {
    public String type;
    public String name;
    public List<Label> list;
}
