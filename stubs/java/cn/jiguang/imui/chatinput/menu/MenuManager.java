// Stand-in for the IMUI chat UI library (not served by any registry): applies a Menu to its ChatInputView and holds the custom menu listener.
package cn.jiguang.imui.chatinput.menu;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.CustomMenuEventListener;

public class MenuManager {
    private final ChatInputView mInputView;
    private CustomMenuEventListener mListener;

    public MenuManager(ChatInputView inputView) {
        mInputView = inputView;
    }

    // A menu that is not customised leaves the default items (send; voice, emoji, gallery).
    public void setMenu(Menu menu) {
        if (menu.customize) {
            mInputView.setMenuItems(menu.right, menu.bottom);
        }
    }

    public void setCustomMenuClickListener(CustomMenuEventListener listener) {
        mListener = listener;
    }

    public CustomMenuEventListener getCustomMenuClickListener() {
        return mListener;
    }
}
