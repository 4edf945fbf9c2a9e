/*
 * Binds one circle message into a row of the message-list UI. The constructor looks up the image,
 * text, row and avatar views once. onBind fills those views from a CircleMessage and wires the
 * click handlers, and applyStyle sizes the avatar from the list style. The image loader and both
 * click listeners are fields inherited from BaseMessageViewHolder, so they must be set before
 * onBind runs for images to load or clicks to be reported.
 */
package com.calrefen.ci101.home.bean.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.messages.BaseMessageViewHolder;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.view.RoundImageView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.CircleMessage;
import com.calrefen.ci101.util.Tools;

public class ContentViewHolder extends BaseMessageViewHolder<CircleMessage>
        implements MsgListAdapter.DefaultMessageViewHolder {
    private ImageView img;
    private TextView text;
    private View listItem;
    private RoundImageView mAvatarIv;

    /**
     * The ids must exist in the inflated row layout. Otherwise findViewById returns null and the
     * first use in onBind or applyStyle fails.
     */
    public ContentViewHolder(View itemView, boolean isSender) {
        super(itemView);
        img = itemView.findViewById(R.id.img);
        text = itemView.findViewById(R.id.text);
        listItem = itemView.findViewById(R.id.listItem);
        mAvatarIv = (RoundImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar);

    }

    @Override
    public void onBind(final CircleMessage circleMessage) {
       mImageLoader.loadImage(img, circleMessage.getMediaFilePath());
        // Message text goes through Tools.unicode2String before display, the same conversion the
        // bean getters in this package apply to names and content.
        text.setText(Tools.unicode2String(circleMessage.getText()));

        // An avatar is loaded only when the sender's avatar path is non-null and non-empty.
        // Otherwise nothing is set on the avatar view here, so it keeps whatever image it already
        // shows.
        boolean isHasAvatar = circleMessage.getFromUser().getAvatarFilePath() != null && !circleMessage.getFromUser().getAvatarFilePath().isEmpty();
        if (isHasAvatar && mImageLoader != null) {
            mImageLoader.loadAvatarImage(mAvatarIv, circleMessage.getFromUser().getAvatarFilePath());
        }
        // Listeners are created anew on every bind, so a click always reports the message bound
        // most recently to this holder.
        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAvatarClickListener != null) {
                    mAvatarClickListener.onAvatarClick(circleMessage);
                }
            }
        });
        listItem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mMsgClickListener) {
                    mMsgClickListener.onMessageClick(circleMessage);
                }
            }
        });


    }

    @Override
    public void applyStyle(MessageListStyle style) {
        ViewGroup.LayoutParams params = mAvatarIv.getLayoutParams();
        params.width = style.getAvatarWidth();
        params.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(params);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());

    }
}
