/*
 * Sets its layout and nothing more. The nested adapter is tied to the imgshow_item row layout for
 * ListItem entries, but its convert binds no data to the row.
 */
package com.calrefen.ci101.game.view;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.ListItem;

/*
活动视频详情
 */
public class GameShowShowActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_show_show);
    }

    /**
     * Not attached to any view here. Its convert leaves every row as the layout defines it.
     */
    private class  MyAdapter extends BaseQuickAdapter<ListItem,BaseViewHolder>{
        public MyAdapter() {
            super(R.layout.imgshow_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItem item) {

        }
    }
}
