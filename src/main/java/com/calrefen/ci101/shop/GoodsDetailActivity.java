/*
 * Shows one product's detail screen: it reads a numeric id from the launching intent, fetches the
 * product through GoodsRemote, and fills the price, title, seller, banner, description-image and
 * first-review views from the reply. onCreate binds every view in initView before the asynchronous
 * fetch is started, so the fetch callback can write into them; initData then attaches click
 * listeners that read the goods and sizes fields the callback stores. The buy and add-to-cart
 * controls require a login token and open a size dialog. That dialog's choice either posts the
 * item to the cart or starts CreateOrderActivity with a one-item list. setBar sizes the toolbar
 * for the status bar and fades the top bar in step with the app bar's scroll.
 */
package com.calrefen.ci101.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.shop.bean.Goods;
import com.calrefen.ci101.shop.bean.ShopCarGoods;
import com.calrefen.ci101.shop.bean.ShoppingCarItem;
import com.calrefen.ci101.shop.bean.Size;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.CreateOrderDialog;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends BaseActivity {
    private AppBarLayout appbarlayout;
    private View status;
    private ImageView commentIcon;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private TextView commentText;
    private FrameLayout topView;
    private LinearLayout top, shop;
    private CollapsingToolbarLayout CollapsingToolbarLayout;
    private Banner banner;
    private TextView buy;
    private LinearLayout back;
    /**
     * Product id from the "id" extra; 0 when the extra is absent, which getGoodSById treats as a
     * failure and closes the screen.
     */
    private long id;
    private RequestManager glide;
    /**
     * Set only when the product's address field is non-empty; the banner page and click listeners
     * read it.
     */
    private List<String> bannerImgs;
    private TextView imgNum, price, oldprice, title, saleNum, feedbackRate, lableHint, commentNums;
    private LinearLayout lableChoose, goodsPic, commentView;
    private TextView commentName;
    private ImageView iconMore, commentHead, shopHead;
    private TextView shopName, openShop, addShopCar;
    private CreateOrderDialog createOrderDialog;
    private ImageView topGoodIcon;
    private TextView topGoodTitle;
    /**
     * Parsed from the reply's "list" entry; the position chosen in the size dialog indexes into it
     * in createOrder and addCar.
     */
    private List<Size> sizes;
    /**
     * Null until a fetch succeeds; the shop, contact, comment and dialog listeners read from it
     * when clicked.
     */
    private Goods goods;

    private LinearLayout noCommentView, contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        id = getIntent().getLongExtra("id", 0);
        glide = Glide.with(this);
        initView();
        // The fetch is asynchronous and its callback writes into the views, so initView must have
        // run before it.
        getGoodSById();
        initData();
        setBar();
    }

    /**
     * Sends the id as "gid", parses the string reply into a map, and on the success code parses
     * "result" into goods and "list" into sizes; other codes or a null map show a failure dialog.
     */
    private void getGoodSById() {
        if (id != 0) {
            LoadingDialog.show(getContext());
            Map map = new HashMap();
            // The long id is sent as a decimal string, e.g. 42 becomes "42".
            map.put("gid", id + "");
            new GoodsRemote().getGoodsById(map, new MyObserverString() {
                @Override
                public boolean onPost(String data) {
                    // The loading dialog is cancelled before any branching, so every outcome
                    // closes it.
                    LoadingDialog.cancle();
                    Map map = new JsonUtils().jsonToMap(data);
                    if (map != null) {
                        // "result" holds the product JSON as a string and is parsed separately
                        // with Gson.
                        if (((String) map.get("code")).equals("10000")) {
                            Gson gson = new Gson();
                            goods = gson.fromJson((String) map.get("result"), Goods.class);
                            if (goods != null) {
                                setGoods(goods);
                                // Sizes are parsed only after goods is non-null, so on any failure
                                // branch sizes keeps its previous value, null on first load.
                                sizes = gson.fromJson((String) map.get("list"), new TypeToken<List<Size>>() {
                                }.getType());

                            } else {
                                showToastDialog("获取商品信息失败", true);
                            }
                        } else if (((String) map.get("code")).equals("10025")) {
                            showToastDialog("商品已下架", true);
                        } else {
                            showToastDialog("获取商品信息失败", true);
                        }
                    } else {
                        showToastDialog("获取商品信息失败", true);
                    }

                    return false;
                }
            });
        } else {
            // A zero id never reaches the server; the user sees an error and the screen closes.
            shortErrMsg("获取商品详情失败");
            finish();
        }

    }

    /**
     * Copies a product's fields into the views; any exception thrown while doing so is caught and
     * shown with the same failure dialog, so the screen may stay partly filled.
     */
    private void setGoods(Goods bean) {
        try {
            oldprice.setText("￥" + bean.oriprice);
            price.setText("￥" + bean.price);
            title.setText(bean.gName);
            saleNum.setText("总销" + bean.salenum + "件");
            feedbackRate.setText("好评率" + bean.farete + "%");
            shopName.setText(bean.shopsname);
            glide.load(bean.shopshead).apply(new RequestOptions().override(Tools.dip2px(44), Tools.dip2px(44)).transform(new GlideCircleTransform())).into(shopHead);
            if (!TextUtils.isEmpty(bean.gInfo)) {
                // gInfo is a semicolon-separated list of image URLs; each one becomes a full-width
                // ImageView appended to goodsPic, so "a.jpg;b.jpg" adds two views.
                String[] infos = bean.gInfo.split(";");
                for (String info : infos) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParams);
                    glide.load(info).apply(new RequestOptions().error(R.drawable.no_img)).into(imageView);
                    goodsPic.addView(imageView);
                }
            }
            if (!TextUtils.isEmpty(bean.address)) {
                // address is also semicolon-separated: its first URL becomes the small icon in the
                // collapsed top bar, and all URLs feed the banner, which does not auto-play.
                String[] bps = bean.address.split(";");
                glide.load(bps[0]).apply(new RequestOptions().override(Tools.dip2px(30), Tools.dip2px(30)).error(R.drawable.my_icon_user)).into(topGoodIcon);
                bannerImgs = Arrays.asList(bps);
                banner.setImages(bannerImgs);
                banner.isAutoPlay(false);
                banner.start();
            }

            topGoodTitle.setText(bean.gName);
            // The review block is shown only when commentnum is non-empty and not "0"; otherwise
            // only noCommentView is made visible and commentView keeps its layout visibility.
            if (!TextUtils.isEmpty(bean.commentnum) && !bean.commentnum.equals("0")) {
                noCommentView.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
                commentNums.setText("宝贝评价(" + bean.commentnum + ")");
                commentName.setText(bean.comusername);
                commentText.setText(bean.cominfo);
                // ispraise "1" picks the praise icon; any other value, null included, picks the
                // negative one.
                if (bean.ispraise != null && bean.ispraise.equals("1")) {
                    commentIcon.setImageResource(R.drawable.shop_me_praise_choice);
                } else {
                    commentIcon.setImageResource(R.drawable.shop_me_negativecomment_choice);
                }

                glide.load(bean.comuserhead).apply(new RequestOptions().override(Tools.dip2px(22), Tools.dip2px(22)).
                        error(R.drawable.my_icon_user)).into(commentHead);
            } else {
                noCommentView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            showToastDialog("获取商品信息失败", true);
            e.printStackTrace();
        }

    }

    /**
     * Registers the screen's click and banner listeners; they read goods and sizes at click time,
     * not at registration.
     */
    private void initData() {
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No token sends the user to login; with a token the size dialog opens in mode 2,
                // which routes to createOrder.
                if (TextUtils.isEmpty(ContextUtil.getToken())) {
                    shortErrMsg("请先登录");
                    openLogin();
                } else {
                    openSizeDialog(2, "立即购买");
                }
            }
        });

        addShopCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ContextUtil.getToken())) {
                    shortErrMsg("请先登录");
                    openLogin();
                } else {
                    // Mode 1 routes the dialog's confirmation to addCar.
                    openSizeDialog(1, "加入购物车");
                }
            }
        });
        openShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShopActivity.class);
                // The seller's id and name from the loaded goods open that seller's shop screen.
                intent.putExtra("id", goods.shopsid);
                intent.putExtra("name", goods.shopsname);
                startActivity(intent);

            }
        });

        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShopActivity.class);
                intent.putExtra("id", goods.shopsid);
                intent.putExtra("name", goods.shopsname);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The optional "finish" extra names an activity class to start before this one
                // closes; onBackPressed repeats the same logic.
                Class c = (Class) getIntent().getSerializableExtra("finish");
                if (c != null) {
                    startActivity(new Intent(GoodsDetailActivity.this, c));
                }
                finish();
            }
        });

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The banner reports a zero-based page; it is shown one-based, so page 0 of 3
                // reads "1/3".
                imgNum.setText((i + 1) + "/" + bannerImgs.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {

                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                // The same URL array is passed as both thumbnail and full-size lists, with the
                // tapped index as "selected"; the banner is the shared element under the name
                // "photoView".
                intent.putExtra("miniimgs", (Serializable) bannerImgs.toArray());
                intent.putExtra("imgs", (Serializable) bannerImgs.toArray());
                intent.putExtra("selected", i);
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(GoodsDetailActivity.this, banner, "photoView");
                ActivityCompat.startActivity(getContext(), intent, compat.toBundle());

            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToastDialog("商家电话:" + goods.shopsphone + "     商家QQ:" + goods.shopsqq);
            }
        });

        // Tapping the spec chooser behaves exactly like the buy button.
        lableChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ContextUtil.getToken())) {
                    shortErrMsg("请先登录");
                    openLogin();
                } else {
                    openSizeDialog(2, "立即购买");
                }
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AllCommentActivity.class);
                // The whole loaded goods object goes to the review list screen under "data".
                intent.putExtra("data", goods);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds a new dialog from sizes and the product's prices and title; on confirmation it
     * dismisses itself and calls addCar for type 1 or createOrder for any other type. The dialog
     * is kept in a field so addCar's callback can dismiss it too.
     */
    private void openSizeDialog(int type, String str) {

        createOrderDialog = new CreateOrderDialog.Buider().setList(sizes).setBtonText(str).
                setOldPrice(goods.oriprice + "").setPrice(goods.price + "").setTitle(goods.gName).
                setListener(new CreateOrderDialog.OnPay() {
                    @Override
                    public void onPay(int position, String num) {
                        createOrderDialog.dismiss();
                        if (type == 1) {
                            addCar(position, num);
                        } else {
                            createOrder(position, num);
                        }

                    }
                }).build(getContext());

        createOrderDialog.show(getFragmentManager(), "addshopcar");
    }

    /**
     * Builds a one-item purchase list from the chosen size (price, spec, original price, image,
     * stock id, stock) and the product's id and name, then hands it to the order screen.
     */
    private void createOrder(int position, String count) {
        Size size = sizes.get(position);
        Intent intent = new Intent(getContext(), CreateOrderActivity.class);
        intent.putExtra("type", CreateOrderActivity.DIRECTBUY);
        ArrayList<ShoppingCarItem> list = new ArrayList<>();
        ShopCarGoods bean = new ShopCarGoods();
        bean.price = size.price;
        // count must be a decimal integer string, since it goes through Integer.parseInt; "2"
        // becomes 2.
        bean.goodsNum = Integer.parseInt(count);
        bean.spec = size.spec;
        bean.oriprice = size.oriprice;
        bean.goodsHead = size.address;
        bean.goodsId = goods.id;
        bean.goodsName = goods.gName;
        bean.stockId = size.id;
        bean.stock = size.stock;
        list.add(new ShoppingCarItem(bean));
        // An ArrayList is passed so the list travels as a Serializable extra.
        intent.putExtra("data", list);
        startActivity(intent);


    }

    /**
     * Posts the login token, product id, chosen size's stock id and count; the reply's code
     * chooses which message the user sees.
     */
    private void addCar(int position, String count) {
        LoadingDialog.show(getContext());
        Size size = sizes.get(position);
        Map map = new HashMap();
        map.put("token", ContextUtil.getToken());
        map.put("gid", goods.id + "");
        map.put("stockId", size.id + "");
        map.put("num", count);

        new GoodsRemote().addShopCar(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult data) {
                LoadingDialog.cancle();
                // On success the dialog is dismissed again, guarded by a null check.
                if (data.suc) {
                    showToastDialog("商品已加入购物车");
                    if (createOrderDialog != null)
                        createOrderDialog.dismiss();
                } else if (data.isLogin()) {
                    showToastDialog("请先登录");
                } else if (data.code.equals("10025")) {
                    showToastDialog("购买失败,你选择的商品不存在或已下架", true);
                } else if (data.code.equals("10026")) {
                    showToastDialog("购买失败,你选择的商品库存不足或规格不存在", true);
                } else if (data.code.equals("10028")) {
                    showToastDialog("商品测试中，暂勿购买", false);
                } else {
                    showToastDialog("加入失败,请稍后重试！");
                }

                return false;
            }
        });

    }

    /**
     * Starts the optional "finish" class like the back button does, then lets the default back
     * handling close the screen.
     */
    @Override
    public void onBackPressed() {
        Class c = (Class) getIntent().getSerializableExtra("finish");
        if (c != null) {
            startActivity(new Intent(GoodsDetailActivity.this, c));
        }
        super.onBackPressed();
    }

    private void initView() {
        banner = (Banner) findViewById(R.id.banner);
        status = findViewById(R.id.status);
        back = (LinearLayout) findViewById(R.id.back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        CollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.CollapsingToolbarLayout);
        appbarlayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        topView = (FrameLayout) findViewById(R.id.topView);
        banner.setBannerStyle(1);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each banner image is requested at screen width by 375dp, with a fallback image
                // on error.
                glide.load((String) path).apply(new RequestOptions().override(Tools.getWidth(), Tools.dip2px(375)).error(R.drawable.my_icon_user)).into(imageView);
            }
        });
        top = (LinearLayout) findViewById(R.id.top);
        imgNum = (TextView) findViewById(R.id.imgNum);
        price = (TextView) findViewById(R.id.price);
        oldprice = (TextView) findViewById(R.id.oldprice);
        title = (TextView) findViewById(R.id.title);
        saleNum = (TextView) findViewById(R.id.saleNum);
        feedbackRate = (TextView) findViewById(R.id.feedbackRate);
        lableHint = (TextView) findViewById(R.id.lableHint);
        lableChoose = (LinearLayout) findViewById(R.id.lableChoose);
        commentNums = (TextView) findViewById(R.id.commentNums);
        iconMore = (ImageView) findViewById(R.id.iconMore);
        commentHead = (ImageView) findViewById(R.id.commentHead);
        commentName = (TextView) findViewById(R.id.commentName);
        commentText = (TextView) findViewById(R.id.commentText);
        commentView = (LinearLayout) findViewById(R.id.commentView);
        shopHead = (ImageView) findViewById(R.id.shopHead);
        shopName = (TextView) findViewById(R.id.shopName);
        openShop = (TextView) findViewById(R.id.openShop);
        goodsPic = (LinearLayout) findViewById(R.id.goodsPic);
        addShopCar = (TextView) findViewById(R.id.addShopCar);
        buy = (TextView) findViewById(R.id.buy);
        // The original price is drawn with a strike-through line.
        oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        topGoodIcon = (ImageView) findViewById(R.id.topGoodIcon);
        topGoodTitle = (TextView) findViewById(R.id.topGoodTitle);
        noCommentView = (LinearLayout) findViewById(R.id.noCommentView);
        shop = (LinearLayout) findViewById(R.id.shop);
        contact = (LinearLayout) findViewById(R.id.contact);
        commentIcon = (ImageView) findViewById(R.id.commentIcon);

    }

    /**
     * Makes the toolbar tall enough to sit under the status bar, then links the top bar's opacity
     * to the app bar's collapse.
     */
    private void setBar() {
        int i = Tools.getStatusBarHeight(getContext());
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // Toolbar height is the status bar height plus 44dp; at density 3 with a 72px status bar
        // that is 72 + 132 = 204px.
        layoutParams.height = i + Tools.dip2px(44);
        toolbar.setLayoutParams(layoutParams);
        setStatus();

        // mutate() gives this screen its own drawable state, so changing its alpha does not alter
        // other users of the same resource.
        final Drawable drawable = GoodsDetailActivity.this.getResources().getDrawable(R.drawable.top_color).mutate();
        // The drawable's own alpha is the value reached at full collapse.
        final int baseAlpha = drawable.getAlpha();
        appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // fade the top bar in as the app bar collapses
                float alp = Math.abs(i * 1f) / appBarLayout.getTotalScrollRange();
                // The offset runs from 0 when expanded to minus the scroll range when collapsed,
                // so alp goes from 0 to 1; with a range of 600 and offset -300, alp is 0.5 and a
                // base alpha of 255 gives 127.
                int a = (int) (baseAlpha * alp);
                drawable.setAlpha(a);
                // One drawable backs both the collapsing layout and the toolbar, so both fade
                // together while the top view's alpha follows alp.
                CollapsingToolbarLayout.setBackground(drawable);
                CollapsingToolbarLayout.invalidate();
                top.setAlpha(alp);
                toolbar.setBackground(drawable);
            }
        });
    }
}
