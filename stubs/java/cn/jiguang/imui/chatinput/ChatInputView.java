// Stand-in for the IMUI chat UI library (not served by any registry): the chat input. A text field
// with the menu's right-hand items beside it, the bottom items below, and under them a panel
// (voice button, emoji, gallery) that the bottom items open and close. "send" hands the ticked
// gallery files to onSendFiles and the typed text to onSendTextMessage (cleared when accepted).
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

import cn.jiguang.imui.chatinput.listener.CustomMenuEventListener;
import cn.jiguang.imui.chatinput.listener.OnCameraCallbackListener;
import cn.jiguang.imui.chatinput.listener.OnClickEditTextListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.menu.MenuManager;
import cn.jiguang.imui.chatinput.menu.view.MenuFeature;
import cn.jiguang.imui.chatinput.menu.view.MenuItem;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.photo.SelectPhotoView;
import cn.jiguang.imui.chatinput.record.RecordVoiceButton;

public class ChatInputView extends LinearLayout {
    private final LinearLayout mInputBar;
    private final LinearLayout mBottomBar;
    private final EditText mInput;
    private final FrameLayout mMenuContainer;
    private final RecordVoiceButton mRecordVoiceButton;
    private final SelectPhotoView mSelectPhotoView;
    private final ImageButton mSelectAlbumBtn;
    private final MenuFeature mVoiceFeature;
    private final MenuFeature mEmojiFeature;
    private final MenuFeature mGalleryFeature;
    private final MenuManager mMenuManager = new MenuManager(this);
    private String mOpenFeature;
    private OnMenuClickListener mMenuClickListener;
    private OnClickEditTextListener mClickEditTextListener;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInputBar = new LinearLayout(context);
        mInput = new EditText(context);
        mInputBar.addView(mInput, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(mInputBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBottomBar = new LinearLayout(context);
        addView(mBottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMenuContainer = new FrameLayout(context);
        mMenuContainer.setVisibility(GONE);
        addView(mMenuContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (240 * getResources().getDisplayMetrics().density)));

        mRecordVoiceButton = new RecordVoiceButton(context);
        mVoiceFeature = new MenuFeature(context);
        mVoiceFeature.addView(mRecordVoiceButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final String[] emoji = new String[32];
        for (int i = 0; i < emoji.length; i++) {
            emoji[i] = new String(Character.toChars(0x1F600 + i));
        }
        GridView emojiGrid = new GridView(context);
        emojiGrid.setNumColumns(8);
        emojiGrid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
        emojiGrid.setOnItemClickListener((parent, view, position, id) -> mInput.getText().replace(
                Math.max(mInput.getSelectionStart(), 0), Math.max(mInput.getSelectionEnd(), 0), emoji[position]));
        mEmojiFeature = new MenuFeature(context);
        mEmojiFeature.addView(emojiGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mSelectPhotoView = new SelectPhotoView(context);
        mSelectAlbumBtn = new ImageButton(context);
        mSelectAlbumBtn.setImageResource(android.R.drawable.ic_menu_gallery);
        mGalleryFeature = new MenuFeature(context);
        mGalleryFeature.addView(mSelectPhotoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mGalleryFeature.addView(mSelectAlbumBtn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dismissMenuLayout();
                if (mClickEditTextListener != null) {
                    mClickEditTextListener.onTouchEditText();
                }
            }
        });
        setMenuItems(new String[]{"send"}, new String[]{"voice", "emoji", "gallery"});
    }

    // Called by MenuManager.setMenu.
    public void setMenuItems(String[] right, String[] bottom) {
        mInputBar.removeViews(1, mInputBar.getChildCount() - 1);
        mBottomBar.removeAllViews();
        for (String name : right) {
            mInputBar.addView(menuItem(name));
        }
        for (String name : bottom) {
            mBottomBar.addView(menuItem(name), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private MenuItem menuItem(final String name) {
        final MenuItem item = new MenuItem(getContext());
        item.setTag(name);
        item.setText("send".equals(name) ? "发送" : "voice".equals(name) ? "语音" : "emoji".equals(name) ? "表情"
                : "gallery".equals(name) ? "相册" : name);
        item.setOnClickListener(v -> onMenuItemClick(name, item));
        return item;
    }

    private void onMenuItemClick(String name, MenuItem item) {
        CustomMenuEventListener custom = mMenuManager.getCustomMenuClickListener();
        if (custom != null && !custom.onMenuItemClick(name, item)) {
            return;
        }
        OnMenuClickListener l = mMenuClickListener;
        switch (name) {
            case "send":
                send();
                break;
            case "voice":
                if (l == null || l.switchToMicrophoneMode()) {
                    toggleFeature(name, mVoiceFeature);
                }
                break;
            case "emoji":
                if (l == null || l.switchToEmojiMode()) {
                    toggleFeature(name, mEmojiFeature);
                }
                break;
            case "gallery":
                if (l == null || l.switchToGalleryMode()) {
                    toggleFeature(name, mGalleryFeature);
                }
                break;
            default:
                break;
        }
    }

    private void send() {
        if (mMenuClickListener == null) {
            return;
        }
        List<FileItem> files = mSelectPhotoView.getSelectedFiles();
        if (!files.isEmpty()) {
            mSelectPhotoView.clearSelection();
            mMenuClickListener.onSendFiles(files);
            if (mInput.length() == 0) {
                return;
            }
        }
        if (mMenuClickListener.onSendTextMessage(mInput.getText().toString())) {
            mInput.setText("");
        }
    }

    private void toggleFeature(String name, MenuFeature feature) {
        if (mMenuContainer.getVisibility() == VISIBLE && name.equals(mOpenFeature)) {
            dismissMenuLayout();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
        mMenuContainer.removeAllViews();
        mMenuContainer.addView(feature);
        mMenuContainer.setVisibility(VISIBLE);
        mOpenFeature = name;
        CustomMenuEventListener custom = mMenuManager.getCustomMenuClickListener();
        if (custom != null) {
            custom.onMenuFeatureVisibilityChanged(VISIBLE, name, feature);
        }
    }

    public void dismissMenuLayout() {
        if (mMenuContainer.getVisibility() != VISIBLE) {
            return;
        }
        mMenuContainer.setVisibility(GONE);
        CustomMenuEventListener custom = mMenuManager.getCustomMenuClickListener();
        if (custom != null && mMenuContainer.getChildCount() > 0) {
            custom.onMenuFeatureVisibilityChanged(GONE, mOpenFeature, (MenuFeature) mMenuContainer.getChildAt(0));
        }
    }

    public int getMenuState() {
        return mMenuContainer.getVisibility();
    }

    public void setMenuContainerHeight(int height) {
        mMenuContainer.getLayoutParams().height = height;
        mMenuContainer.requestLayout();
    }

    public RecordVoiceButton getRecordVoiceButton() {
        return mRecordVoiceButton;
    }

    public ImageButton getSelectAlbumBtn() {
        return mSelectAlbumBtn;
    }

    public MenuManager getMenuManager() {
        return mMenuManager;
    }

    public EditText getInputView() {
        return mInput;
    }

    public SelectPhotoView getSelectPhotoView() {
        return mSelectPhotoView;
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        mMenuClickListener = listener;
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        mRecordVoiceButton.setRecordVoiceListener(listener);
    }

    // The menus here have no camera item (the app's has none), so no picture is ever taken.
    public void setCameraCaptureFile(String path, String fileName) {
    }

    /**
     * The listener is dropped. The library keeps it and tells it when a picture is taken or a
     * video is recorded, but this stub never calls it.
     */
    public void setOnCameraCallbackListener(OnCameraCallbackListener listener) {
    }

    public void setOnClickEditTextListener(OnClickEditTextListener listener) {
        mClickEditTextListener = listener;
    }
}
