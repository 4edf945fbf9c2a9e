/*
 * Named group of ContentTopOff entries with its own id.
 */
package com.calrefen.ci101.home.bean.home;

import java.util.List;

public class ContentTopOffList {

    public long id;
    public String name;
    public List<ContentTopOff> list;
}
