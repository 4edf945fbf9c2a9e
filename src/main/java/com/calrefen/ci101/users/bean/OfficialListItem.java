/*
 * Multi-type list entry pairing a ListItem with a type code, LISTITEM or OFF, which getItemType
 * returns for layout selection.
 */
package com.calrefen.ci101.users.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrefen.ci101.home.bean.home.ListItem;

public class OfficialListItem implements MultiItemEntity {
    public static final int LISTITEM=1;
    public static final int OFF=2;

    public ListItem listItem;

    public int type;

    public OfficialListItem(ListItem listItem, int type) {
        this.listItem = listItem;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
