package com.calrefen.ci101.customView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The chat message list inside ChatView (msg_list): a RecyclerView that takes the IMUI
 * MsgListAdapter and a layout manager from ChatView.
 */
public class MesssListView extends RecyclerView {

    public MesssListView(Context context) {
        super(context);
    }

    public MesssListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MesssListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
