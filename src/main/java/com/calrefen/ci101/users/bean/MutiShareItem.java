/*
 * Wraps one payload, a Dating, an Advertise or a ListItem, as a multi-type list entry whose
 * getItemType returns type so a multi-item adapter can pick the layout. Each constructor fills
 * only its own payload and leaves the other two null.
 */
package com.calrefen.ci101.users.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrefen.ci101.advertisement.bean.Advertise;
import com.calrefen.ci101.dating.bean.Dating;
import com.calrefen.ci101.home.bean.home.ListItem;

public class MutiShareItem implements MultiItemEntity {
    /**
     * Type codes for the entry; no constructor checks that the code passed matches the payload
     * given, and SHARE and TOPIC have no payload field of their own.
     */
    public static final int SHARE=1;
    public static final int DATING=2;
    public static final int ADVER=3;
    public static final int TOPIC=4;
    public int type;
    public Dating dating;
    public Advertise adver;
    public ListItem listItems;

    public MutiShareItem() {
    }

    public MutiShareItem(int type, Dating dating) {
        this.type = type;
        this.dating = dating;
    }

    public MutiShareItem(int type, Advertise adver) {
        this.type = type;
        this.adver = adver;
    }

    public MutiShareItem(int type, ListItem listItems) {
        this.type = type;
        this.listItems = listItems;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
