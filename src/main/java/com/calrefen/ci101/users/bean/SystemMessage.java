/*
 * Multi-type message entry holding a system or a user message, picked by type.
 */
package com.calrefen.ci101.users.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SystemMessage implements MultiItemEntity {
    public static final int SYSTEM = 1;
    public static final int USER = 2;
    public SystemMessageSystem system;
    public SystemMessageUser user;
    /**
     * The only constructor always overwrites this default with its argument.
     */
    public int type = SYSTEM;

    public SystemMessage(int type, SystemMessageSystem system, SystemMessageUser user) {
        this.system = system;
        this.user = user;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
