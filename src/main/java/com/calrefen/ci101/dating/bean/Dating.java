/*
 * Holds one dating entry as public fields, most of them marked @Bindable so data binding generates
 * BR ids for them. Extending BaseObservable lets bound layouts observe the object, and
 * Serializable lets the whole entry be put into an Intent or Bundle.
 */
package com.calrefen.ci101.dating.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.io.Serializable;

public class Dating extends BaseObservable implements Serializable {
    @Bindable
    public String userName;
    public String size;
    @Bindable
    public String height;
    @Bindable
    public String orimap;
    @Bindable
    public String  money;
    @Bindable
    public String childFlag;
    @Bindable
    public String likenum; //喜欢的数量
    @Bindable
    public String marryFlag;
    @Bindable
    public String carFlag;
    @Bindable
    public String conmodel;
    @Bindable
    public String spIntro;
    public String state;
    @Bindable
    public String education;
    @Bindable
    public String spAge;
    @Bindable
    public String intro;
    @Bindable
    public String sex;
    @Bindable
    public String islike; // 是否喜欢数据项
    public String reson;
    @Bindable
    public String place;
    @Bindable
    public String spMoney;
    @Bindable
    public String work;
    @Bindable
    public String age;
    /**
     * userId and id are longs, so an unset value reads as 0, not null as with the String fields.
     */
    @Bindable
    public long userId;
    public long id;
    @Bindable
    public String spHeight;
    @Bindable
    public String houseFlag;
    @Bindable
    public String placeCode;
    @Bindable
    public String address;
    @Bindable
    public String createTime;
    @Bindable
    public String spchildFlag;
    public int sort;
    @Bindable
    public String spEducation;
}
