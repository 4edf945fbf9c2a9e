// Stand-in for the IMUI chat UI library (not served by any registry): a panel that a menu item opens below the input (voice button, emoji, gallery).
package cn.jiguang.imui.chatinput.menu.view;

import android.content.Context;
import android.widget.LinearLayout;

public class MenuFeature extends LinearLayout {
    public MenuFeature(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
