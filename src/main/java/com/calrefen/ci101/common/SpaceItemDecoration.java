/*
 * Spaces the items of a grid RecyclerView evenly by column, deriving left and right offsets from
 * each item's column and giving every item the same top offset.
 */
package com.calrefen.ci101.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/*
*
* recycler view间隔
* */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    // 每个item之间的间距, 单位为px
    private int spacing;
    // 一个列表中有多少列数据
    private int spanCount;
    // item是否包含两边
    private boolean includeEdge;
    /**
     * Top offset in px given to every item, whatever its row.
     */
    private int top;

    public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge,int top) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.top = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        //item所在列
        int column = position % spanCount;

        // With edges, the outer gaps equal the inner ones. Example with spanCount 3 and spacing
        // 30: the columns get left/right 30/10, 20/20 and 10/30, so every gap is 30.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            outRect.top = top;
        } else {
            // Without edges, the outer sides get 0: with the same numbers the columns get 0/20,
            // 10/10 and 20/0, still 30 between neighbours.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = top;
        }
    }
}
