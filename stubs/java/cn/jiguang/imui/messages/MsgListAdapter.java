// Stand-in for the IMUI chat UI library (not served by any registry): the message list adapter.
// Index 0 is the newest message and the list is laid out bottom-up, so it shows at the bottom.
// Rows are built in code: time, avatar, and a text / picture / voice / video bubble with a
// sending or failed mark.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;
import cn.jiguang.imui.view.RoundImageView;

public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<BaseMessageViewHolder<MESSAGE>> {
    private final ImageLoader mImageLoader;
    private final List<MESSAGE> mItems = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private MessageListStyle mStyle;
    private OnMsgClickListener<MESSAGE> mMsgClickListener;
    private OnAvatarClickListener<MESSAGE> mAvatarClickListener;
    private OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;
    private OnMsgStatusViewClickListener<MESSAGE> mStatusViewClickListener;
    private int mAudioMode;
    private MediaPlayer mPlayer;
    private MESSAGE mPlaying;

    // senderId and holders are accepted for the original signature; rows are the built-in ones.
    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void addToStart(MESSAGE message, boolean scrollToBottom) {
        mItems.add(0, message);
        notifyItemInserted(0);
        if (scrollToBottom && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    // messages are oldest first; they go after the existing (newer) ones, newest of them first.
    public void addToEndChronologically(List<MESSAGE> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        int start = mItems.size();
        for (int i = messages.size() - 1; i >= 0; i--) {
            mItems.add(messages.get(i));
        }
        notifyItemRangeInserted(start, messages.size());
    }

    public void updateMessage(MESSAGE message) {
        for (int i = 0; i < mItems.size(); i++) {
            MESSAGE item = mItems.get(i);
            if (item == message || (message.getMsgId() != null && message.getMsgId().equals(item.getMsgId()))) {
                mItems.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public List<MESSAGE> getMessageList() {
        return mItems;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView == null ? null : mRecyclerView.getLayoutManager();
    }

    // 0 plays voice on the loudspeaker; any other mode (earpiece chosen, headset plugged) on the call stream.
    public void setAudioPlayByEarPhone(int mode) {
        mAudioMode = mode;
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        mMsgClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        mAvatarClickListener = listener;
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        mMsgLongClickListener = listener;
    }

    public void setMsgStatusViewClickListener(OnMsgStatusViewClickListener<MESSAGE> listener) {
        mStatusViewClickListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mStyle = new MessageListStyle(recyclerView.getContext());
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, true));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = null;
        stopVoice();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This stub has only two view types, sent and other, while the IMUI adapter gives each
        // message kind (text, image, voice, video and so on) its own view type.
        return kind(mItems.get(position)).startsWith("SEND_") ? 1 : 0;
    }

    @Override
    public BaseMessageViewHolder<MESSAGE> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent.getContext(), viewType == 1);
    }

    @Override
    public void onBindViewHolder(BaseMessageViewHolder<MESSAGE> holder, int position) {
        holder.mImageLoader = mImageLoader;
        holder.mMsgClickListener = mMsgClickListener;
        holder.mAvatarClickListener = mAvatarClickListener;
        if (holder instanceof DefaultMessageViewHolder && mStyle != null) {
            ((DefaultMessageViewHolder) holder).applyStyle(mStyle);
        }
        holder.onBind(mItems.get(position));
    }

    private static String kind(IMessage message) {
        IMessage.MessageType[] types = IMessage.MessageType.values();
        int type = message.getType();
        return type >= 0 && type < types.length ? types[type].name() : "";
    }

    private void toggleVoice(MESSAGE message) {
        boolean same = message == mPlaying;
        stopVoice();
        if (same || TextUtils.isEmpty(message.getMediaFilePath())) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(mAudioMode == 0 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(message.getMediaFilePath());
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> stopVoice());
            player.prepareAsync();
            mPlayer = player;
            mPlaying = message;
        } catch (Exception e) {
            player.release();
        }
    }

    private void stopVoice() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        mPlaying = null;
    }

    private class RowHolder extends BaseMessageViewHolder<MESSAGE> {
        private final TextView mTime;
        private final RoundImageView mAvatar;
        private final LinearLayout mBubble;
        private final ImageView mPicture;
        private final TextView mText;
        private final ProgressBar mProgress;
        private final TextView mFailed;
        private final int mPictureSize;

        RowHolder(Context context, boolean send) {
            super(new LinearLayout(context));
            float dp = context.getResources().getDisplayMetrics().density;
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setPadding((int) (8 * dp), (int) (6 * dp), (int) (8 * dp), (int) (6 * dp));
            mTime = new TextView(context);
            mTime.setGravity(Gravity.CENTER);
            mTime.setTextSize(12);
            mTime.setTextColor(Color.GRAY);
            root.addView(mTime, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout row = new LinearLayout(context);
            row.setGravity((send ? Gravity.END : Gravity.START) | Gravity.TOP);
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            int avatarSize = mStyle != null ? mStyle.getAvatarWidth() : (int) (40 * dp);
            mAvatar = new RoundImageView(context);
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mAvatar.setBorderRadius(mStyle != null ? mStyle.getAvatarRadius() : (int) (4 * dp));
            mBubble = new LinearLayout(context);
            mBubble.setOrientation(LinearLayout.VERTICAL);
            mBubble.setBackgroundColor(send ? 0xFFA0E75A : Color.WHITE);
            mBubble.setPadding((int) (8 * dp), (int) (6 * dp), (int) (8 * dp), (int) (6 * dp));
            mPicture = new ImageView(context);
            mPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mPictureSize = (int) (120 * dp);
            mBubble.addView(mPicture, new LinearLayout.LayoutParams(mPictureSize, mPictureSize));
            mText = new TextView(context);
            mText.setTextSize(16);
            mText.setTextColor(Color.BLACK);
            mText.setMaxWidth((int) (220 * dp));
            mBubble.addView(mText);
            FrameLayout status = new FrameLayout(context);
            mProgress = new ProgressBar(context);
            status.addView(mProgress, new FrameLayout.LayoutParams((int) (20 * dp), (int) (20 * dp), Gravity.CENTER));
            mFailed = new TextView(context);
            mFailed.setText("!");
            mFailed.setGravity(Gravity.CENTER);
            mFailed.setTextColor(Color.WHITE);
            mFailed.setBackgroundColor(Color.RED);
            status.addView(mFailed, new FrameLayout.LayoutParams((int) (20 * dp), (int) (20 * dp), Gravity.CENTER));

            LinearLayout.LayoutParams side = new LinearLayout.LayoutParams((int) (28 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams middle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            middle.leftMargin = middle.rightMargin = (int) (8 * dp);
            LinearLayout.LayoutParams avatar = new LinearLayout.LayoutParams(avatarSize, mStyle != null ? mStyle.getAvatarHeight() : avatarSize);
            if (send) {
                row.addView(status, side);
                row.addView(mBubble, middle);
                row.addView(mAvatar, avatar);
            } else {
                row.addView(mAvatar, avatar);
                row.addView(mBubble, middle);
                row.addView(status, side);
            }
        }

        @Override
        public void onBind(final MESSAGE message) {
            String time = message.getTimeString();
            mTime.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
            mTime.setText(time);
            IUser user = message.getFromUser();
            mAvatar.setImageDrawable(null);
            if (mImageLoader != null && user != null && !TextUtils.isEmpty(user.getAvatarFilePath())) {
                mImageLoader.loadAvatarImage(mAvatar, user.getAvatarFilePath());
            }
            String kind = kind(message);
            final boolean voice = kind.endsWith("_VOICE");
            boolean video = kind.endsWith("_VIDEO");
            boolean picture = video || kind.endsWith("_IMAGE");
            mPicture.setVisibility(picture ? View.VISIBLE : View.GONE);
            mPicture.setImageDrawable(null);
            ViewGroup.LayoutParams size = mPicture.getLayoutParams();
            size.width = size.height = mPictureSize;
            if (picture && mImageLoader != null && !TextUtils.isEmpty(message.getMediaFilePath())) {
                if (video) {
                    mImageLoader.loadVideo(mPicture, message.getMediaFilePath());
                } else {
                    mImageLoader.loadImage(mPicture, message.getMediaFilePath());
                }
            }
            long seconds = message.getDuration();
            String text = voice ? "\uD83D\uDD0A " + seconds + "\""
                    : video ? "\u25B6 " + seconds / 60 + ":" + String.format("%02d", seconds % 60)
                    : picture ? null : message.getText();
            mText.setVisibility(text == null ? View.GONE : View.VISIBLE);
            mText.setText(text);

            IMessage.MessageStatus status = message.getMessageStatus();
            mProgress.setVisibility(status == IMessage.MessageStatus.SEND_GOING || status == IMessage.MessageStatus.RECEIVE_GOING ? View.VISIBLE : View.GONE);
            mFailed.setVisibility(status == IMessage.MessageStatus.SEND_FAILED || status == IMessage.MessageStatus.RECEIVE_FAILED ? View.VISIBLE : View.GONE);
            mFailed.setOnClickListener(v -> {
                if (mStatusViewClickListener != null) {
                    mStatusViewClickListener.onStatusViewClick(message);
                }
            });
            mAvatar.setOnClickListener(v -> {
                if (mAvatarClickListener != null) {
                    mAvatarClickListener.onAvatarClick(message);
                }
            });
            mBubble.setOnClickListener(v -> {
                if (voice) {
                    toggleVoice(message);
                }
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            });
            mBubble.setOnLongClickListener(v -> {
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message);
                }
                return true;
            });
        }
    }

    // Registration of custom rows is not supported: the app registers none.
    public static class HoldersConfig {
    }

    public interface DefaultMessageViewHolder {
        void applyStyle(MessageListStyle style);
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(View view, MESSAGE message);
    }

    public interface OnMsgStatusViewClickListener<MESSAGE extends IMessage> {
        void onStatusViewClick(MESSAGE message);
    }
}
