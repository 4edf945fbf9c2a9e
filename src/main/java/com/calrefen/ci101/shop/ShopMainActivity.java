/*
 * Shows a shop home screen with two tabs, which are the two values of `stype`. Its scrolling
 * header holds a banner, a row of category labels and shortcut buttons, and below it sits a
 * two-column grid of recommended goods. `onCreate` builds the views, wires the click handlers and
 * then calls `reset`. `reset` styles the selected tab and starts three independent `MainRemote`
 * requests (labels, goods, banner), each filtered by the shared `stype`. Failed label and banner
 * loads retry themselves through `retryHandler` on a timer. Failed goods loads offer a retry
 * dialog instead, and pull-to-refresh and load-more re-enter the same request methods.
 */
package com.calrefen.ci101.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.search.view.SearchActivity;
import com.calrefen.ci101.shop.adapter.ShopAdapter;
import com.calrefen.ci101.shop.bean.MainGoods;
import com.calrefen.ci101.shop.bean.MainLabel;
import com.calrefen.ci101.shop.data.MainRemote;
import com.calrefen.ci101.shop.user.AddressActivity;
import com.calrefen.ci101.shop.user.ShoppingCarActivity;
import com.calrefen.ci101.shop.user.UserOrderActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopMainActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View header;
    private LinearLayout myOrder;
    private LinearLayout search;
    private LinearLayout shopCar;
    private LinearLayout address;
    private Banner banner;
    private LinearLayout lable;
    private ShopAdapter adapter;
    private View left, right;
    private ImageView leftIcon, rightIcon;
    private TextView leftText, rightText;
    private RequestManager glide;
    /**
     * Tab selector sent with every request: "1" styles the left tab as selected and any other
     * value the right tab. `onCreate` overwrites this default with the intent extra, which may be
     * null, so `reset` restores "1" when it is empty.
     */
    private String stype = "1";
    /**
     * Created while the activity is constructed on the main thread, so the retry runnables run on
     * the main looper and may touch views directly.
     */
    private final Handler retryHandler = new Handler();
    /**
     * A single shared Runnable lets `removeCallbacks` cancel an earlier pending retry before a new
     * one is posted, so at most one label retry is queued at a time.
     */
    private final Runnable labelRetry = new Runnable() {
        @Override
        public void run() {
            getRecommendLabel();
        }
    };
    private final Runnable bannerRetry = new Runnable() {
        @Override
        public void run() {
            initBanner();
        }
    };

    /**
     * The order matters: `glide` must exist before `initView` builds `ShopAdapter` with it,
     * `header` must be inflated before `initView` looks up views inside it, and `initView` must
     * run before `initData` and `reset`, which use the views it assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        glide = Glide.with(this);
        stype = getIntent().getStringExtra("stype");
        // Inflated without a parent because `initView` attaches it to the adapter as a header view
        // rather than to the layout.
        header = getLayoutInflater().inflate(R.layout.shop_main_header, null);
        setStatus();
        super.defalut();
        initView();
        initData();
        reset();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Drops any label or banner retry still queued, so those runnables never fire requests
        // after the activity is gone.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Entry point for a tab change, used at startup and by both tab click handlers. It normalises
     * `stype`, restyles the tabs, reloads every section for that tab and jumps the list back to
     * the top.
     */
    private void reset() {
        if (TextUtils.isEmpty(stype)) {
            stype = "1";
        }
        if (stype.equals("1")) {
            right.setBackgroundColor(Color.WHITE);
            rightText.setTextColor(getResources().getColor(R.color.dd0213));
            rightIcon.setImageResource(R.drawable.shop_child_normal);
            left.setBackgroundResource(R.drawable.top_color);
            leftText.setTextColor(Color.WHITE);
            leftIcon.setImageResource(R.drawable.shop_old__selected);
        } else {
            left.setBackgroundColor(Color.WHITE);
            leftText.setTextColor(getResources().getColor(R.color.dd0213));
            leftIcon.setImageResource(R.drawable.shop_old_normal);
            right.setBackgroundResource(R.drawable.top_color);
            rightText.setTextColor(Color.WHITE);
            rightIcon.setImageResource(R.drawable.shop_child_selected);
        }
        // The goods request starts at cursor "0", the first-page path, so the new tab's goods
        // replace the old tab's goods instead of being appended.
        getRecommendLabel();
        getRecommendGoods("0");
        initBanner();
        recyclerView.scrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        if (event.MessageType == EventConstant.GOSHOPTOP) {
            recyclerView.smoothScrollToPosition(0);
        } else if (event.MessageType == EventConstant.GOSHOP1TOP) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Rebuilds the label strip from the server list: one inflated `sort_item` per entry, each
     * opening `ShopLabelActivity` for the current tab.
     */
    private void getRecommendLabel() {
        new MainRemote().getRecommendLabel(stype, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    // Cleared first so that a refresh or tab switch replaces the strip instead of
                    // adding a second copy of the labels.
                    ShopMainActivity.this.lable.removeAllViews();
                    Gson gson = new Gson();
                    // `result.result` arrives as an untyped object, so it is serialised back to
                    // JSON and parsed again with a `TypeToken` to get a typed `List<MainLabel>`;
                    // the same round trip is used for goods and banners.
                    List<MainLabel> labels = gson.fromJson(gson.toJson(result.result), new TypeToken<List<MainLabel>>() {
                    }.getType());

                    if (ShopMainActivity.this.getContext() != null) {
                        LayoutInflater inflater = ShopMainActivity.this.getLayoutInflater();
                        for (int i = 0; i < labels.size(); i++) {
                            MainLabel l = labels.get(i);
                            View view = inflater.inflate(R.layout.sort_item, null);
                            ImageView img = view.findViewById(R.id.img);
                            glide.load(l.address).into(img);
                            TextView name = view.findViewById(R.id.name);
                            // Only items after the first get a 10dp left margin, giving even gaps
                            // between labels with none before the first one.
                            if (i > 0) {
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(Tools.dip2px(10), 0, 0, 0);
                                view.setLayoutParams(lp);
                            }
                            // the last label opens the full category list
                            if (i == labels.size() - 1) {
                                name.setText("更多分类 >");
                            } else {
                                name.setText(l.name + " >");
                            }

                            // Copied into a local because the loop variable changes and cannot be
                            // captured by the anonymous listener.
                            int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ShopMainActivity.this.getContext(), ShopLabelActivity.class);
                                    if (finalI == labels.size() - 1) {
                                        // The last label sends -1 instead of its own id. For
                                        // example, with 5 labels, index 4 opens
                                        // `ShopLabelActivity` with id -1 while indexes 0–3 send
                                        // their real ids.
                                        intent.putExtra("id", -1L);
                                    } else {
                                        intent.putExtra("id", l.id);
                                    }
                                    intent.putExtra("stype", stype);
                                    startActivity(intent);
                                }
                            });

                            ShopMainActivity.this.lable.addView(view);
                        }
                    }

                } else {
                    // On failure, any retry already waiting is cancelled and a new one is
                    // scheduled 8 seconds later, unless the activity is finishing.
                    retryHandler.removeCallbacks(labelRetry);
                    if (!isFinishing()) {
                        retryHandler.postDelayed(labelRetry, 8000L);
                    }
                }


                return false;
            }
        });
    }

    /**
     * `id` is the paging cursor: "0" asks for the first 20 goods of the current tab, and any other
     * value is the id of the last goods already shown, as supplied by load-more.
     */
    private void getRecommendGoods(final String id) {
        Map<String, String> map = new HashMap<>();
        map.put("start", id);
        map.put("count", "20");
        map.put("stype", stype);
        new MainRemote().getRecommend(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    Gson gson = new Gson();
                    List<MainGoods> list = gson.fromJson(gson.toJson(result.result), new TypeToken<List<MainGoods>>() {
                    }.getType());
                    // The cursor decides what happens to the result: "0" goes through `setRefresh`
                    // (with an empty-state text), any other cursor goes through `setMore` to
                    // extend the list.
                    if (id.equals("0")) {
                        setRefresh(list, refreshLayout, adapter, "没有内容");
                    } else {
                        setMore(list, refreshLayout, adapter);
                    }

                } else {
                    // Failure still goes through `setRefresh` or `setMore`, with null in place of
                    // a list, so the same completion path runs whichever way the request ends.
                    if (id.equals("0")) {
                        setRefresh(null, refreshLayout, adapter, "没有内容");
                    } else {
                        setMore(null, refreshLayout, adapter);
                    }
                    // The dialog is only built while the activity is alive and not finishing,
                    // because showing a dialog on a closing activity can fail.
                    if (ShopMainActivity.this.getContext() != null && !ShopMainActivity.this.getContext().isDestroyed() && !ShopMainActivity.this.getContext().isFinishing()) {
                        MessageDialog dialog = new MessageDialog.Buider().setTitle("提示").setMessage("商品加载失败").setRightBtnStr("重试").setLeftBtnStr("取消").build(ShopMainActivity.this.getContext());
                        dialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                            @Override
                            public void onClick(int which) {
                                dialog.cancel();
                                // 2 is the right ("retry") button
                                if (which == MessageDialog.right) {
                                    // Retries with the same cursor, so a failed first page reloads
                                    // page one and a failed load-more asks again for the same next
                                    // page.
                                    getRecommendGoods(id);
                                }
                            }
                        });
                        dialog.show();
                    }
                }


                return false;
            }
        });
    }

    /**
     * Sizes the banner to half the screen width before requesting it. For example, at a width of
     * 1080 px the height becomes 540 px. The banner is then filled with the returned images.
     */
    private void initBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("stype", stype);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) banner.getLayoutParams();
        int h;
        // `h` is kept in a local so the image loader below can request images at exactly the
        // banner's size.
        lp.height = h = (int) (Tools.getWidth() * 0.5);
        banner.setLayoutParams(lp);
        new MainRemote().getBanner(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    banner.setBannerStyle(1);
                    banner.setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            // `path` is each element of the list given to `setImages`, so the cast
                            // matches the `Banner` beans parsed below.
                            com.calrefen.ci101.shop.bean.Banner s = (com.calrefen.ci101.shop.bean.Banner) path;
                            glide.load(s.address).apply(new RequestOptions().override(Tools.getWidth(), h).error(R.drawable.no_img).centerCrop()).into(imageView);
                        }
                    });
                    Gson gson = new Gson();
                    List<com.calrefen.ci101.shop.bean.Banner> list = gson.fromJson(gson.toJson(result.result), new TypeToken<List<com.calrefen.ci101.shop.bean.Banner>>() {
                    }.getType());
                    banner.setImages(list);
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            com.calrefen.ci101.shop.bean.Banner b = list.get(position);
                            if (b != null) {
                                // Type "1" opens the goods detail screen for `goodsId`; any other
                                // type treats `address` as a URL and opens it in
                                // `AdWebViewActivity`.
                                if (b.type.equals("1")) {
                                    Intent intent = new Intent(ShopMainActivity.this.getContext(), GoodsDetailActivity.class);
                                    intent.putExtra("id", b.goodsId);
                                    ShopMainActivity.this.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ShopMainActivity.this.getContext(), AdWebViewActivity.class);
                                    intent.putExtra("url", b.address);
                                    ShopMainActivity.this.startActivity(intent);
                                }
                            }
                        }
                    });
                    //设置轮播时间
                    banner.setDelayTime(3000);
                    //banner设置方法全部调用完毕时最后调用
                    banner.start();

                } else {
                    // Same retry pattern as the labels, but with a 5-second delay.
                    retryHandler.removeCallbacks(bannerRetry);
                    if (!isFinishing()) {
                        retryHandler.postDelayed(bannerRetry, 5000L);
                    }

                }
                return false;
            }
        });
    }

    /**
     * Wires the header shortcuts, grid item clicks and tab switches. It relies on `initView`
     * having assigned every view it touches.
     */
    private void initData() {
        myOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token counts as logged out, so the user gets a message and the login
                // screen instead of the orders page; the cart and address buttons use the same
                // check, while search does not.
                if (TextUtils.isEmpty(ContextUtil.getToken())) {
                    shortErrMsg("请先登录");
                    openLogin();
                } else {
                    startActivity(new Intent(getContext(), UserOrderActivity.class));
                }
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        shopCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ContextUtil.getToken())) {
                    shortErrMsg("请先登录");
                    openLogin();
                } else {
                    Intent intent = new Intent(getContext(), ShoppingCarActivity.class);
                    startActivity(intent);
                }
            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ContextUtil.getToken())) {
                    shortErrMsg("请先登录");
                    openLogin();
                } else {
                    Intent intent = new Intent(getContext(), AddressActivity.class);
                    startActivity(intent);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The null check below means a position with no item does nothing instead of
                // opening a detail screen without an id.
                MainGoods s = (MainGoods) adapter.getItem(position);

                Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                if (s != null) {
                    intent.putExtra("id", s.id);
                    startActivity(intent);
                }
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting `stype` before calling `reset` makes the restyle and all three reloads
                // use the newly chosen tab.
                stype = "1";
                reset();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stype = "2";
                reset();
            }
        });

    }


    /**
     * Looks up header and page views, builds the goods grid and registers the refresh and
     * load-more handlers. The tab icons and texts are assigned at the end, which still precedes
     * their first use in `reset`.
     */
    private void initView() {
        banner = header.findViewById(R.id.banner);
        myOrder = header.findViewById(R.id.myOrder);
        shopCar = header.findViewById(R.id.shopCar);
        search = header.findViewById(R.id.search);
        address = header.findViewById(R.id.address);
        recyclerView = findViewById(R.id.recyclerView);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        refreshLayout = findViewById(R.id.refreshLayout);
        adapter = new ShopAdapter(glide);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // position 0 is the header; goods items alternate between the two columns
                if (position > 0) {
                    // For example, goods at position 1 (odd) gets left 10dp and right 5dp, and
                    // position 2 gets left 5dp and right 10dp. Both outer screen edges therefore
                    // get 10dp, and the gap between columns adds up to 10dp.
                    if (position % 2 == 0) {
                        outRect.right = Tools.dip2px(10);
                        outRect.left = Tools.dip2px(5);
                    } else {
                        outRect.left = Tools.dip2px(10);
                        outRect.right = Tools.dip2px(5);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(header);
        // Keeps the header (banner, labels, shortcuts) visible when the goods list is empty and
        // the empty view is shown.
        adapter.setHeaderAndEmpty(true);
        lable = header.findViewById(R.id.lable);


        // Pull-to-refresh reloads all three sections for the current tab, but unlike `reset` it
        // leaves the tab styling and scroll position unchanged.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getRecommendLabel();
                initBanner();
                getRecommendGoods("0");
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With no goods loaded there is no last id to page from, so the load-more gesture
                // is finished at once without a request.
                if (adapter.getData().isEmpty()) {
                    refreshlayout.finishLoadMore(true);
                    return;
                }
                // The next page's cursor is the id of the last goods shown. For example, if the
                // last item has id 345, the request is sent with start "345".
                MainGoods s = (MainGoods) adapter.getData().get(adapter.getData().size() - 1);
                if (s != null) {
                    getRecommendGoods("" + s.id);
                }
            }
        });

        leftIcon = findViewById(R.id.leftIcon);
        leftText = findViewById(R.id.leftText);
        rightIcon = findViewById(R.id.rightIcon);
        rightText = findViewById(R.id.rightText);
    }

}
