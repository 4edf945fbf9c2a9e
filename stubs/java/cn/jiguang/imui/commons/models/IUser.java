// Stand-in for the IMUI chat UI library (not served by any registry): the sender of a message.
package cn.jiguang.imui.commons.models;

public interface IUser {
    String getId();

    String getDisplayName();

    String getAvatarFilePath();
}
