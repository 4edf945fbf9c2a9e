/*
 * Lists a user's shared posts under one label in a paged, pull-to-refresh RecyclerView.
 * onCreateView builds the presenter, the Glide manager and the adapter, then starts an automatic
 * refresh that fetches the first page. Loading more fetches the next page, starting from the last
 * item's id. Each fetched post is wrapped as a type 1 row and drawn by ListItemView. Taps open the
 * post detail or reward screen, and like taps go through the presenter, whose success callbacks
 * update the row recorded in clickPosition. Private helpers lay out the text, video and image
 * previews for a row and open a photo viewer.
 */
package com.calrefen.ci101.users.view.official;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.presenter.ContentPresenter;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.RewardActivity;
import com.calrefen.ci101.home.view.adapter.ListItemView;
import com.calrefen.ci101.users.bean.OfficialListItem;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InforFragment extends BaseFragment implements ContentContract.View {
    private static final String ARG_PARAM = "type";
    private static final String ARG_PARAM2 = "userid";
    /**
     * Label id sent as labelId with every page request; it stays 0 when the fragment was made
     * without arguments.
     */
    private long lableid = 0;
    /**
     * User whose shares are listed; it stays null when no arguments were given.
     */
    private String userid;


    private View view;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private ContentContract.Presenter conpresenter;
    /**
     * Row index of the last like or comment tap. The like success callbacks read it to know which
     * row to update, so it must be set before the presenter call.
     */
    private int clickPosition;
    /**
     * Glide manager tied to this fragment; it is created in onCreateView before the adapter,
     * because MyAdapter's constructor passes it to ListItemView.
     */
    RequestManager glide;

    public InforFragment() {
        // Required empty public constructor
    }


    /**
     * Packs the user id and label id into the argument bundle, where onCreate reads them back, so
     * they come back when the fragment is re-created.
     */
    public static InforFragment newInstance(String userid, long param1) {
        Bundle args = new Bundle();
        InforFragment fragment = new InforFragment();
        args.putLong(ARG_PARAM, param1);
        args.putString(ARG_PARAM2, userid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lableid = getArguments().getLong(ARG_PARAM);
            userid = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.recyclerview_layout, container, false);
        // The presenter and Glide must exist before setData: MyAdapter's constructor hands glide
        // to ListItemView, and the like handler calls the presenter.
        conpresenter = new ContentPresenter(this);
        glide = Glide.with(this);
        // initView must run before setData, which attaches the adapter and listeners to the views
        // that initView finds.
        initView();
        setData();
        // Fires the refresh listener, so the first page loads through getData("0") without the
        // user pulling.
        refreshLayout.autoRefresh();
        return view;
    }

    @Override
    public void empty() {
        showToastDialog("内容已被删除！", true);
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    private void setData() {
        adapter = new MyAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Tapping a row opens the detail screen for that post's id and asks it to load by id.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OfficialListItem item = (OfficialListItem) adapter.getItem(position);
                Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                intent.putExtra("id", item.listItem.id);
                intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ListItem item = ((OfficialListItem) adapter.getItem(position)).listItem;
                // Dispatches on the id of the tapped child view. Only like_view, comment_view and
                // reward are handled; any other id does nothing.
                switch (view.getId()) {
                    case R.id.like_view:
                        clickPosition = position;
                        // islike "0" means the post is not liked yet, so the tap adds a like; any
                        // other value cancels it. The position is saved first so the success
                        // callback can update this row.
                        if (item.islike.equals("0")) {
                            conpresenter.addLike(item, item.labelid + "", "1");
                        } else {
                            conpresenter.cancelLike(item, item.labelid + "", "1");
                        }
                        break;
                    case R.id.comment_view:
                        openDetail(position);
                        break;
                    case R.id.reward:
                        goReward(item);
                        break;
                }


            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from cursor "0", which getData treats as the first
                // page.
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The next page starts from the id of the last loaded item. With an empty list no
                // request is sent.
                List<OfficialListItem> d = adapter.getData();
                if (d != null && d.size() > 0) {
                    getData(d.get(d.size() - 1).listItem.id + "");
                }
            }
        });
    }

    private void goReward(ListItem listItem) {
        Intent intent = new Intent(getContext(), RewardActivity.class);
        intent.putExtra("data", listItem);
        startActivity(intent);
    }

    /**
     * Requests up to 20 shares for userid and the label, starting from the given id, with the
     * saved token. The id also decides how the rows are applied: "0" replaces the list through
     * setRefresh, and any other id appends through setMore.
     */
    private void getData(final String id) {
        Map<String, String> map = new HashMap<>(8);
        map.put("start", id);
        map.put("userid", userid);
        map.put("count", "20");
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("labelId", lableid + "");
        new ContentRemote().getUserShare(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                List<OfficialListItem> list = null;
                if (result.suc) {
                    Gson gson = new Gson();
                    // The result object is turned back into JSON and parsed as a ListItem list.
                    // Each entry is then wrapped as a type 1 row, so MyAdapter binds it with the
                    // home item layout.
                    List<ListItem> mlist = gson.fromJson(gson.toJson(result.result), new TypeToken<List<ListItem>>() {
                    }.getType());
                    list = new ArrayList<>();
                    for (int i = 0; i < mlist.size(); i++) {
                        list.add(new OfficialListItem(mlist.get(i), 1));
                    }
                }
                // A nullResult code passes an empty list on instead of null; on any other failure
                // the list stays null.
                if (result.code.equals(JsonResult.nullResult)) {
                    list = new ArrayList<>();
                }
                if (id.equals("0")) {
                    setRefresh(list, refreshLayout, adapter, "没有内容");
                } else {
                    setMore(list, refreshLayout, adapter);

                }
                return false;
            }
        });

    }


    @Override
    public void getContentSuccess(ListItem item) {

    }

    @Override
    public void setContent(List<MutiContentItem> list) {

    }

    @Override
    public void addComentSuccess() {

    }

    @Override
    public void delShare(int position, boolean isdel) {

    }

    @Override
    public void addStarSuccess() {

    }

    @Override
    public void cancelStarSuccess() {

    }

    @Override
    public void getFail() {
        shortErrMsg("获取内容失败");
    }

    @Override
    public void setMoreContent(List<MutiContentItem> list) {

    }

    @Override
    public void addLikeSuccess() {
        // Runs after the presenter confirms a like. It raises the count of the row at
        // clickPosition by one, so "7" becomes "8", marks the row liked and redraws only that row,
        // with the item as payload.
        ListItem listItem = adapter.getItem(clickPosition).listItem;
        listItem.likenum = "" + (Integer.parseInt(listItem.likenum) + 1);
        listItem.islike = "1";
        adapter.notifyItemChanged(clickPosition, listItem);
    }

    @Override
    public void cancelLikeSuccess() {
        // Mirror of addLikeSuccess: it lowers the count by one, marks the row not liked and
        // redraws it.
        ListItem listItem = adapter.getItem(clickPosition).listItem;
        listItem.likenum = "" + (Integer.parseInt(listItem.likenum) - 1);
        listItem.islike = "0";
        adapter.notifyItemChanged(clickPosition, listItem);
    }

    @Override
    public void addViewSuc() {

    }

    /**
     * Opens the detail screen the same way a row tap does, and also records the position.
     */
    private void openDetail(int position) {
        Intent intent = new Intent(getContext(), ContentDetailActivity.class);
        intent.putExtra("id", adapter.getItem(position).listItem.id);
        intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
        clickPosition = position;
        startActivity(intent);

    }


    /**
     * Binds one post into a home item row: name, counts, time, like icon and a circular 44dp
     * avatar, then either the video block or the image block, chosen by type "2". The view count
     * shown is the larger of likes and views, with empty strings counted as 0, so 12 likes and 5
     * views shows 12.
     */
    private void setListItem(final BaseViewHolder holder, final ListItem item) {
        holder.setText(R.id.name, item.getUsername());
        // The content text is set only when a creation time is present.
        if (!TextUtils.isEmpty(item.createtime)) {
            setContent(holder, item);
        }
        holder.addOnClickListener(R.id.like_view);
        holder.addOnClickListener(R.id.comment_view);
        ImageView head = holder.getView(R.id.head);
        holder.setText(R.id.likeNums, item.likenum);
        holder.setText(R.id.commentNums, item.comnum);
        int viewNums = TextUtils.isEmpty(item.viewnum) ? 0 : Integer.parseInt(item.viewnum);
        int likeNums = TextUtils.isEmpty(item.likenum) ? 0 : Integer.parseInt(item.likenum);
        holder.setText(R.id.viewNum, "" + (likeNums > viewNums ? likeNums : viewNums));
        holder.setText(R.id.time, DateUtil.getMMDDHHSS(item.createtime));


        ImageView like = holder.getView(R.id.likeIcon);
        // The star and message buttons are hidden in this list.
        holder.setVisible(R.id.star, false);
        holder.setVisible(R.id.sendMeassge, false);
        holder.setText(R.id.time, DateUtil.getMMDDHHSS(item.createtime));

        if (item.islike.equals("0")) {
            like.setImageResource(R.drawable.home_icon_like_default);
        } else {
            like.setImageResource(R.drawable.home_icon_like_selected);
        }
        final int size = Tools.dip2px(44);
        glide.load(item.userhead).apply(new RequestOptions().override(size, size).placeholder(R.drawable.my_icon_user).
                transform(new GlideCircleTransform())).into(head);
        if (item.type.equals("2")) {
            setVideo(holder, item);
        } else {
            holder.setGone(R.id.videoView, false);
            holder.setGone(R.id.picView, true);
            setImage(holder, item);
        }
    }

    /**
     * Shows only the first 48 characters of content longer than 50, so a 60-character text shows
     * 48. After layout, if the last line is ellipsized, the text is rebuilt by tailorText and its
     * last two characters, the label, are colored.
     */
    private void setContent(final BaseViewHolder holder, final ListItem item) {
        final TextView textView = holder.getView(R.id.content);
        String content = Tools.getStr(item.getContent());
        textView.setText(content.length() > 50 ? content.substring(0, 48) : content);
        // Posted so it runs after the TextView has been laid out; before that, getLayout returns
        // null and no check is done.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    int lineCount = layout.getLineCount();
                    if (lineCount > 0) {
                        if (layout.getEllipsisCount(lineCount - 1) > 0) {
                            String text = textView.getText().toString();
                            int lineEnd = layout.getLineVisibleEnd(0);
                            text = tailorText(text, textView);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                            spannableString.setSpan(colorSpan, text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(spannableString);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends "..." plus a two-character label and measures the result at the TextView's width.
     * While the result takes more than two lines, the body is cut to one character short of the
     * second line's end, or by one character if it is shorter than that, and the method recurses.
     * It ends with text that fits in two lines.
     */
    private String tailorText(String text, TextView textView) {
        String result = text + "..." + "全文";
        Layout layout = makeTextLayout(result, textView);
        if (layout.getLineCount() > 2) {
            int lineEnd = layout.getLineEnd(1);
            if (text.length() >= lineEnd) {
                text = text.substring(0, lineEnd - 1);
            } else {
                text = text.substring(0, text.length() - 1);
            }
            return tailorText(text, textView);
        } else {
            // Once the text fits, this deletes the two characters 8 and 7 places from the end,
            // which lie in the body ahead of its last character; the "..." and the label stay
            // intact.
            StringBuilder builder = new StringBuilder(result);
            int start = builder.length() - 8, end = builder.length() - 6;
            builder.delete(start, end);
            result = builder.toString();
            return result;
        }
    }

    /**
     * Measures the text with the TextView's own paint over its width minus left and right padding,
     * with no extra line spacing, so line counts match what the view would show.
     */
    private Layout makeTextLayout(String text, TextView textView) {
        return new StaticLayout(text, textView.getPaint(),
                textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * Shows the video block, hides the picture block and sizes the player to the content width;
     * tapping the player plays urls full screen.
     */
    private void setVideo(BaseViewHolder holder, final ListItem item) {
        holder.setGone(R.id.videoView, true);
        holder.setGone(R.id.picView, false);
        View videoView = holder.getView(R.id.videoplayer);
        ImageView cover = holder.getView(R.id.cover);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });
        holder.setText(R.id.video_length, item.videolenth);
        // The width is screen width minus 40dp. The multiply runs before the division: w = 1000
        // gives h = 1000 * 40 / 67 = 597.
        int w = Tools.getWidth() - Tools.dip2px(40);
        int h = w * 40 / 67;
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        RequestOptions options = new RequestOptions().centerCrop().override(w, h);
        glide.load(item.coverurl).apply(options).into(cover);
    }

    /**
     * Splits urls on ";" and picks a layout by count: no image or one image uses the single large
     * picture, two use a side-by-side pair, and three or more use a row of three. Java's split
     * drops trailing empty parts, so "a;b;" counts as two.
     */
    private void setImage(BaseViewHolder holder, final ListItem item) {
        View singlePicView = holder.getView(R.id.singlePicView);
        View doublePicView = holder.getView(R.id.doublePicView);
        View morePicView = holder.getView(R.id.morePicView);
        final String[] miniImgs = TextUtils.isEmpty(item.urls) ? null : item.urls.split(";");
        holder.addOnClickListener(R.id.picView);
        int w = Tools.getWidth() - Tools.dip2px(40);
        if (miniImgs != null && miniImgs.length != 1) {
            if (miniImgs.length == 2) {
                // The two columns share the width minus one 4dp gap, and each is 0.6 times as tall
                // as it is wide.
                int w1 = (w - Tools.dip2px(4)) / 2;
                int h1 = (int) (w1 * 0.6);
                ImageView pic1 = holder.getView(R.id.doublePic1),
                        pic2 = holder.getView(R.id.doublePic2);
                pic1.setOnClickListener(v -> openPhotoView(item.orimap, miniImgs, v, 0));
                pic2.setOnClickListener(v -> openPhotoView(item.orimap, miniImgs, v, 1));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w1, h1);
                pic1.setLayoutParams(params);
                pic2.setLayoutParams(params);
                RequestOptions options = new RequestOptions().centerCrop().override(w1, h1);
                glide.load(miniImgs[0]).apply(options).
                        into(pic1);
                glide.load(miniImgs[1]).apply(options)
                        .into(pic2);
                doublePicView.setVisibility(View.VISIBLE);
                morePicView.setVisibility(View.GONE);
                singlePicView.setVisibility(View.GONE);
            } else {
                // The three columns share the width minus two 4dp gaps, and each is 0.66 times as
                // tall as it is wide.
                int w1 = (w - Tools.dip2px(4) * 2) / 3;
                int h1 = (int) (w1 * 0.66);
                ImageView pic1 = holder.getView(R.id.morePic1),
                        pic2 = holder.getView(R.id.morePic2),
                        pic3 = holder.getView(R.id.morePic3);
                pic1.setOnClickListener(v -> openPhotoView(item.orimap, miniImgs, v, 0));
                pic2.setOnClickListener(v -> openPhotoView(item.orimap, miniImgs, v, 1));
                pic3.setOnClickListener(v -> openPhotoView(item.orimap, miniImgs, v, 2));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w1, h1);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w1, h1);
                pic1.setLayoutParams(params);
                pic2.setLayoutParams(params);
                pic3.setLayoutParams(params1);
                RequestOptions options = new RequestOptions().centerCrop().override(w1, h1);
                glide.load(miniImgs[0]).apply(options)
                        .into(pic1);
                glide.load(miniImgs[1])
                        .apply(options)
                        .into(pic2);
                glide.load(miniImgs[2]).apply(options)
                        .into(pic3);
                TextView textView = holder.getView(R.id.picNum);
                // Beyond three images the count label shows how many are left, so five URLs show
                // "+2"; the label takes the same size params as the third picture.
                if (miniImgs.length == 3) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("+" + (miniImgs.length - 3));
                    textView.setLayoutParams(params1);
                }
                doublePicView.setVisibility(View.GONE);
                singlePicView.setVisibility(View.GONE);
                morePicView.setVisibility(View.VISIBLE);
            }
        } else {
            // The integer division runs first here: w = 1000 gives 1000 / 67 = 14, then 14 * 38 =
            // 532.
            int h = w / 67 * 38;
            final ImageView pic = holder.getView(R.id.singlePic);
            holder.addOnClickListener(R.id.doublePic1);
            holder.addOnClickListener(R.id.singlePic);
            pic.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            // With no URLs the placeholder drawable is loaded and no click listener is set.
            if (miniImgs == null) {
                glide.load(R.drawable.my_icon_user).apply(new RequestOptions().centerCrop().override(w, h).error(R.drawable.my_icon_user)).
                        into(pic);
            } else {
                pic.setOnClickListener(v -> openPhotoView(item.orimap, miniImgs, v, 0));
                glide.load(miniImgs[0]).apply(new RequestOptions().centerCrop().override(w, h).error(R.drawable.my_icon_user)).
                        into(pic);
            }
            doublePicView.setVisibility(View.GONE);
            morePicView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the photo viewer with the thumbnails, the full images split from str on ";", and the
     * tapped index. It animates from the tapped view as the shared element "photoView". Nothing
     * happens when str is empty or there are no thumbnails.
     */
    private void openPhotoView(String str, String[] minImgs, View view, int p) {
        if (TextUtils.isEmpty(str) || minImgs == null)
            return;
        Intent intent = new Intent(getContext(), PhotoViewActivity.class);
        intent.putExtra("miniimgs", minImgs);
        intent.putExtra("imgs", str.split(";"));
        intent.putExtra("selected", p);
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "photoView");
        ActivityCompat.startActivity(getActivity(), intent, compat.toBundle());
    }

    /**
     * Multi-type adapter that starts empty. Type 1 rows use the home item layout and are bound by
     * ListItemView; type 2 rows use the hospital layout and get no binding in convert.
     */
    public class MyAdapter extends BaseMultiItemQuickAdapter<OfficialListItem, BaseViewHolder> {
        ListItemView itemView;

        public MyAdapter() {
            super(new ArrayList<>());
            itemView = new ListItemView(getContext(), "1", glide, 3);
            addItemType(1, R.layout.fragment_home_item_home);
            addItemType(2, R.layout.off_hospital_item);

        }

        @Override
        protected void convert(BaseViewHolder holder, OfficialListItem item) {
            switch (item.getItemType()) {
                case 1:
                    itemView.setListitem(holder, item.listItem);
                    break;
                case 2:
                    break;
            }
        }
    }

}
