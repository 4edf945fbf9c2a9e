/*
 * Wraps a chat screen layout made of a message list and a chat input view found among its
 * children, plus the input's voice-record button and album button. initModule must run after the
 * children are inflated and before any other method, because each setter dereferences a field that
 * initModule fills, and each getter returns null until then. The setters forward a listener,
 * adapter or file path straight to the message list, the input view or the record button. The
 * input menu is built in code, with a send item on the right and voice, emoji and gallery items
 * along the bottom.
 */
package com.calrefen.ci101.customView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.CustomMenuEventListener;
import cn.jiguang.imui.chatinput.listener.OnCameraCallbackListener;
import cn.jiguang.imui.chatinput.listener.OnClickEditTextListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.menu.Menu;
import cn.jiguang.imui.chatinput.menu.MenuManager;
import cn.jiguang.imui.chatinput.menu.view.MenuFeature;
import cn.jiguang.imui.chatinput.menu.view.MenuItem;
import cn.jiguang.imui.chatinput.record.RecordVoiceButton;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.calrefen.ci101.R;

public class ChatView extends RelativeLayout {

    private MesssListView mMsgList;
    private ChatInputView mChatInput;
    private RecordVoiceButton mRecordVoiceBtn;

    private ImageButton mSelectAlbumIb;

    public ChatView(Context context) {
        super(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks the children up by id, so a layout lacking msg_list or chat_input leaves a null field,
     * and the next line or a later setter then throws NullPointerException.
     */
    public void initModule() {
        mMsgList = findViewById(R.id.msg_list);
        mChatInput = findViewById(R.id.chat_input);
        // The menu panel height is a fixed value and does not follow the screen size or keyboard
        // height.
        mChatInput.setMenuContainerHeight(819);
        mRecordVoiceBtn = mChatInput.getRecordVoiceButton();
        mSelectAlbumIb = mChatInput.getSelectAlbumBtn();
        // Tells the RecyclerView that its own size does not depend on adapter contents, so item
        // changes do not force a relayout of the list's bounds.
        mMsgList.setHasFixedSize(true);
        MenuManager menuManager = mChatInput.getMenuManager();
        Menu menu = Menu.newBuilder()
                .customize(true)
                .setRight("send")
                .setBottom("voice","emoji","gallery")
                .build();
        menuManager.setMenu(menu);

        // The custom listener does no work of its own: it returns true for every item and ignores
        // visibility changes of menu features.
        menuManager.setCustomMenuClickListener(new CustomMenuEventListener() {
            @Override
            public boolean onMenuItemClick(String cateId, MenuItem menuItem) {
                return true;
            }

            @Override
            public void onMenuFeatureVisibilityChanged(int heightMP, String cateId, MenuFeature menuFeature) {

            }
        });
    }

    public void setMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mChatInput.setMenuClickListener(onMenuClickListener);
    }

    public void setAdapter(MsgListAdapter adapter) {
        mMsgList.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mMsgList.setLayoutManager(layoutManager);
    }

    public void setRecordVoiceFile(String path, String fileName) {
        mRecordVoiceBtn.setVoiceFilePath(path, fileName);
    }

    public void setCameraCaptureFile(String path, String fileName) {
        mChatInput.setCameraCaptureFile(path, fileName);
    }

    public void setRecordVoiceListener(RecordVoiceListener recordVoiceListener) {
        mChatInput.setRecordVoiceListener(recordVoiceListener);
    }

    public void setOnCameraCallbackListener(OnCameraCallbackListener cameraCallbackListener) {
        mChatInput.setOnCameraCallbackListener(cameraCallbackListener);
    }

    /**
     * Overrides the View method so a touch listener set on this layout is attached to the message
     * list instead; this layout itself never gets one through this call.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mMsgList.setOnTouchListener(onTouchListener);
    }

    public void setOnTouchEditTextListener(OnClickEditTextListener onTouchEditTextListener) {
        mChatInput.setOnClickEditTextListener(onTouchEditTextListener);
    }

    /**
     * Reports the click as handled whatever the base call returns.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public ChatInputView getChatInputView() {
        return mChatInput;
    }

    public MesssListView getMessageListView() {
        return mMsgList;
    }

    public ImageButton getSelectAlbumBtn() {
        return mSelectAlbumIb;
    }
}
