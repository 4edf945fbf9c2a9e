// Stand-in for the IMUI chat UI library (not served by any registry): avatar size and corner radius of the message rows.
package cn.jiguang.imui.messages;

import android.content.Context;

public class MessageListStyle {
    private final int mAvatarSize;
    private final int mAvatarRadius;

    public MessageListStyle(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mAvatarSize = (int) (40 * density);
        mAvatarRadius = (int) (4 * density);
    }

    public int getAvatarWidth() {
        return mAvatarSize;
    }

    public int getAvatarHeight() {
        return mAvatarSize;
    }

    public int getAvatarRadius() {
        return mAvatarRadius;
    }
}
