/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, filtered by one of four
 * categories and sorted by creation time ascending or descending. The presenter fetches JSON for
 * the current `type` and `orderMode`. setRefresh wraps each parsed bean in a MutiShareItem whose
 * item type selects one of four row layouts in MyListAdapter. Row taps open detail screens for a
 * result, and a RESULT_OK return reloads the list. Child-view taps drive likes, gifts, rewards,
 * sharing and confirmed deletes, and a row is removed only after the server reports success. Long
 * text is trimmed to two lines by tailorText, which measures each candidate with makeTextLayout.
 */
package com.calrefen.ci101.users.view;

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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.advertisement.bean.Advertise;
import com.calrefen.ci101.advertisement.data.AdvertiseRemote;
import com.calrefen.ci101.advertisement.view.AdvertisDetailActivity;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.dating.bean.Dating;
import com.calrefen.ci101.dating.data.DatingRemote;
import com.calrefen.ci101.dating.view.DatingDetailActivity;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.data.TopicRemote;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.RewardActivity;
import com.calrefen.ci101.home.view.TopicDetailActivity;
import com.calrefen.ci101.home.view.adapter.ListItemView;
import com.calrefen.ci101.users.bean.MutiShareItem;
import com.calrefen.ci101.users.contract.MyShareContract;
import com.calrefen.ci101.users.presenter.MySharePresenter;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.ShareDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View half of MyShareContract: the presenter built in onCreate answers through setRefresh,
 * setMore, delShare, addLikeSuccess and cancelLikeSuccess, which all update the adapter on this
 * activity.
 */
public class MyShareActivity extends BaseActivity implements MyShareContract.View {
    private MyShareContract.Presenter presenter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View timeOrder;
    private ImageView timeIcon;
    private String timeOrderString = "createtime";
    private String ASC = "ASC";
    private String DESC = "DESC";
    private String orderString = timeOrderString;
    /**
     * Starts as DESC; the time-order button flips it between DESC and ASC, swaps the arrow icon
     * and reloads, so the icon always matches the mode that was last sent.
     */
    private String orderMode = DESC;

    /**
     * Selected category, 1 to 4, matching the SHARE/DATING/ADVER/TOPIC constants. It is sent to
     * the presenter, decides which bean class setRefresh parses, and is also the tag of the
     * selected filter view inside flexbox.
     */
    private int type = 1;
    /**
     * These four values serve three roles at once: adapter view types, the category code held in
     * `type`, and the request codes for startActivityForResult, so changing one changes all three
     * uses.
     */
    private final static int SHARE = 1;
    private final static int DATING = 2;
    private final static int ADVER = 3;
    private final static int TOPIC = 4;
    private TextView item1, item2, item3, item4;
    private FlexboxLayout flexbox;
    /**
     * Bound to this activity's lifecycle; it must be assigned before initData, because the
     * MyListAdapter constructor hands it to ListItemView.
     */
    RequestManager glide;
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);
        // The presenter must exist before any getMyShare call, and initData starts a refresh that
        // ends in one.
        presenter = new MySharePresenter(this);
        glide = Glide.with(this);

        initView();
        initData();
        setStatus();
        setTitle("我的发布");
        super.defalut();
    }

    /**
     * Category switch handler taking the tapped filter view. The view whose tag equals the old
     * type is deselected, the tapped view is selected, and its tag becomes the new type, so every
     * filter view's tag must parse as an int or parseInt throws. For example, tapping the view
     * tagged "3" while type is 1 deselects tag "1" and loads adverts.
     */
    public void itemClick(View view) {
        // The tag is matched as a string, so type 2 looks for the tag "2"; a null result just
        // means nothing was selected.
        TextView tv = flexbox.findViewWithTag(type + "");
        if (tv != null) {
            tv.setSelected(false);
        }
        view.setSelected(true);
        type = Integer.parseInt(view.getTag().toString());
        // Always restarts from page "0"; the old rows stay on screen until setRefresh replaces
        // them.
        getMyShare("0");
    }

    /**
     * Creates the adapter and wires the sort button, the row and child click handlers, and the
     * refresh listener. The adapter field is only non-null after this runs.
     */
    private void initData() {
        adapter = new MyListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Starts the refresh indicator; the actual request comes from the onRefresh listener
        // registered further down, which calls getMyShare("0").
        refreshLayout.autoRefresh();
        timeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison uses equals on the string constants, so any orderMode other than
                // DESC is treated as ascending and flips back to DESC.
                if (orderMode.equals(DESC)) {
                    orderMode = ASC;
                    timeIcon.setImageResource(R.drawable.myshare_up_white);
                } else {
                    orderMode = DESC;
                    timeIcon.setImageResource(R.drawable.myshare_down_white);
                }
                getMyShare("0");
            }
        });
        // A plain row tap opens the detail screen for its item type. The request code equals the
        // item type, but onActivityResult only checks the result code.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Safe only because the adapter is built from MutiShareItem rows by setRefresh.
                MutiShareItem item = (MutiShareItem) adapter.getItem(position);
                if (item.getItemType() == ADVER) {
                    Intent intent = new Intent(MyShareActivity.this, AdvertisDetailActivity.class);
                    intent.putExtra("type", AdvertisDetailActivity.CONTENTTYPE);
                    intent.putExtra("data", item.adver);
                    startActivityForResult(intent, ADVER);
                } else if (item.getItemType() == DATING) {
                    Intent intent = new Intent(MyShareActivity.this, DatingDetailActivity.class);
                    intent.putExtra("data", item.dating);
                    intent.putExtra("type", DatingDetailActivity.DETAIl);
                    startActivityForResult(intent, DATING);
                } else if (item.getItemType() == TOPIC) {
                    Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                    // Topic rows pass the whole ListItem, while share rows below pass only the id
                    // with IDTYPE, so that detail screen loads the post by id.
                    intent.putExtra("data", item.listItems);
                    startActivityForResult(intent, TOPIC);
                } else if (item.getItemType() == SHARE) {
                    Intent intent = new Intent(MyShareActivity.this, ContentDetailActivity.class);
                    intent.putExtra("id", item.listItems.id);
                    intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                    startActivityForResult(intent, SHARE);
                }
            }
        });
        // Taps on child views arrive here only for ids that the binding code registered with
        // addOnClickListener. Handling splits first on item type, then on view id.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is the adapter index at tap time; the delete callbacks below remove
                // that same index later.
                MutiShareItem item = (MutiShareItem) adapter.getData().get(position);
                if (item.getItemType() == SHARE) {
                    ListItem listItem = item.listItems;
                    switch (view.getId()) {
                        case R.id.share_view:
                            // Defaults to a one-element array holding an empty string, so
                            // imgsMin[0] can always be read. Video posts (type "2") use the cover
                            // URL; other posts use the first of their semicolon-separated URLs.
                            String[] imgsMin = {""};
                            if (listItem.type.equals("2")) {
                                imgsMin = new String[]{listItem.coverurl};
                            } else if (!TextUtils.isEmpty(listItem.urls)) {
                                // For example "a.jpg;b.jpg" splits into two entries and "a.jpg"
                                // becomes the share thumbnail.
                                imgsMin = listItem.urls.split(";");
                            }
                            // The share link carries the post id as a query value, so each shared
                            // post points at its own page.
                            String url = "http://www.app.example/ylb/fstore/ylbShare/zf?type=1&ylb=" + listItem.id;
                            new ShareDialog(getContext(), listItem.getContent(), listItem.content, imgsMin[0], url, listItem.id).showDialog();
                            break;
                        case R.id.reward:
                            goReward(listItem);
                            break;
                        case R.id.like_view:
                            // Recorded before the presenter call so that addLikeSuccess or
                            // cancelLikeSuccess can find the row again; a second like tap before
                            // the first reply replaces it.
                            clickPosition = position;
                            // An islike of "0" means not yet liked and adds a like; any other
                            // value cancels it.
                            if (listItem.islike.equals("0")) {
                                presenter.addLike(listItem);
                            } else {
                                presenter.cancelLike(listItem);
                            }
                            break;
                        // The fortune variants of the share, reward and like buttons behave like
                        // the plain ones, except that this share button toggles the gift through
                        // setFortune.
                        case R.id.share_viewFortune:
                            setFortune(position, item);
                            break;
                        case R.id.rewardFortune:
                            goReward(listItem);
                            break;
                        case R.id.like_viewFortune:
                            clickPosition = position;
                            if (listItem.islike.equals("0")) {
                                presenter.addLike(listItem);
                            } else {
                                presenter.cancelLike(listItem);
                            }
                            break;
                        // This button works as delete for share rows: the request is sent only
                        // when the right-hand dialog button is pressed, and the row is removed
                        // later in delShare.
                        case R.id.sendMeassge:
                            MessageDialog.Buider buider = new MessageDialog.Buider();
                            MessageDialog messageDialog = buider.setMessage("是否确定删除该条内容，删除后不可恢复?")
                                    .setTitle("提示")
                                    .build(MyShareActivity.this);
                            messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                                @Override
                                public void onClick(int index) {
                                    if (index == MessageDialog.right) {
                                        presenter.delMyShare(listItem.id + "", position);
                                    }
                                    // The dialog is closed whichever button was pressed, including
                                    // when no delete is sent.
                                    messageDialog.cancel();
                                }
                            });
                            messageDialog.show();
                            break;
                    }
                } else if (item.getItemType() == ADVER) {
                    // For adverts, both the report button and the top delete button lead to the
                    // same confirmed delete.
                    if (view.getId() == R.id.report || view.getId() == R.id.topdel) {
                        MessageDialog.Buider buider1 = new MessageDialog.Buider();
                        MessageDialog messageDialog1 = buider1.setMessage("是否确定删除该条内容，删除后不可恢复?")
                                .setTitle("提示")
                                .build(MyShareActivity.this);
                        messageDialog1.setListener(new MessageDialog.onMessageDialogButtonClick() {
                            @Override
                            public void onClick(int index) {
                                if (index == MessageDialog.right) {
                                    Map<String, String> param = new HashMap<>();
                                    // With no advert bean the parameters stay empty and no request
                                    // is sent; the dialog still closes.
                                    if (item.adver != null) {
                                        param.put("token", ContextUtil.getToken());
                                        param.put("id", item.adver.id + "");
                                        showLoadingDialog();
                                        new AdvertiseRemote().deleLife(param, new MyObserver() {
                                            @Override
                                            public boolean onPost(JsonResult jsonResult) {
                                                if (jsonResult.suc) {
                                                    // Removes the index captured when the tap happened,
                                                    // then notifies only that slot so the rest of the
                                                    // list keeps its state.
                                                    adapter.getData().remove(position);
                                                    adapter.notifyItemRemoved(position);
                                                    shortMsg("删除成功");
                                                } else {
                                                    shortMsg("删除失败");
                                                }
                                                closeLoadingDialog();
                                                return false;
                                            }
                                        });
                                    }

                                }
                                messageDialog1.cancel();
                            }
                        });
                        messageDialog1.show();

                    } else if (view.getId() == R.id.detail) {
                        // Shows the rejection reason together with the current category. The
                        // detail button is only registered for rows in state "3" by setState.
                        Intent intent = new Intent(getContext(), CheckFailActivity.class);
                        intent.putExtra("reson", item.adver.reson);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                } else if (item.getItemType() == TOPIC) {
                    // Topic deletes go through del, which uses its own endpoint and parameters.
                    if (view.getId() == R.id.del) {
                        del(adapter, position, item);
                    }

                } else if (item.getItemType() == DATING) {
                    // Dating rows accept either the row's own delete button or the one on the
                    // audit overlay.
                    if (view.getId() == R.id.del || view.getId() == R.id.topdel) {
                        MessageDialog.Buider buider1 = new MessageDialog.Buider();
                        MessageDialog messageDialog1 = buider1.setMessage("是否确定删除该条内容，删除后不可恢复?")
                                .setTitle("提示")
                                .build(MyShareActivity.this);
                        messageDialog1.setListener(new MessageDialog.onMessageDialogButtonClick() {
                            @Override
                            public void onClick(int index) {
                                if (index == MessageDialog.right) {
                                    Map<String, String> param = new HashMap<>();
                                    if (item.dating != null) {
                                        param.put("token", ContextUtil.getToken());
                                        param.put("id", item.dating.id + "");
                                        showLoadingDialog();
                                        // Same confirm, delete and remove-row flow as adverts, but
                                        // it sends the dating id to its own endpoint.
                                        new DatingRemote().deleMarry(param, new MyObserver() {
                                            @Override
                                            public boolean onPost(JsonResult jsonResult) {
                                                if (jsonResult.suc) {
                                                    adapter.getData().remove(position);
                                                    adapter.notifyItemRemoved(position);
                                                    shortMsg("删除成功");
                                                } else {
                                                    shortMsg("删除失败");
                                                }
                                                closeLoadingDialog();
                                                return false;
                                            }
                                        });
                                    }

                                }
                                messageDialog1.cancel();
                            }
                        });
                        messageDialog1.show();

                    } else if (view.getId() == R.id.detail) {
                        Intent intent = new Intent(getContext(), CheckFailActivity.class);
                        intent.putExtra("reson", item.dating.reson);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });
        // Every pull-down restarts from page "0" with the current type and order.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMyShare("0");
            }
        });
    }

    /**
     * Toggles the gift mark on a share post. Without a token it opens login and sends nothing.
     * isgift "0" sends gift; any other value sends cancelGift. Only on success are the counter and
     * flag changed and the row rebound, so a failed call leaves the screen as it was.
     */
    private void setFortune(int position, MutiShareItem item) {
        if (TextUtils.isEmpty(ContextUtil.getToken())) {
            openLogin();
            return;
        }
        showLoadingDialog();
        Map<String, String> param = new HashMap<>();
        param.put("sId", item.listItems.id + "");
        param.put("token", ContextUtil.getToken());
        if (item.listItems.isgift.equals("0")) {
            new ContentRemote().gift(param, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if (jsonResult.suc) {
                        // The counter is kept as a string, so it is parsed, incremented and turned
                        // back into text: "5" becomes "6". A non-numeric giftnum makes parseInt
                        // throw.
                        item.listItems.giftnum = (Integer.parseInt(item.listItems.giftnum) + 1) + "";
                        item.listItems.isgift = "1";
                        // Passing a payload rebinds only this row instead of redrawing the whole
                        // list.
                        adapter.notifyItemChanged(position, item);
                    } else {
                        shortErrMsg("请稍候重试");
                    }
                    closeLoadingDialog();
                    return false;
                }
            });
        } else {
            new ContentRemote().cancelGift(param, new MyObserver() {
                @Override
                public boolean onPost(JsonResult jsonResult) {
                    if (jsonResult.suc) {
                        // Mirror of the gift branch: "6" becomes "5", and isgift goes back to "0"
                        // so the next tap sends gift again.
                        item.listItems.giftnum = (Integer.parseInt(item.listItems.giftnum) - 1) + "";
                        item.listItems.isgift = "0";
                        adapter.notifyItemChanged(position, item);
                    } else {
                        shortErrMsg("请稍候重试");
                    }
                    closeLoadingDialog();
                    return false;
                }
            });
        }
    }

    /**
     * Hands the whole ListItem to the reward screen; no result is expected, so the list is not
     * refreshed afterwards.
     */
    private void goReward(ListItem listItem) {
        Intent intent = new Intent(getContext(), RewardActivity.class);
        intent.putExtra("data", listItem);
        startActivity(intent);
    }

    /**
     * Confirmed delete for topic rows. It sends the item id as "cid", and the row at the given
     * position is removed only when the server reports success.
     */
    private void del(BaseQuickAdapter adapter, int position, MutiShareItem item) {
        MessageDialog.Buider buider1 = new MessageDialog.Buider();
        MessageDialog messageDialog1 = buider1.setMessage("是否确定删除该条内容，删除后不可恢复?")
                .setTitle("提示")
                .build(this);
        messageDialog1.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int index) {
                if (index == MessageDialog.right) {
                    Map<String, String> param = new HashMap<>();
                    // A row without a ListItem sends nothing; the dialog simply closes.
                    if (item.listItems != null) {
                        param.put("token", ContextUtil.getToken());
                        param.put("cid", item.listItems.id + "");
                        param.put("type", "1");
                        showLoadingDialog();
                        new TopicRemote().dele(param, new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                if (jsonResult.suc) {
                                    adapter.getData().remove(position);
                                    adapter.notifyItemRemoved(position);
                                    shortMsg("删除成功");
                                } else {
                                    shortMsg("删除失败");
                                }
                                closeLoadingDialog();
                                return false;
                            }
                        });
                    }

                }
                messageDialog1.cancel();
            }
        });
        messageDialog1.show();
    }


    /**
     * Parses a page of ListItem beans and hands them, with the refresh layout and adapter, to the
     * base class's setMore.
     */
    @Override
    public void setMore(String json) {
        List<ListItem> list = new Gson().fromJson(json, new TypeToken<List<ListItem>>() {
        }.getType());
        setMore(list, refreshLayout, adapter);
    }


    /**
     * Builds the full list for the current category. Each bean is wrapped in a MutiShareItem
     * tagged with its view type, and the result replaces the adapter data through the base class.
     * Gson returns null for empty input, and in that case the list stays empty and is still passed
     * on with the empty-state text.
     */
    @Override
    public void setRefresh(String json) {
        // 20 is only the starting capacity; any number of parsed items fits.
        List<MutiShareItem> list = new ArrayList<>(20);
        // The bean class is chosen from the type current when the reply arrives, so the JSON must
        // belong to the category selected at that moment.
        if (type == 1) {
            List<ListItem> list1 = new Gson().fromJson(json, new TypeToken<List<ListItem>>() {
            }.getType());
            if (list1 != null) {
                for (int i = 0; i < list1.size(); i++) {
                    list.add(new MutiShareItem(SHARE, list1.get(i)));
                }
            }

        } else if (type == 2) {
            List<Dating> list1 = new Gson().fromJson(json, new TypeToken<List<Dating>>() {
            }.getType());
            if (list1 != null) {
                for (int i = 0; i < list1.size(); i++) {
                    list.add(new MutiShareItem(DATING, list1.get(i)));
                }
            }
        } else if (type == 3) {
            List<Advertise> list1 = new Gson().fromJson(json, new TypeToken<List<Advertise>>() {
            }.getType());
            if (list1 != null) {
                for (int i = 0; i < list1.size(); i++) {
                    list.add(new MutiShareItem(ADVER, list1.get(i)));
                }
            }
        } else if (type == 4) {
            // Topics reuse the ListItem bean; only the TOPIC tag sends them to the topic layout
            // and setTopic.
            List<ListItem> list1 = new Gson().fromJson(json, new TypeToken<List<ListItem>>() {
            }.getType());
            if (list1 != null) {
                for (int i = 0; i < list1.size(); i++) {
                    list.add(new MutiShareItem(TOPIC, list1.get(i)));
                }
            }

        }

        setRefresh(list, refreshLayout, adapter, "没有数据");

    }

    /**
     * Any detail screen that returns RESULT_OK causes a full reload, whatever the request code
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * The page number is sent as a string; every caller here passes "0".
     */
    private void getMyShare(String page) {
        presenter.getMyShare(type + "", orderMode, page);
    }

    /**
     * Called after presenter.delMyShare. On success the row at the index captured when the dialog
     * opened is removed. The loading dialog is closed in both outcomes.
     */
    @Override
    public void delShare(int position, boolean success) {
        if (success) {
            adapter.getData().remove(position);
            adapter.notifyItemRemoved(position);
            shortMsg("删除成功");

        } else {
            shortMsg("删除失败");
        }
        closeLoadingDialog();
    }

    /**
     * Adapter index of the last like tap; it is read by the two like callbacks below.
     */
    private int clickPosition;

    /**
     * Marks the row at clickPosition as liked. Any code other than "10007" also adds one to the
     * count, so "12" becomes "13"; with "10007" only the flag changes.
     */
    @Override
    public void addLikeSuccess(String code) {
        MutiShareItem item = adapter.getItem(clickPosition);
        // Dating and advert rows carry no ListItem, so there is nothing to update.
        if (item.listItems == null) {
            return;
        }
        ListItem listItem = item.listItems;
        if (!code.equals("10007")) {
            listItem.likenum = (Integer.parseInt(listItem.likenum) + 1) + "";
        }
        listItem.islike = "1";
        adapter.notifyItemChanged(clickPosition, listItem);
    }

    @Override
    public void cancelLikeSuccess(String code) {
        MutiShareItem item = adapter.getItem(clickPosition);
        if (item.listItems == null) {
            return;
        }
        ListItem listItem = item.listItems;
        // Always subtracts one, for example "13" to "12"; a non-numeric count makes parseInt
        // throw.
        listItem.likenum = (Integer.parseInt(listItem.likenum) - 1) + "";
        listItem.islike = "0";
        adapter.notifyItemChanged(clickPosition, listItem);
    }

    /**
     * Assigned in initData; the presenter callbacks use it and assume it is already set.
     */
    MyListAdapter adapter;

    /**
     * Multi-type adapter that maps each of the four item types to its own row layout and sends
     * each row to the matching binding method.
     */
    public class MyListAdapter extends BaseMultiItemQuickAdapter<MutiShareItem, BaseViewHolder> {
        ListItemView listItemView;

        public MyListAdapter() {
            // Starts with no data; rows only arrive through setRefresh.
            super(null);
            listItemView = new ListItemView(getContext(), "1", glide, 2);
            addItemType(SHARE, R.layout.fragment_home_item_home);
            addItemType(DATING, R.layout.myshare_dating);
            addItemType(ADVER, R.layout.advertise_item);
            addItemType(TOPIC, R.layout.topic_item);

        }

        @Override
        protected void convert(BaseViewHolder helper, MutiShareItem item) {
            // Dispatches on the item's type field, which the MutiShareItem constructor receives
            // from setRefresh.
            if (item.type == SHARE) {
                listItemView.setListitem(helper, item.listItems);
            } else if (item.type == DATING) {
                setDating(helper, item.dating);
            } else if (item.type == ADVER) {
                setAdver(helper, item.adver);
            } else if (item.type == TOPIC) {
                setTopic(helper, item.listItems);
            }

        }

        /**
         * Binds a share row: name, trimmed text, counters, like icon, avatar, and then video or
         * pictures depending on the post type.
         */
        private void setListItem(BaseViewHolder helper, ListItem listItem) {
            helper.setText(R.id.name, listItem.getUsername());
            final TextView content = helper.getView(R.id.content);
            String length = Tools.getStr(listItem.getContent());
            // Text longer than 50 characters is cut to its first 48: a 60-character text shows 48,
            // and a 50-character text is kept whole.
            content.setText(length.length() > 50 ? length.substring(0, 48) : length);
            // Posted so that it runs after layout, when getLayout can report ellipsizing; a null
            // layout is skipped.
            content.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = content.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            // A positive ellipsis count on the last line means the text did not
                            // fit the line limit set for the view, so it is re-cut to end with the
                            // "全文" suffix.
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                int endIndex = layout.getLineVisibleEnd(0);
                                String text = tailorText(content.getText().toString(), content);
                                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                                // Colors the last two characters, which are the suffix that
                                // tailorText appends.
                                ssb.setSpan(blueSpan, text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                content.setText(ssb);
                            }
                        }
                    }
                }
            });
            helper.addOnClickListener(R.id.share_view);
            helper.addOnClickListener(R.id.like_view);
            helper.addOnClickListener(R.id.star);
            helper.addOnClickListener(R.id.sendMeassge);
            ImageView head = helper.getView(R.id.head);
            helper.setText(R.id.likeNums, listItem.likenum);
            helper.setText(R.id.commentNums, listItem.comnum);
            // The view count shown is the larger of views and likes, with empty strings counting
            // as 0: views "3" and likes "7" show "7".
            int view = TextUtils.isEmpty(listItem.viewnum) ? 0 : Integer.parseInt(listItem.viewnum);
            int like = TextUtils.isEmpty(listItem.likenum) ? 0 : Integer.parseInt(listItem.likenum);
            int n = like > view ? like : view;
            helper.setText(R.id.viewNum, "" + n);
            if (Tools.isAuthen(listItem.isAuthen)) {
                helper.setVisible(R.id.vip, true);
            } else {
                helper.setVisible(R.id.vip, false);
            }

            ImageView likeIcon = helper.getView(R.id.likeIcon);
            helper.setText(R.id.time, DateUtil.getMMDDHHSS(listItem.createtime));
            // The message button is relabeled as delete and the star button is hidden, since these
            // are the user's own posts.
            Button star = helper.getView(R.id.sendMeassge);
            star.setText("删除");
            helper.setGone(R.id.star, false);
            if (listItem.islike.equals("0")) {
                likeIcon.setImageResource(R.drawable.home_icon_like_default);
            } else {
                likeIcon.setImageResource(R.drawable.home_icon_like_selected);
            }

            // Avatars are requested at 44dp square and cropped to a circle, with the user icon
            // shown while loading.
            int size = Tools.dip2px(44);
            glide.load(listItem.userhead).apply(new RequestOptions().override(size, size)
                    .placeholder(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
            // Post type "2" is a video and uses setVideo; every other type uses the picture
            // containers.
            if (listItem.type.equals("2")) {
                setVideo(helper, listItem);
            } else {
                helper.setGone(R.id.videoView, false);
                helper.setGone(R.id.picView, true);
                setImage(helper, listItem.urls, listItem.orimap);
            }
        }

        /**
         * Binds a dating row: name, time, like count, a one-line summary, the first photo and the
         * audit overlay.
         */
        private void setDating(BaseViewHolder helper, Dating dating) {
            helper.setText(R.id.name, Tools.unicode2String(dating.userName));
            // Empty intros are replaced with "暂无" so the summary never contains an empty field.
            String intro = !TextUtils.isEmpty(dating.intro) ? dating.intro : "暂无";
            TextView content = helper.getView(R.id.content);
            helper.setText(R.id.num, dating.likenum);
            String spIntro = !TextUtils.isEmpty(dating.spIntro) ? dating.spIntro : "暂无";
            helper.setText(R.id.time, DateUtil.getYYMMDDHHSS(dating.createTime));
            String showText = dating.marryFlag + ",今年" + dating.age + "岁,现居" + dating.place + "," +
                    intro + "," + spIntro;
            showText = Tools.getStr(showText);
            // Same rule as share text: over 50 characters keeps the first 48.
            String length = showText.length() > 50 ? showText.substring(0, 48) : showText;
            helper.addOnClickListener(R.id.del);
            content.setText(length);
            content.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = content.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                int endIndex = layout.getLineVisibleEnd(0);
                                String text = tailorText(content.getText().toString(), content);
                                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                                ssb.setSpan(blueSpan, text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                content.setText(ssb);
                            }
                        }
                    }
                }
            });
            String[] imgs;
            if (TextUtils.isEmpty(dating.orimap)) {
                imgs = null;
            } else {
                imgs = dating.orimap.split(";");
            }

            helper.addOnClickListener(R.id.picView);
            int width = Tools.getWidth() - Tools.dip2px(40);
            // The division runs first and truncates: a width of 1000 gives 1000 / 67 = 14, then 14
            // * 38 = 532.
            int height = width / 67 * 38;

            ImageView img = helper.getView(R.id.singlePic);
            helper.addOnClickListener(R.id.doublePic1);
            helper.addOnClickListener(R.id.singlePic);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

            img.setLayoutParams(lp);
            // With no photos the default user icon fills the frame.
            if (imgs == null) {
                glide.load(R.drawable.my_icon_user).apply(new RequestOptions().centerCrop().override(width, height)
                        .error(R.drawable.my_icon_user)).into(img);
            } else {
                // The tap opens the photo viewer at the first image, with the split list and the
                // full orimap string.
                img.setOnClickListener(v -> openPhotoView(imgs, dating.orimap, v, 0));
                glide.load(imgs[0]).apply(new RequestOptions().centerCrop().override(width,
                        height).error(R.drawable.my_icon_user)).into(img);
            }
            // Adds the audit overlay according to the row's state string.
            setState(helper, dating.state);

        }

        /**
         * Switches the share row to its video container, sizes the player to the picture width,
         * and loads the cover. A tap plays listItem.urls fullscreen.
         */
        private void setVideo(BaseViewHolder helper, ListItem listItem) {
            helper.setGone(R.id.videoView, true);
            helper.setGone(R.id.picView, false);
            View play = helper.getView(R.id.videoplayer);
            ImageView cover = helper.getView(R.id.cover);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, listItem.urls, "");
                }
            });
            helper.setText(R.id.video_length, listItem.videolenth);
            int width = Tools.getWidth() - Tools.dip2px(40);
            // The multiply runs before the division: a width of 1000 gives 1000 * 40 / 67 = 597.
            int height = width * 40 / 67;
            play.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            RequestOptions options = new RequestOptions().centerCrop().override(width, height);
            glide.load(listItem.coverurl).apply(options).into(cover);
        }
    }

    /**
     * Looks up the views used elsewhere. item1 starts selected to match the default type of 1,
     * which itemClick later deselects by its tag.
     */
    private void initView() {
        timeOrder = findViewById(R.id.timeOrder);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        timeIcon = findViewById(R.id.timeIcon);
        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        item3 = findViewById(R.id.item3);
        item4 = findViewById(R.id.item4);
        flexbox = findViewById(R.id.flexbox);
        item1.setSelected(true);
    }

    /**
     * When the video player takes the back press (for example while in fullscreen) the activity
     * stays open; otherwise it finishes as usual.
     */
    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stops every playing video whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Shortens src until src plus "...全文" fits in two lines of the TextView. When three or more
     * lines are needed, src is cut to one character before the end of line two and the check runs
     * again. Each pass removes at least one character, so the recursion ends. When it fits, two
     * characters just before the last character of src are deleted.
     */
    private String tailorText(String src, TextView textView) {
        String newStr = src + "...全文";

        Layout textViewLayout = makeTextLayout(newStr, textView);
        boolean flag = textViewLayout.getLineCount() > 2;
        if (flag) {
            // Offset just after the second line. For a 120-character src whose second line ends at
            // 40, the next try uses the first 39 characters.
            int lineEnd = textViewLayout.getLineEnd(1);
            int endPosition = src.length() < lineEnd ? src.length() : lineEnd;
            newStr = src.substring(0, endPosition - 1);
            return tailorText(newStr, textView);
        } else {
            StringBuilder sbr = new StringBuilder(newStr);
            // With src "abcdef", newStr is "abcdef...全文" (11 chars); deleting 3 to 5 gives
            // "abcf...全文".
            sbr.delete(newStr.length() - 8, newStr.length() - 6);
            return sbr.toString();
        }
    }

    /**
     * 根据str得到相应的Layout
     */
    private Layout makeTextLayout(String str, TextView textView) {
        // Uses the view's paint and its width minus horizontal padding, with no extra line
        // spacing, so line breaks match what the TextView would draw; the view must already be
        // laid out, or the width is not yet known.
        return new StaticLayout(str, textView.getPaint(), textView.getWidth()
                - textView.getPaddingLeft() - textView.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    }

    /**
     * Binds an advert row. The VIP badge shows for a non-empty isAuthen other than "2". Contact
     * and comment are hidden and the report button becomes delete, which the child click handler
     * treats as a confirmed delete.
     */
    private void setAdver(BaseViewHolder helper, Advertise advertise) {
        if (!TextUtils.isEmpty(advertise.isAuthen) && !advertise.isAuthen.equals("2")) {
            helper.setVisible(R.id.vip, true);
        } else {
            helper.setVisible(R.id.vip, false);
        }
        helper.setVisible(R.id.contract, false);
        helper.setVisible(R.id.comment, false);
        helper.setText(R.id.report, R.string.del);
        helper.addOnClickListener(R.id.report);
        helper.addOnClickListener(R.id.topdel);
        helper.setText(R.id.name, advertise.getUsername());
        setContent(helper, advertise);
        ImageView head = helper.getView(R.id.head);
        helper.addOnClickListener(R.id.head);
        helper.addOnClickListener(R.id.comment);
        helper.addOnClickListener(R.id.contact);
        helper.addOnClickListener(R.id.report);
        helper.setText(R.id.time, DateUtil.getYYMMDDHHSS(advertise.createtime));
        int size = Tools.dip2px(44);
        glide.load(advertise.userhead).apply(new RequestOptions().override(size, size).placeholder(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
        setImage(helper, advertise);
        setState(helper, advertise.state);
    }

    /**
     * Audit overlay. State "1" shows the pending notice with no delete area. State "3" shows the
     * failure notice with delete and detail buttons registered. Any other state, and an empty one,
     * hides the overlay.
     */
    private void setState(BaseViewHolder helper, String state) {
        if (!TextUtils.isEmpty(state)) {
            if (state.equals("1")) {
                helper.setGone(R.id.stateView, true);
                helper.setGone(R.id.delView, false);
                helper.setText(R.id.hint, "审核中");
            } else if (state.equals("3")) {
                helper.setGone(R.id.stateView, true);
                helper.setGone(R.id.delView, true);
                helper.addOnClickListener(R.id.topdel);
                helper.addOnClickListener(R.id.detail);
                helper.setText(R.id.hint, "当前信息审核失败");
            } else {
                helper.setGone(R.id.stateView, false);
            }
            // Consuming every touch on the overlay stops taps on its blank area from reaching the
            // row underneath, so the row click does not fire. Buttons inside it still get their
            // own taps first.
            helper.getView(R.id.stateView).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            helper.setGone(R.id.stateView, false);
        }
    }

    /**
     * Sets the advert text and, once laid out and ellipsized, trims it with tailorText. Two spans
     * are used: the suffix and the first labelname.length() + 2 characters. A 4-character label
     * colors the first 6.
     */
    private void setContent(BaseViewHolder helper, Advertise advertise) {
        final TextView content = helper.getView(R.id.content);
        content.setText(Tools.getStr(advertise.getContent()));
        content.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = content.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        if (layout.getEllipsisCount(lines - 1) > 0) {
                            String text = tailorText(content.getText().toString(), content);
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                            ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                            ssb.setSpan(blueSpan2, text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(blueSpan, 0, advertise.labelname.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            content.setText(ssb);
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds the advert picture grid in code inside the row's flexbox. 1 image is full width; 2
     * and 3 share one row; 4 is two by two; 5 shows four tiles whose last one carries "+1". 6 and
     * 9 show every image in three columns. Other counts show 6 or 9 tiles whose last one carries a
     * "+N" badge.
     */
    private void setImage(BaseViewHolder helper, Advertise advertise) {
        FlexboxLayout flexboxLayout = helper.getView(R.id.flexbox);
        // Recycled holders still hold the previous row's tiles, so the grid is emptied first.
        flexboxLayout.removeAllViews();
        int width = Tools.getWidth() - Tools.dip2px(40);

        // Without URLs the grid stays empty.
        if (TextUtils.isEmpty(advertise.urls)) {
        } else {
            String[] imgUrls = advertise.urls.split(";");
            if (imgUrls.length == 1) {
                // A single image keeps the 67:38 frame, with the same truncating division as the
                // other single-image frames.
                flexboxLayout.addView(getImgView(width, width / 67 * 38, imgUrls, advertise.orimap, 0, 0));
            } else if (imgUrls.length == 2) {
                int w = (width - Tools.dip2px(4)) / 2;
                int h = (int) (w * 0.6f);
                for (int i = 0; i < imgUrls.length; i++) {
                    flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 0));
                }
            } else if (imgUrls.length == 3) {
                // Three columns with two 4dp gaps; the height is 66% of the tile width.
                int w = (width - Tools.dip2px(4) * 2) / 3;
                int h = (int) (w * 0.66f);
                for (int i = 0; i < imgUrls.length; i++) {
                    flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 0));
                }
            } else if (imgUrls.length == 4) {
                int w = (width - Tools.dip2px(4)) / 2;
                int h = (int) (w * 0.6f);
                // Indices 0 and 1 form the first row; 2 and 3 get a 4dp top margin to sit below.
                for (int i = 0; i < 4; i++) {
                    if (i <= 1) {
                        flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 0));
                    } else {
                        flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 4));
                    }
                }

            } else if (imgUrls.length == 5) {
                int w = (width - Tools.dip2px(4)) / 2;
                int h = (int) (w * 0.6f);
                for (int i = 0; i < 3; i++) {
                    if (i <= 1) {
                        flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 0));
                    } else {
                        flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 4));
                    }
                }
                // The fourth tile shows image index 3 with "+1", since 5 - 4 = 1.
                flexboxLayout.addView(getLayoutView(w, h, imgUrls, advertise.orimap, 3, 4, 4));

            } else if (imgUrls.length == 6 || imgUrls.length == 9) {
                int w = (width - Tools.dip2px(4) * 2) / 3;
                int h = (int) (w * 0.66f);
                for (int i = 0; i < imgUrls.length; i++) {
                    if (i <= 2) {
                        flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 0));
                    } else {
                        flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 4));
                    }
                }

            } else {
                int w = (width - Tools.dip2px(4) * 2) / 3;
                int h = (int) (w * 0.66f);
                // 7 or 8 images use the 6-tile grid and 10 or more use the 9-tile grid. With 7
                // images, five plain tiles plus tile index 5 show "+1"; with 12, eight plain tiles
                // plus tile index 8 show "+3".
                int length = imgUrls.length >= 9 ? 9 : 6;
                for (int i = 0; i < length - 1; i++) {
                    if (i <= 2) {
                        flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 0));
                    } else {
                        flexboxLayout.addView(getImgView(w, h, imgUrls, advertise.orimap, i, 4));
                    }
                }
                flexboxLayout.addView(length == 6 ? getLayoutView(w, h, imgUrls, advertise.orimap, 5, 4, 6) : getLayoutView(w, h, imgUrls, advertise.orimap, 8, 4, 9));
            }
        }

    }

    /**
     * One grid tile, with a 4dp left margin and a top margin of 0dp or 4dp depending on the row. A
     * tap opens the viewer at this tile's index, but only when orimap is non-empty.
     */
    private View getImgView(int w, int h, String[] imgUrls, String orimap, int selected, int margin) {
        ImageView imageView = new ImageView(getContext());
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(w, h);
        lp.topMargin = Tools.dip2px(margin);
        lp.leftMargin = Tools.dip2px(4);
        imageView.setLayoutParams(lp);
        RequestOptions options = new RequestOptions().centerCrop().override(w, h).centerCrop().error(R.drawable.no_img);
        glide.load(imgUrls[selected]).apply(options).into(imageView);
        imageView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(orimap)) {
                openPhotoView(imgUrls, orimap, v, selected);
            }
        });
        return imageView;
    }

    /**
     * Last grid tile: the image covered by a translucent black label, all at the same size, and a
     * click target on the wrapper that opens the viewer at this index.
     */
    private View getLayoutView(int w, int h, String[] imgUrls, String orimap, int selected, int margin, int now) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(w, h);
        lp.topMargin = Tools.dip2px(margin);
        lp.leftMargin = Tools.dip2px(4);
        relativeLayout.setLayoutParams(lp);
        relativeLayout.addView(imageView);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(w, h);
        imageView.setLayoutParams(lp2);

        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        textView.setBackgroundColor(Color.parseColor("#19000000"));
        // The badge counts the images not given their own tile: 12 images with `now` 9 show "+3".
        textView.setText("+" + (imgUrls.length - now));
        textView.setLayoutParams(lp2);
        textView.setGravity(Gravity.CENTER);
        relativeLayout.addView(textView);

        RequestOptions options = new RequestOptions().centerCrop().override(w, h).error(R.drawable.no_img).centerCrop();
        glide.load(imgUrls[selected]).apply(options).into(imageView);
        relativeLayout.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(orimap)) {
                openPhotoView(imgUrls, orimap, v, selected);
            }
        });
        return relativeLayout;
    }

    /**
     * Binds share pictures into three fixed containers. No images or one image use the single
     * frame; two use the double row; three or more show the first three, with a "+N" badge over
     * the third when there are more. Exactly one container is made visible.
     */
    private void setImage(BaseViewHolder helper, String imgs, String imgsMin) {
        View singlePicView = helper.getView(R.id.singlePicView);
        View doublePicView = helper.getView(R.id.doublePicView);
        View morePicView = helper.getView(R.id.morePicView);
        String[] imgArr;
        if (TextUtils.isEmpty(imgs)) {
            imgArr = null;
        } else {
            imgArr = imgs.split(";");
        }
        helper.addOnClickListener(R.id.picView);
        int width = Tools.getWidth() - Tools.dip2px(40);
        if (imgArr == null || imgArr.length == 1) {
            // Width 1000 gives 1000 / 67 * 38 = 14 * 38 = 532, because the division truncates
            // first.
            int height = width / 67 * 38;

            ImageView img = helper.getView(R.id.singlePic);
            helper.addOnClickListener(R.id.doublePic1);
            helper.addOnClickListener(R.id.singlePic);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

            img.setLayoutParams(lp);
            if (imgArr == null) {
                // Empty URLs show the user icon without a viewer click.
                glide.load(R.drawable.my_icon_user).apply(new RequestOptions().centerCrop().override(width, height).error(R.drawable.my_icon_user)).into(img);
            } else {
                img.setOnClickListener(v -> openPhotoView(imgArr, imgsMin, v, 0));
                glide.load(imgArr[0]).apply(new RequestOptions().centerCrop().override(width, height).error(R.drawable.my_icon_user)).into(img);
            }
            doublePicView.setVisibility(View.GONE);
            morePicView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.VISIBLE);
        } else if (imgArr.length == 2) {
            // Two columns share the width minus one 4dp gap; the height is 60% of that.
            width = (width - Tools.dip2px(4)) / 2;
            int height = (int) (width * 0.6f);

            ImageView img1 = helper.getView(R.id.doublePic1);
            ImageView img2 = helper.getView(R.id.doublePic2);
            img1.setOnClickListener(v -> openPhotoView(imgArr, imgsMin, v, 0));
            img2.setOnClickListener(v -> openPhotoView(imgArr, imgsMin, v, 1));
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, height);
            img1.setLayoutParams(lp1);
            img2.setLayoutParams(lp1);
            RequestOptions options = new RequestOptions().centerCrop().override(width, height);
            glide.load(imgArr[0]).apply(options).into(img1);
            glide.load(imgArr[1]).apply(options).into(img2);

            doublePicView.setVisibility(View.VISIBLE);
            morePicView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.GONE);
        } else {
            width = (width - Tools.dip2px(4) * 2) / 3;
            int height = (int) (width * 0.66f);

            ImageView img1 = helper.getView(R.id.morePic1);
            ImageView img2 = helper.getView(R.id.morePic2);
            ImageView img3 = helper.getView(R.id.morePic3);
            img1.setOnClickListener(v -> openPhotoView(imgArr, imgsMin, v, 0));
            img2.setOnClickListener(v -> openPhotoView(imgArr, imgsMin, v, 1));
            img3.setOnClickListener(v -> openPhotoView(imgArr, imgsMin, v, 2));
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, height);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, height);

            img1.setLayoutParams(lp1);
            img2.setLayoutParams(lp1);
            img3.setLayoutParams(lp2);
            RequestOptions options = new RequestOptions().centerCrop().override(width, height);
            glide.load(imgArr[0]).apply(options).into(img1);
            glide.load(imgArr[1]).apply(options).into(img2);
            glide.load(imgArr[2]).apply(options).into(img3);

            TextView picNum = helper.getView(R.id.picNum);
            // Five images show "+2" on the third picture; exactly three hide the badge.
            if (imgArr.length == 3) {
                picNum.setVisibility(View.GONE);
            } else {
                picNum.setVisibility(View.VISIBLE);
                picNum.setText("+" + (imgArr.length - 3));
                // The badge takes the third image's size so that it covers it exactly.
                picNum.setLayoutParams(lp2);
            }
            doublePicView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.GONE);
            morePicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a topic row with its rank badge, color-coded for ranks 1, 2 and 3, and grey otherwise.
     * The time view is re-anchored in both branches because a recycled row may carry the other
     * case's layout rules.
     */
    private void setTopic(BaseViewHolder helper, ListItem listItem) {
        helper.setText(R.id.content, listItem.content);
        helper.setText(R.id.name, "@" + listItem.username);
        helper.setText(R.id.time, DateUtil.getMMDDHHSS(listItem.createtime));
        helper.setText(R.id.hotNum, listItem.viewnum + "热度");
        helper.setText(R.id.title, listItem.title);
        helper.setText(R.id.topNum, listItem.rownum + "");
        if (listItem.rownum == 1) {
            helper.setBackgroundRes(R.id.topNum, R.drawable.ff0000_2dp);
        } else if (listItem.rownum == 2) {
            helper.setBackgroundRes(R.id.topNum, R.drawable.ff6600_2dp);
        } else if (listItem.rownum == 3) {
            helper.setBackgroundRes(R.id.topNum, R.drawable.ffae00_2dp);
        } else {
            helper.setBackgroundRes(R.id.topNum, R.drawable.b3b3b3_2dp);
        }
        ImageView imageView = helper.getView(R.id.img);
        TextView timeView = helper.getView(R.id.time);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
        // Without an image, the time sits left of the delete button with a 10dp gap; with one, it
        // follows the name.
        if (TextUtils.isEmpty(listItem.urls)) {
            helper.setGone(R.id.img, false);
            lp.removeRule(RelativeLayout.RIGHT_OF);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.del);
            lp.rightMargin = Tools.dip2px(10);
            timeView.setLayoutParams(lp);
        } else {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.removeRule(RelativeLayout.LEFT_OF);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.name);
            timeView.setLayoutParams(lp);
            helper.setGone(R.id.img, true);
            // Only the first of the semicolon-separated URLs is shown, at 100 by 72dp.
            String[] imgs = listItem.urls.split(";");
            glide.load(imgs[0]).apply(new RequestOptions().error(R.drawable.no_img)
                    .override(Tools.dip2px(100), Tools.dip2px(72)).centerCrop()).into(imageView);
        }
        helper.setVisible(R.id.del, true);
        helper.addOnClickListener(R.id.del);
    }

    /**
     * Opens the photo viewer with a shared-element transition from the tapped view. Nothing
     * happens when either list is missing. The thumbnail array goes in "miniimgs", and the orimap
     * string, split on ";", goes in "imgs" with the selected index.
     */
    private void openPhotoView(String[] imgs, String imgsMin, View v, int selected) {
        if (TextUtils.isEmpty(imgsMin) || imgs == null) {
            return;
        }
        Intent intent = new Intent(MyShareActivity.this, PhotoViewActivity.class);
        intent.putExtra("miniimgs", imgs);
        intent.putExtra("imgs", imgsMin.split(";"));
        intent.putExtra("selected", selected);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MyShareActivity.this, v, "photoView");
        ActivityCompat.startActivity(MyShareActivity.this, intent, options.toBundle());
    }

}
