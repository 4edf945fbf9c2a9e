package com.calrefen.ci101.home.data;

import cn.jiguang.imui.commons.models.IUser;

/**
 * Chat sender for the IMUI list. The avatar may be a URL, a file path or "R.drawable.xxx", which
 * the chat screens' image loaders resolve.
 */
public class DefaultUser implements IUser {
    private String id;
    private String displayName;
    private String avatar;

    public DefaultUser(String id, String displayName, String avatar) {
        this.id = id;
        this.displayName = displayName;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAvatarFilePath() {
        return avatar;
    }
}
