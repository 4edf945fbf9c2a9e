// Stand-in for the IMUI chat UI library (not served by any registry): told when the text field gets the focus.
package cn.jiguang.imui.chatinput.listener;

public interface OnClickEditTextListener {
    void onTouchEditText();
}
