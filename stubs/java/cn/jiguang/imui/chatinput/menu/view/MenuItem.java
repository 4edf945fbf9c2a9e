// Stand-in for the IMUI chat UI library (not served by any registry): a button of the input's menu, tagged with its name ("send", "voice", "emoji", "gallery").
package cn.jiguang.imui.chatinput.menu.view;

import android.content.Context;
import android.widget.Button;

public class MenuItem extends Button {
    public MenuItem(Context context) {
        super(context);
    }
}
