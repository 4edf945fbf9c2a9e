// Stand-in for the IMUI chat UI library (not served by any registry): asked before a menu item acts (false cancels it) and told when a menu panel opens or closes.
package cn.jiguang.imui.chatinput.listener;

import cn.jiguang.imui.chatinput.menu.view.MenuFeature;
import cn.jiguang.imui.chatinput.menu.view.MenuItem;

public interface CustomMenuEventListener {
    boolean onMenuItemClick(String cateId, MenuItem menuItem);

    void onMenuFeatureVisibilityChanged(int heightMP, String cateId, MenuFeature menuFeature);
}
