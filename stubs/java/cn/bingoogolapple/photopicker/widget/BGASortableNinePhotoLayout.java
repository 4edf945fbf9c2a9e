// Stand-in for BGAPhotoPicker (not served by any registry): a three-column grid of photo
// thumbnails with a delete mark on each and a "+" cell while fewer than getMaxItemCount() are
// shown. Taps go to the Delegate; dragging a photo onto another swaps them.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class BGASortableNinePhotoLayout extends RecyclerView {
    private static final int MAX_ITEM_COUNT = 9;
    private ArrayList<String> mData = new ArrayList<>();
    private Delegate mDelegate;
    private final Adapter<ViewHolder> mAdapter = new Adapter<ViewHolder>() {
        @Override
        public int getItemCount() {
            return mData.size() < MAX_ITEM_COUNT ? mData.size() + 1 : mData.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int margin = (int) (4 * getResources().getDisplayMetrics().density);
            FrameLayout cell = new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            cell.setLayoutParams(params);
            cell.setBackgroundColor(0xFFEEEEEE);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView plus = new TextView(context);
            plus.setText("+");
            plus.setTextSize(36);
            plus.setTextColor(Color.GRAY);
            plus.setGravity(Gravity.CENTER);
            cell.addView(plus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0x88000000);
            delete.setGravity(Gravity.CENTER);
            cell.addView(delete, new FrameLayout.LayoutParams(margin * 6, margin * 6, Gravity.END | Gravity.TOP));
            final ViewHolder holder = new ViewHolder(cell) {
            };
            cell.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (mDelegate == null || position == NO_POSITION) {
                    return;
                }
                if (position < mData.size()) {
                    mDelegate.onClickNinePhotoItem(BGASortableNinePhotoLayout.this, v, position, mData.get(position), mData);
                } else {
                    mDelegate.onClickAddNinePhotoItem(BGASortableNinePhotoLayout.this, v, position, mData);
                }
            });
            delete.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (mDelegate != null && position != NO_POSITION && position < mData.size()) {
                    mDelegate.onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout.this, v, position, mData.get(position), mData);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            boolean photo = position < mData.size();
            cell.getChildAt(1).setVisibility(photo ? GONE : VISIBLE);
            cell.getChildAt(2).setVisibility(photo ? VISIBLE : GONE);
            if (photo) {
                Glide.with(image).load(mData.get(position)).into(image);
            } else {
                Glide.with(image).clear(image);
            }
        }
    };

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    /**
     * attrs only reaches RecyclerView. The library's layout also reads its own attributes from it,
     * such as the largest photo count and the number of columns, while this stub always keeps nine
     * photos in three columns.
     */
    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 3));
        setNestedScrollingEnabled(false);
        setAdapter(mAdapter);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder holder) {
                int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(holder.getAdapterPosition() < mData.size() ? flags : 0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();
                if (fromPosition < 0 || toPosition < 0 || fromPosition >= mData.size() || toPosition >= mData.size()) {
                    return false;
                }
                Collections.swap(mData, fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                if (mDelegate != null) {
                    mDelegate.onNinePhotoItemExchanged(BGASortableNinePhotoLayout.this, fromPosition, toPosition, mData);
                }
                return true;
            }

            @Override
            public void onSwiped(ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(this);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    // The live list: changes made to it show after the next setData/addMoreData/removeItem.
    public ArrayList<String> getData() {
        return mData;
    }

    public void setData(ArrayList<String> photos) {
        mData = photos != null ? photos : new ArrayList<>();
        mAdapter.notifyDataSetChanged();
    }

    public void addMoreData(ArrayList<String> photos) {
        if (photos != null) {
            mData.addAll(photos);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void removeItem(int position) {
        mData.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    public int getMaxItemCount() {
        return MAX_ITEM_COUNT;
    }

    // The number of photos (the "+" cell not counted).
    public int getItemCount() {
        return mData.size();
    }

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }
}
