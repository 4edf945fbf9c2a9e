/*
 * Binds a multi-type feed list: convert switches on each MutiContentItem's type and hands the
 * holder to a matching setter. Several setters clear a container, insert a fresh horizontal
 * RecyclerView and fill it with one of the inner adapters, whose click listeners open detail,
 * profile, goods or login screens. The constructor's labelType chooses the layout for ordinary
 * LISTITEM rows, and convert repeats the same test to choose the binder, so the two must agree.
 * The official-accounts and star-user rows fetch their own data when bound, and the star-user path
 * feeds results through setRefresh, which treats pages of 20 as full. Most image loads share one
 * Glide request manager tied to the activity, and most navigation goes through the private
 * startActivity, which needs that activity.
 */
package com.calrefen.ci101.home.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.common.TopCornersTransform;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.dating.view.DatingDetailActivity;
import com.calrefen.ci101.home.bean.home.ContentAds;
import com.calrefen.ci101.home.bean.home.ContentDating;
import com.calrefen.ci101.home.bean.home.ContentGoods;
import com.calrefen.ci101.home.bean.home.ContentLabel;
import com.calrefen.ci101.home.bean.home.ContentRanks;
import com.calrefen.ci101.home.bean.home.ContentTopOff;
import com.calrefen.ci101.home.bean.home.ContentUser;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.data.GroupLocal;
import com.calrefen.ci101.home.view.ContentActivity;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.shop.GoodsDetailActivity;
import com.calrefen.ci101.users.bean.StarUser;
import com.calrefen.ci101.users.data.OfficialRemote;
import com.calrefen.ci101.users.view.MyShareActivity;
import com.calrefen.ci101.users.view.official.MoreOfficialActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.util.ViewPagerBanner.BannerView;
import com.calrefen.ci101.util.ViewPagerBanner.BannerViewHolder;
import com.calrefen.ci101.util.ViewPagerBanner.CirclePageIndicator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 推荐的APdater
 */

public class ContentAdapter extends BaseMultiItemQuickAdapter<MutiContentItem, BaseViewHolder> {
    /**
     * Binds ordinary feed rows when labelType is neither "2" nor "7"; it is built once in the
     * constructor from the same labelType, glide and showType.
     */
    private ListItemView listItemView;

    /**
     * One request manager from Glide.with(activity), shared by nearly every binder and inner
     * adapter, so those loads follow the activity's lifecycle.
     */
    private RequestManager glide;
    /**
     * Target of the navigation made through startActivity here; when it is null those calls do
     * nothing, and openLogin falls back to the application context.
     */
    private Activity activity;
    /**
     * Read only by setTopOff: its id is the authenId query value and, with its name, is passed to
     * the more-accounts screen; a null label or id 0 skips that row.
     */
    private Label label;
    /**
     * Selects both the LISTITEM layout in the constructor and the binder in convert; both places
     * test the same values "2" and "7", so they must change together.
     */
    private String labelType;

    /**
     * Only handed on to ListItemView.
     */
    private int showType;

    /**
     * Sets only the data list; glide, activity, listItemView and the label fields keep their
     * defaults, and no item types are registered.
     */
    public ContentAdapter(List<MutiContentItem> data) {
        super(data);
    }

    /**
     * Starts with an empty list, so rows arrive later through the library's data methods. Each
     * item type is registered with a layout before any binding. LISTITEM gets one of three layouts
     * depending on labelType, while the horizontal-strip types share content_horizontal and fill
     * its container at bind time.
     */
    public ContentAdapter(Activity activity, String labelType, Label label, int showType) {
        super(new ArrayList());
        glide = Glide.with(activity);
        this.activity = activity;
        listItemView = new ListItemView(activity, labelType, glide, showType);
        this.label = label;
        this.labelType = labelType;
        this.showType = showType;

        // Example: labelType "2" gives the two-column picture card, "7" the video card, and null,
        // empty or any other value the default feed row.
        if (!TextUtils.isEmpty(labelType) && labelType.equals("2")) {
            addItemType(MutiContentItem.LISTITEM, R.layout.imgshow_item);
        } else if (!TextUtils.isEmpty(labelType) && labelType.equals("7")) {
            addItemType(MutiContentItem.LISTITEM, R.layout.tv_show_item);
        } else {
            addItemType(MutiContentItem.LISTITEM, R.layout.fragment_home_item_home);
        }
        addItemType(MutiContentItem.LABEL, R.layout.content_horizontal);    //标签行
        addItemType(MutiContentItem.GOODS, R.layout.content_horizontal);    //商品
        addItemType(MutiContentItem.USER, R.layout.content_horizontal);    //用户
        addItemType(MutiContentItem.RANK, R.layout.content_horizontal);    //人气榜单
        addItemType(MutiContentItem.SMALLCONTENT, R.layout.content_horizontal);    //小分类里面的精彩见闻
        addItemType(MutiContentItem.HISRANK, R.layout.content_horizontal);    //历史排行
        addItemType(MutiContentItem.AD, R.layout.content_ad_row);    //广告模块
        addItemType(MutiContentItem.CONTENT, R.layout.content_content);    //轮播
        addItemType(MutiContentItem.TOPRANK, R.layout.content_toprank);    //今天和昨天排行
        addItemType(MutiContentItem.TOPFRIEND, R.layout.content_friend);    //朋友
        addItemType(MutiContentItem.TOPOFF, R.layout.content_off);    //关注公众号
        addItemType(MutiContentItem.TOPSTARTUSER, R.layout.content_top_startuser);    //明星用户
        addItemType(MutiContentItem.TOPIC, R.layout.topic_item);    //话题
        addItemType(MutiContentItem.BANNER, R.layout.content_banner);    //轮播
        addItemType(MutiContentItem.DATING, R.layout.content_dating);    //约会

    }

    private Context getContext() {
        return mContext;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MutiContentItem item) {
        // The layout already inflated for the holder matches the type, because both come from the
        // addItemType table in the constructor; a type not handled here falls to default and binds
        // nothing.
        switch (item.getItemType()) {
            case MutiContentItem.LABEL:
                setLabel(holder, item);
                break;
            case MutiContentItem.LISTITEM:
                // These checks repeat the constructor's, so a LISTITEM holder always gets the
                // binder for the layout it was inflated with.
                if (!TextUtils.isEmpty(labelType) && labelType.equals("2")) {
                    setPeople(holder, item.listItem);
                } else if (!TextUtils.isEmpty(labelType) && labelType.equals("7")) {
                    setTVShow(holder, item.listItem);
                } else {

                    // A non-empty gtype picks ListItemView's overload that takes the extra
                    // argument 2; otherwise the two-argument one is used.
                    if (!TextUtils.isEmpty(item.listItem.gtype)) {
                        listItemView.setListitem(holder, item.listItem,2);
                    } else {
                        listItemView.setListitem(holder, item.listItem);
                    }
                }
                break;
            case MutiContentItem.CONTENT:
                setContents(holder, item);
                break;
            case MutiContentItem.GOODS:
                setGoods(holder, item);
                break;
            case MutiContentItem.RANK:
                setRank(holder, item);
                break;
            case MutiContentItem.HISRANK:
                setHisRank(holder, item);
                break;
            case MutiContentItem.SMALLCONTENT:
                setSmallContents(holder, item);
                break;
            case MutiContentItem.AD:
                setAd(holder, item.ads);
                break;
            case MutiContentItem.TOPRANK:
                setTopRank(holder, item.ranks);
                break;
            case MutiContentItem.TOPFRIEND:
                setTopFriend(holder);
                break;
            case MutiContentItem.TOPOFF:
                setTopOff(holder);
                break;
            case MutiContentItem.TOPSTARTUSER:
                setTopStartUser(holder);
                break;
            case MutiContentItem.USER:
                setUser(holder, item);
                break;
            case MutiContentItem.TOPIC:
                setTopic(holder, item);
                break;
            case MutiContentItem.BANNER:
                setBanner(holder, item);
                break;
            case MutiContentItem.DATING:
                setDating(holder, item);
                break;
            default:
                break;
        }
    }

    private void setDating(BaseViewHolder holder, final MutiContentItem item) {
        // Null or empty datings skip all binding, leaving the nested RecyclerView as it was.
        if (item.datings != null && item.datings.size() > 0) {
            final DatingAdapter datingAdapter = new DatingAdapter(item.datings);
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(datingAdapter);
            // The clicked entry is read back from the inner adapter, so the position indexes
            // item.datings; the detail screen gets its id and the fixed type 1.
            datingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ContentDating contentDating = datingAdapter.getItem(position);
                    Intent intent = new Intent(getContext(), DatingDetailActivity.class);
                    intent.putExtra("id", contentDating.id);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });
        }
    }

    private void setBanner(BaseViewHolder holder, final MutiContentItem item) {
        // Height follows the width: if getWidth returns 1080 and dip2px(20) returns 60, w = 1020
        // and h = (int) (1020 * 0.57) = 581; the same w and h size every image request.
        final Banner banner = holder.getView(R.id.banner);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        final int w = Tools.getWidth() - Tools.dip2px(20);
        final int h = (int) (w * 0.57);
        layoutParams.height = h;
        banner.setLayoutParams(layoutParams);
        banner.setBannerStyle(1);
        // Each path handed in is one element of item.banners, cast to the shop Banner bean, so
        // that list must hold only that type.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                com.calrefen.ci101.shop.bean.Banner banner = (com.calrefen.ci101.shop.bean.Banner) path;

                glide.load(banner.address).apply(new RequestOptions()
                        .override(w, h)
                        .error(R.drawable.no_img)
                        .centerCrop()).into(imageView);
            }
        });
        banner.setImages(item.banners);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                com.calrefen.ci101.shop.bean.Banner banner = item.banners.get(position);
                if (banner != null) {
                    if (banner.type.equals("1")) {
                        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                        intent.putExtra("id", banner.goodsId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), AdWebViewActivity.class);
                        intent.putExtra("url", banner.address);
                        startActivity(intent);
                    }
                }
            }
        });
        // Pages advance every 3000 ms.
        banner.setDelayTime(3000);
        banner.start();
    }

    private void setTopOff(BaseViewHolder holder) {
        // Without a label id there is nothing to query, so the row stays as inflated.
        if (label == null || label.id == 0) {
            return;
        }
        final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        // Asks for the first page of at most 9 accounts for this label; with the added more tile
        // that gives up to 10 cells, two rows of five.
        Map map = new HashMap();
        map.put("authenId", label.id + "");
        map.put("count", "9");
        map.put("start", "0");
        OfficialRemote officialRemote = new OfficialRemote();
        officialRemote.getOff(map, new MyObserverString() {
            @Override
            public boolean onPost(String result) {
                if (TextUtils.isEmpty(result)) {
                    return false;
                }
                // The reply is nested: the top map carries code and a result string, which is
                // parsed again to reach the list JSON. Only code "10000" is handled; any other
                // code leaves the row unchanged.
                Map root = new JsonUtils().jsonToMap(result);
                String code = (String) root.get("code");

                if (code.equals("10000")) {
                    Gson gson = new Gson();
                    root = new JsonUtils().jsonToMap((String) root.get("result"));
                    String jsonList = (String) root.get("list");
                    List<ContentTopOff> items = gson.fromJson(jsonList, new TypeToken<List<ContentTopOff>>() {
                    }.getType());
                    if (items != null) {
                        // Gap between five 64dp cells inside 20dp side padding, spread over the
                        // four gaps. Example with dip2px scaling by 3 and width 1440: (1440 - 960
                        // - 120) / 4 = 90 px.
                        int i = (Tools.getWidth() - (Tools.dip2px(64) * (5)) - (Tools.dip2px(20) * 2)) / (5 - 1);
                        recyclerView.setPadding(Tools.dip2px(20), 0, Tools.dip2px(20), 0);
                        // The decoration added on the previous bind is kept as a tag on the
                        // RecyclerView and removed first, so rebinding a recycled holder does not
                        // stack spacing.
                        RecyclerView.ItemDecoration oldDecoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.recyclerView);
                        if (oldDecoration != null) {
                            recyclerView.removeItemDecoration(oldDecoration);
                        }
                        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(5,
                                i, false);
                        recyclerView.addItemDecoration(decoration);
                        recyclerView.setTag(R.id.recyclerView, decoration);
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
                        // A sentinel cell with id -1 and a drawable resource in more; OffAdapter
                        // and the click handler below both branch on that id.
                        ContentTopOff contentTopOff = new ContentTopOff();
                        contentTopOff.id = -1;
                        contentTopOff.more = R.drawable.home_off_more;
                        contentTopOff.userName = "更多";
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        // Appended last, so the more cell always closes the grid.
                        items.add(contentTopOff);
                        final OffAdapter offAdapter = new OffAdapter(items);
                        offAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                ContentTopOff contentTopOff1 = offAdapter.getItem(position);
                                if (contentTopOff1 != null) {
                                    // Real accounts open their profile with the id as a string;
                                    // the sentinel opens the full list for the current label.
                                    if (contentTopOff1.id != -1) {
                                        Intent intent = new Intent();
                                        intent.putExtra("userid", contentTopOff1.id + "");
                                        intent.setClass(getContext(), OfficialInforActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getContext(), MoreOfficialActivity.class);
                                        intent.putExtra("id", label.id);
                                        intent.putExtra("name", label.getLabelName());
                                        startActivity(intent);
                                    }

                                }
                            }
                        });
                        recyclerView.setAdapter(offAdapter);
                    }
                }
                return false;
            }
        });
    }

    private void setTopStartUser(BaseViewHolder holder) {

        // The adapter is attached empty and filled when the request returns; setRefresh then
        // replaces its data.
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        final StartUserAdapter startUserAdapter = new StartUserAdapter(getContext());
        startUserAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // adapter.getItem is cast to StarUser; other chooses the profile screen from
                // isAuthen.
                StarUser starUser = (StarUser) adapter.getItem(position);
                other(starUser.isAuthen, starUser.id);
            }
        });
        recyclerView.setAdapter(startUserAdapter);
        Map<String, String> map = new HashMap<>();
        // The request carries only the signed-in token, sent as returned by getToken.
        String token = ContextUtil.getToken();
        map.put("token", token);
        ContentRemote contentRemote = new ContentRemote();
        contentRemote.getStartUser(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    Gson gson = new Gson();
                    String jsons = gson.toJson(result.result);
                    List<StarUser> data = gson.fromJson(jsons, new TypeToken<List<StarUser>>() {
                    }.getType());

                    // With no star users, or a failed reply, the item at data position 1 of this
                    // outer adapter is removed; the position is fixed rather than looked up, so
                    // this row is expected there.
                    if (data == null || data.size() == 0) {
                        remove(1);
                    } else {
                        // With no refresh layout, setRefresh only swaps the inner adapter's data;
                        // fewer than 20 users and 20 or more end in the same list here.
                        setRefresh(data, null, startUserAdapter, null);
                    }
                } else {
                    remove(1);
                }
                return false;
            }
        });
        // The heading is set right away, before the request completes.
        holder.setText(R.id.hint, "关注的人");
    }

    /**
     * Routes to a profile screen: an empty or "2" isAuthen opens the ordinary user page, any other
     * value the official account page; both get the id in the "userid" extra as a string.
     */
    private void other(String isAuthen, long id) {
        Intent intent = new Intent();
        intent.putExtra("userid", id + "");
        if (TextUtils.isEmpty(isAuthen) || isAuthen.equals("2")) {
            intent.setClass(getActivity(), OthersUserActivity.class);
        } else {
            intent.setClass(getActivity(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    private void setSmallContents(BaseViewHolder holder, final MutiContentItem item) {
        // The holder's view with id recyclerView is a LinearLayout; every bind clears it and adds
        // a fresh RecyclerView, so layout managers, decorations and adapters from an earlier bind
        // never pile up.
        LinearLayout linearLayout = holder.getView(R.id.recyclerView);
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        linearLayout.removeAllViews();
        linearLayout.addView(recyclerView);
        holder.setGone(R.id.more, false);
        holder.setText(R.id.title, item.adname);
        holder.setTextColor(R.id.title, Color.parseColor("#dd0213"));
        holder.setBackgroundColor(R.id.line1, Color.parseColor("#dd0213"));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adds 10dp after each card, the last one included.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = Tools.dip2px(10);
            }
        });
        // The adapter wraps item.smallcontents directly, and the click handler indexes the same
        // list by position.
        final ContentsAdapter rankAdapter = new ContentsAdapter(item.smallcontents);
        rankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                intent.putExtra("id", item.smallcontents.get(position).id);
                // The content id goes with dataType IDTYPE, the same pair setContents sends.
                intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(rankAdapter);
        rankAdapter.notifyDataSetChanged();
    }

    /**
     * Navigation from the row binders goes through here; with no activity the intent is dropped.
     */
    private void startActivity(Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    private void setUser(BaseViewHolder holder, final MutiContentItem item) {
        LinearLayout linearLayout = holder.getView(R.id.recyclerView);
        linearLayout.removeAllViews();
        holder.setText(R.id.title, item.adname);
        RecyclerView recyclerView = new RecyclerView(getContext());
        // The more link is hidden but keeps its space (setVisible), whereas setLabel and
        // setSmallContents remove it with setGone.
        holder.setVisible(R.id.more, false);
        recyclerView.setAdapter(null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        linearLayout.addView(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = Tools.dip2px(10);
            }
        });

        final UserAdapter rankAdapter = new UserAdapter(item.users);
        rankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Clicks open the user's profile by userid through other.
                other(item.users.get(position).isAuthen, item.users.get(position).userid);
            }
        });
        recyclerView.setAdapter(rankAdapter);
        rankAdapter.notifyDataSetChanged();
    }

    private void setLabel(BaseViewHolder holder, final MutiContentItem item) {
        holder.setGone(R.id.more, false);
        LinearLayout linearLayout = holder.getView(R.id.recyclerView);
        linearLayout.removeAllViews();
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        linearLayout.addView(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Label cards are spaced 18dp apart; user and small-content strips use 10dp.
                outRect.right = Tools.dip2px(18);
            }
        });

        final LabelAdapter rankAdapter = new LabelAdapter(item.label);
        rankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // A new Label is built from the clicked entry's id and name only and passed as
                // "data"; putExtra accepts it only because Label is Serializable or Parcelable.
                ContentLabel labelBean = item.label.get(position);
                Intent intent = new Intent(getContext(), ContentActivity.class);
                Label label = new Label();
                label.id = labelBean.labelid;
                label.labelName = labelBean.labelname;
                intent.putExtra("data", label);

                startActivity(intent);
            }
        });
        recyclerView.setAdapter(rankAdapter);
        rankAdapter.notifyDataSetChanged();
    }

    private Resources getResources() {
        return getContext().getResources();
    }

    private void setTopic(BaseViewHolder holder, MutiContentItem item) {
        // Every field here comes from item.listItem, so a TOPIC item must carry one.
        holder.setText(R.id.content, item.listItem.content);
        holder.setText(R.id.name, "@" + item.listItem.username);
        holder.setText(R.id.time, DateUtil.getMMDDHHSS(item.listItem.createtime));
        holder.setText(R.id.hotNum, item.listItem.viewnum + "热度");
        holder.setText(R.id.title, item.listItem.title);
        // The rank badge is always removed for topics.
        holder.setGone(R.id.topNum, false);
        ImageView img = holder.getView(R.id.img);

        TextView time = holder.getView(R.id.time);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) time.getLayoutParams();
        // The time view's RelativeLayout rules are reset in both branches because the holder may
        // have been bound with the other case before: no images puts time at the parent's right
        // edge, images put it after the name.
        if (TextUtils.isEmpty(item.listItem.urls)) {
            holder.setGone(R.id.img, false);
            layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            time.setLayoutParams(layoutParams);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.name);
            holder.setGone(R.id.img, true);

            // Only the first of the semicolon-separated URLs is shown, as a 109 by 72 dp
            // center-cropped thumbnail.
            String[] urls = item.listItem.urls.split(";");
            glide.load(urls[0]).apply(new RequestOptions()
                    .error(R.drawable.no_img)
                    .override(Tools.dip2px(109), Tools.dip2px(72))
                    .centerCrop()).into(img);
        }


    }

    /**
     * 设置明星之家内容
     *
     * @param holder
     */
    private void setTopGroupStar(BaseViewHolder holder) {
        // The unread dot needs a signed-in user and shows when the local group unread count plus
        // the stored group count is above zero; for example 0 + 2 shows it and 0 + 0 hides it.
        if (ContextUtil.getSignedInUser() == null) {
            holder.setVisible(R.id.unreadPoint, false);
        } else {
            int group = new GroupLocal().getUnread();
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
            int g = sharedPreferencesUtil.getGroup();
            if (g + group > 0) {
                holder.setVisible(R.id.unreadPoint, true);
            } else {
                holder.setVisible(R.id.unreadPoint, false);
            }
        }
        // Clicks on the three group buttons are only registered here; they reach the adapter's
        // item-child click listener, which the owner sets.
        holder.addOnClickListener(R.id.createGroup);
        holder.addOnClickListener(R.id.addGroup);
        holder.addOnClickListener(R.id.myGroup);
        View view = holder.getView(R.id.line);

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        final StartUserAdapter startUserAdapter = new StartUserAdapter(getContext());
        startUserAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StarUser starUser = (StarUser) adapter.getItem(position);
                other(starUser.isAuthen, starUser.id);
            }
        });
        recyclerView.setAdapter(startUserAdapter);
        // The star_null view is added as a footer, so it stays after the star users once they
        // load.
        View empty = activity.getLayoutInflater().inflate(R.layout.star_null, null, false);

        startUserAdapter.addFooterView(empty);
        Map<String, String> map = new HashMap<>();
        String token = ContextUtil.getToken();
        map.put("token", token);
        ContentRemote contentRemote = new ContentRemote();
        contentRemote.getHStartUser(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    Gson gson = new Gson();
                    String jsons = gson.toJson(result.result);
                    List<StarUser> data = gson.fromJson(jsons, new TypeToken<List<StarUser>>() {
                    }.getType());

                    // Same handling as setTopStartUser: an empty or failed reply removes data
                    // position 1.
                    if (data == null || data.size() == 0) {
                        remove(1);
                    } else {
                        setRefresh(data, null, startUserAdapter, null);
                    }
                } else {
                    remove(1);
                }
                return false;
            }
        });
    }

    private void setTVShow(BaseViewHolder holder, final ListItem item) {
        View view = holder.getView(R.id.videoplayer);
        ImageView imageView = holder.getView(R.id.cover);

        // A 16:9 frame: width 1080 gives (int) (1080 * 0.5625) = 607.
        int height = (int) (Tools.getWidth() * 0.5625);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        // viewnum is a numeric string; counts of 10000 and up are shown in units of 万. vnum /
        // 10000 is integer division and Math.floor returns a double, so 123456 becomes 12, then
        // the text 12.0万.
        int vnum = Integer.parseInt(item.viewnum);
        if (vnum >= 10000) {
            holder.setText(R.id.viewNum, Math.floor(vnum / 10000) + "万");
        } else {
            holder.setText(R.id.viewNum, item.viewnum + "");
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the frame opens the player full screen on item.urls with an empty title;
                // the cover image is loaded separately below.
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });

        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .override(Tools.getWidth(), height);
        glide.load(item.coverurl)
                .apply(requestOptions).into(imageView);

        holder.setText(R.id.commentNums, item.comnum + "");
        holder.setText(R.id.likeNums, item.likenum + "");


        holder.setText(R.id.content, item.content);
        // islike "1" selects the filled heart; any other value the empty one.
        if (item.islike.equals("1")) {
            holder.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_selected);
        } else {
            holder.setImageResource(R.id.likeIcon, R.drawable.home_icon_like_default);
        }

        // Like and share taps go to the outer adapter's item-child click listener.
        holder.addOnClickListener(R.id.like_view);
        holder.addOnClickListener(R.id.share_view);


    }

    private void setTopFriend(BaseViewHolder holder) {
        // Same unread-dot rule as setTopGroupStar.
        if (ContextUtil.getSignedInUser() == null) {
            holder.setVisible(R.id.unreadPoint, false);
        } else {
            int group = new GroupLocal().getUnread();
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
            int g = sharedPreferencesUtil.getGroup();
            if (g + group > 0) {
                holder.setVisible(R.id.unreadPoint, true);
            } else {
                holder.setVisible(R.id.unreadPoint, false);
            }
        }

        holder.addOnClickListener(R.id.createGroup);
        holder.addOnClickListener(R.id.addGroup);
        holder.addOnClickListener(R.id.myGroup);
    }

    private void setTopRank(final BaseViewHolder holder, List<ContentRanks> list) {
        // Avatars are 54dp circles; errorOptions adds the default user icon for failed loads.
        final RequestOptions requestOptions = new RequestOptions()
                .override(Tools.dip2px(54), Tools.dip2px(54))
                .transform(new GlideCircleTransform());

        Integer integer = R.drawable.my_icon_user;
        final RequestOptions errorOptions = requestOptions
                .error(R.drawable.my_icon_user);

        TextView toady = holder.getView(R.id.name_today);
        TextView yesterday = holder.getView(R.id.name_yesterday);
        final TextView me = holder.getView(R.id.rank_me);
        ImageView head_me = holder.getView(R.id.head_me);
        ImageView head_today = holder.getView(R.id.head_today);
        ImageView head_yesterday = holder.getView(R.id.head_yesterday);

        // The list is positional: index 0 is the current user, 1 today's leader and 2 yesterday's,
        // so it needs at least three entries.
        ContentRanks myRank = list.get(0);
        ContentRanks todayRank = list.get(1);
        ContentRanks yesterdayRank = list.get(2);

        // Each badge view is null-checked before use, so a layout without it is tolerated;
        // Tools.isAuthen decides visibility from isAuthen.
        ImageView pt_me = holder.getView(R.id.vipme);
        if (pt_me != null) {
            if (Tools.isAuthen(myRank.isAuthen)) {
                holder.setVisible(R.id.vipme, true);
            } else {
                holder.setVisible(R.id.vipme, false);

            }
        }

        ImageView pt_today = holder.getView(R.id.viptoday);
        if (pt_today != null) {
            if (Tools.isAuthen(todayRank.isAuthen)) {
                holder.setVisible(R.id.viptoday, true);
            } else {
                holder.setVisible(R.id.viptoday, false);

            }
        }

        ImageView pt_yesterday = holder.getView(R.id.vipyes);
        if (Tools.isAuthen(yesterdayRank.isAuthen)) {
            if (pt_yesterday != null) {
                pt_yesterday.setVisibility(View.VISIBLE);
            }
        } else {
            if (pt_yesterday != null) {
                pt_yesterday.setVisibility(View.GONE);
            }
        }
        // A rownum of "-1", or no user from getSignedInUser, shows the signed-out state.
        if (ContextUtil.getSignedInUser() == null || myRank.rownum.equals("-1")) {    //未登录
            // The signed-out state loads the default icon, shows 未登录 and a red prompt label.
            glide.load(Integer.valueOf(R.drawable.my_icon_user))
                    .apply(errorOptions).into(head_me);
            me.setText("未登录");
            holder.setText(R.id.name_me, "我的当前排行");
            holder.setTextColor(R.id.name_me, getResources().getColor(R.color.dd0213));
        } else {
            // Signed in: name and avatar come from the session user, not from myRank.
            holder.setTextColor(R.id.name_me, getResources().getColor(R.color.black));
            holder.setText(R.id.name_me, ContextUtil.getSignedInUser().name);
            glide.load(ContextUtil.getSignedInUser().head)
                    .apply(errorOptions).into(head_me);

            // rownum "0" means no ranked post yet; tapping then posts CLICKPULISH on EventBus for
            // a subscriber elsewhere. Otherwise ranks above 99 are capped: "150" shows 排行 99+, "7"
            // shows 排行 7.
            if (myRank.rownum.equals("0")) {
                me.setText("请先发布");
                me.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new EventMessage(EventConstant.CLICKPULISH, true));

                    }
                });
            } else {
                // rownum must parse as an integer here; "-1" and "0" were handled above.
                if (Integer.parseInt(myRank.rownum) > 99) {
                    me.setText("排行 99+");
                } else {
                    me.setText("排行 " + myRank.rownum);
                }

            }
        }

        // A "0" rownum for today or yesterday means nobody ranked: 暂无 with the default icon.
        if (todayRank.rownum.equals("0")) {
            toady.setText("暂无");
            glide.load(integer)
                    .apply(errorOptions).into(head_today);
        } else {
            toady.setText(todayRank.username);
            glide.load(todayRank.userhead)
                    .apply(errorOptions).into(head_today);
        }


        if (yesterdayRank.rownum.equals("0")) {
            yesterday.setText("暂无");
            glide.load(integer)
                    .apply(errorOptions).into(head_yesterday);
        } else {
            yesterday.setText(yesterdayRank.username);
            glide.load(yesterdayRank.userhead)
                    .apply(errorOptions).into(head_yesterday);
        }

        // Taps on the user's own box and both leader avatars are forwarded to the item-child click
        // listener.
        holder.addOnClickListener(R.id.me_view);
        holder.addOnClickListener(R.id.head_today);
        holder.addOnClickListener(R.id.head_yesterday);
    }

    private void setPeople(BaseViewHolder holder, ListItem item) {
        // Two columns with 30dp of total margin: width 1080 and dip2px(30) = 90 give (1080 - 90) /
        // 2 = 495.
        int with = (Tools.getWidth() - Tools.dip2px(30)) / 2;
        ImageView img = holder.getView(R.id.img);
        ImageView likeIcon = holder.getView(R.id.likeIcon);

        try {
            // Items of type "2" skip the image block entirely.
            if (!item.type.equals("2")) {
                String[] url = item.urls.split(";");
                // More than one URL shows the count badge; three URLs show 3.
                if (url != null && url.length > 1) {
                    holder.setGone(R.id.num, true);
                    holder.setText(R.id.num, url.length + "");
                } else {
                    holder.setGone(R.id.num, false);

                }
                int height;
                // The first entry of size is "width,height" of the first image, and the cell keeps
                // that ratio at column width. Example: with = 495 and "1080,1440" give (int)
                // (495.0 / 1080 * 1440) = 660.
                String[] size = item.size.split(";")[0].split(",");

                height = (int) ((double) with / Integer.parseInt(size[0]) * Integer.parseInt(size[1]));

                img.setLayoutParams(new FrameLayout.LayoutParams(with, height));

                glide.load(url[0])
                        .apply(new RequestOptions()
                                .override(with, height)
                                .transform(new CornersTransform(2)))
                        .into(img);
            }

        } catch (Exception e) {
            // Any exception in the block above, such as a null field or a size that is not two
            // integers, falls back to a square no_img cell.
            img.setLayoutParams(new FrameLayout.LayoutParams(with, with));

            glide.load(R.drawable.no_img)
                    .apply(new RequestOptions()
                            .override(with, with))
                    .into(img);
            e.printStackTrace();
        }
        holder.setText(R.id.title, item.content);
        holder.setText(R.id.likeNums, item.likenum);
        holder.setText(R.id.viewNum, item.viewnum);

        holder.addOnClickListener(R.id.like_view);

        // islike "0" is the only unliked value here: grey count and empty heart; anything else
        // gives a red count and a filled heart.
        if (item.islike.equals("0")) {
            likeIcon.setImageResource(R.drawable.home_icon_like_default);
            holder.setTextColor(R.id.likeNums, Color.parseColor("#787878"));
        } else {
            likeIcon.setImageResource(R.drawable.home_icon_like_selected);
            holder.setTextColor(R.id.likeNums, getResources().getColor(R.color.dd0213));
        }


    }

    /**
     * Without an activity the login screen is started from the application context, which Android
     * only allows with FLAG_ACTIVITY_NEW_TASK.
     */
    public void openLogin() {
        if (getActivity() == null) {
            Intent intent = new Intent(ContextUtil.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextUtil.getInstance().startActivity(intent);
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * 精彩见闻
     *
     * @param holder
     * @param item
     */
    private void setContents(BaseViewHolder holder, final MutiContentItem item) {
        int screenW = Tools.getWidth() - Tools.dip2px(20);
        int squareSize = screenW / 16;
        BannerView bannerView = (BannerView) holder.getView(R.id.bannerView);
        // Pages come from item.contents through BannerViewHolder, and the indicator gets the same
        // count so its dots match the pages.
        bannerView.setData(item.contents, new BannerViewHolder(getContext()));
        CirclePageIndicator indicator = new CirclePageIndicator(item.contents.size());
        bannerView.setIndicator(indicator);
        bannerView.setOnPageClickListener(new BannerView.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                // position indexes item.contents; the detail screen gets the content id.
                Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                intent.putExtra("id", item.contents.get(position).id);
                intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                startActivity(intent);
            }
        });
    }

    private void setHisRank(BaseViewHolder holder, final MutiContentItem item) {

        // Taps on the more link go to the item-child click listener.
        holder.addOnClickListener(R.id.more);
        LinearLayout linearLayout = holder.getView(R.id.recyclerView);
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);

        linearLayout.removeAllViews();
        linearLayout.addView(recyclerView);
        holder.setText(R.id.title, item.adname);
        holder.setTextColor(R.id.title, Color.parseColor("#dd0213"));
        holder.setBackgroundColor(R.id.line1, Color.parseColor("#dd0213"));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = Tools.dip2px(18);
            }
        });
        // RankAdapter sees a HISRANK item, so no cell is treated as the current user's.
        final RankAdapter rankAdapter = new RankAdapter(item);
        // An empty or missing ranks list shows a no-data view reading 昨日无人气榜 instead of cells.
        if (item.ranks == null || item.ranks.size() == 0) {
            View v = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
            TextView textView = v.findViewById(R.id.text);
            textView.setText("昨日无人气榜");
            rankAdapter.setEmptyView(v);
        }
        rankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every position opens that user's profile.
                other(item.ranks.get(position).isAuthen, item.ranks.get(position).userid);
            }
        });
        recyclerView.setAdapter(rankAdapter);
    }

    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    private void setAd(BaseViewHolder holder, ContentAds ads) {
        // ads.content is the caption above the media.
        holder.setText(R.id.title, ads.content);
        int with = Tools.getWidth() - Tools.dip2px(20);
        int height;
        // type "2" is a video ad: the picture is removed, the player is sized to width times 0.567
        // with a 12dp top margin, set up on address and given the cover as its thumbnail.
        if (ads.type.equals("2")) {

            height = (int) (with * 0.567);
            holder.setGone(R.id.pic, false);
            holder.setVisible(R.id.videoplayer, true);
            VideoPlayer jcVideoPlayerStandard = (VideoPlayer) holder.getView(R.id.videoplayer);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(with, height);
            layoutParams.topMargin = Tools.dip2px(12);
            jcVideoPlayerStandard.setLayoutParams(layoutParams);
            jcVideoPlayerStandard.setUp(
                    ads.address, 1, "");

            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(with, height);
            glide.load(ads.cover)
                    .apply(requestOptions).into(jcVideoPlayerStandard.thumbImageView);
        } else {
            holder.setGone(R.id.videoplayer, false);
            holder.setVisible(R.id.pic, true);
            ImageView imageView = holder.getView(R.id.pic);
            // Picture ads of type "1", "4" or "6" are wide at 0.567 of the width; any other type
            // is tall at 1.567. With width 1020 that is 578 versus 1598 px.
            if (ads.type.equals("1") || ads.type.equals("4") || ads.type.equals("6")) {
                height = (int) (with * 0.567);
            } else {
                height = (int) (with * 1.567);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(with, height);
            layoutParams.topMargin = Tools.dip2px(12);
            imageView.setLayoutParams(layoutParams);

            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(with, height);

            glide.load(ads.address)
                    .apply(requestOptions).into(imageView);
        }

    }

    private void setRank(BaseViewHolder holder, final MutiContentItem item) {
        holder.addOnClickListener(R.id.more);
        LinearLayout linearLayout = holder.getView(R.id.recyclerView);
        linearLayout.removeAllViews();
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        linearLayout.addView(recyclerView);
        holder.setText(R.id.title, item.adname);
        holder.setTextColor(R.id.title, Color.parseColor("#dd0213"));
        holder.setBackgroundColor(R.id.line1, Color.parseColor("#dd0213"));
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = Tools.dip2px(18);
            }
        });

        final RankAdapter rankAdapter = new RankAdapter(item);
        if (item.ranks == null || item.ranks.size() == 0) {
            View v = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
            TextView textView = v.findViewById(R.id.text);
            // Same empty view as setHisRank, with the text 当前暂无人气榜.
            textView.setText("当前暂无人气榜");

            rankAdapter.setEmptyView(v);
        }
        rankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position == 0) {
                    // 第一项是当前用户自己的排行
                    if (ContextUtil.getSignedInUser() == null) {
                        // With no signed-in user, tapping the own-rank cell opens login.
                        openLogin();
                    } else {
                        if (item.ranks.get(0).rownum.equals("0")) {
                            //未发布则先发布
                            EventBus.getDefault().post(new EventMessage(EventConstant.CLICKPULISH, true));

                        } else {
                            // A user who has published opens their own shares.
                            startActivity(new Intent(getContext(), MyShareActivity.class));

                        }
                    }

                } else {
                    // Every other position opens that user's profile.
                    other(item.ranks.get(position).isAuthen, item.ranks.get(position).userid);

                }
            }
        });
        recyclerView.setAdapter(rankAdapter);
    }

    private void setGoods(BaseViewHolder holder, final MutiContentItem item) {
        LinearLayout linearLayout = holder.getView(R.id.recyclerView);
        linearLayout.removeAllViews();
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        linearLayout.addView(recyclerView);
        // An empty adname falls back to a fixed title.
        if (TextUtils.isEmpty(item.adname)) {
            holder.setText(R.id.title, "热销商品导购");
        } else {
            holder.setText(R.id.title, item.adname);
        }
        holder.addOnClickListener(R.id.more);
        holder.setTextColor(R.id.title, Color.parseColor("#dd0213"));
        holder.setBackgroundColor(R.id.line1, Color.parseColor("#dd0213"));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = Tools.dip2px(18);
            }
        });

        final GoodsAdapter rankAdapter = new GoodsAdapter(item.goods);
        rankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The product is read back from the inner adapter and the goods page gets its
                // productsid; a null entry is ignored.
                ContentGoods contentGoods = (ContentGoods) adapter.getItem(position);
                if (contentGoods != null) {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", contentGoods.productsid);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(rankAdapter);
        rankAdapter.notifyDataSetChanged();
    }

    /**
     * Content longer than 50 characters is first cut to 48, so 60 characters become 48, before the
     * TextView measures it.
     */
    private void setContent(BaseViewHolder holder, ListItem item) {
        final TextView tv = (TextView) holder.getView(R.id.content);
        String newData = Tools.getStr(item.getContent());
        if (newData.length() > 50) {
            newData = newData.substring(0, 48);
        }
        tv.setText(newData);


        // post defers the check until the TextView has been laid out, since getLayout returns null
        // before that.
        tv.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = tv.getLayout();
                // Only when the last visible line is ellipsized is the text rebuilt with the ...全文
                // tail, whose last two characters are colored blue.
                if (layout != null && layout.getLineCount() > 0
                        && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
                    int end = layout.getLineVisibleEnd(0);
                    String s1 = tailorText(tv.getText().toString(), tv);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                    SpannableStringBuilder ssb = new SpannableStringBuilder(s1);
                    ssb.setSpan(blueSpan, s1.length() - 2, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(ssb);


                }
            }
        });
    }

    /**
     * Recursively shortens text until text plus ...全文 fits in two lines at the TextView's width.
     * Each pass cuts to the end of the second measured line minus one character, so every pass is
     * at least one character shorter; text that already fits returns with the tail appended.
     */
    private String tailorText(String text, TextView tv) {
        String textTail = "...全文";
        String currentText;
        Layout layout = makeTextLayout(text + textTail, tv);
        if (layout.getLineCount() > 2) {
            // getLineEnd(1) is the offset just past line two, which may fall inside the tail;
            // taking the smaller of it and text.length keeps the cut inside text.
            int lastCharShown = layout.getLineEnd(1);//注意此处
            int length = text.length() < lastCharShown ? text.length() : lastCharShown;
            currentText = text.substring(0, length - 1);
            return tailorText(currentText, tv);
        } else {
            return (text + textTail);
        }
    }

    private Layout makeTextLayout(String text, TextView tv) {
        // Measures with the TextView's own paint at its width minus horizontal padding, so line
        // breaks follow the view's text area; the width is only known after layout, which is why
        // setContent calls this from post.
        int width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        return new StaticLayout(text, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    /**
     * 视频布局
     *
     * @param holder
     * @param item
     */
    private void setVideo(BaseViewHolder holder, final ListItem item) {

        // Shows the video container and removes the picture grid in the same row layout.
        holder.setGone(R.id.videoView, true);
        holder.setGone(R.id.picView, false);
        View view = holder.getView(R.id.videoplayer);
        ImageView imageView = holder.getView(R.id.cover);


        // Tapping opens the player full screen on item.urls.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, item.urls, "");
            }
        });

        // video_length shows the videolenth field as given.
        holder.setText(R.id.video_length, item.videolenth);
        int w = Tools.getWidth() - Tools.dip2px(20);
        // The multiply runs before the division. For example, w = 1040 gives 1040 * 40 / 67 = 620.
        int h = w * 40 / 67;
        view.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .override(w, h);
        glide.load(item.coverurl)
                .apply(requestOptions).into(imageView);

    }

    /**
     * 图片布局
     *
     * @param holder
     * @param item
     */
    private void setImage(BaseViewHolder holder, final ListItem item) {
        // The flexbox is cleared first because the holder may carry tiles from an earlier item.
        FlexboxLayout root = holder.getView(R.id.flexbox);
        root.removeAllViews();
        int screenW = Tools.getWidth() - Tools.dip2px(20);
        if (!TextUtils.isEmpty(item.urls)) {
            final String[] img1 = item.urls.split(";");
            int w;

            // Single image: full width with h = w / 67 * 38, dividing first, so w = 1020 gives 15
            // * 38 = 570.
            if (img1.length == 1) {

                w = screenW;
                int h = w / 67 * 38;
                root.addView(getImgView(w, h, img1, item.orimap, 0, 0));

            } else if (img1.length == 2) {
                // Two or four images use half-width tiles at ratio 0.6 after one 4dp gap; three,
                // six or nine use third-width tiles at 0.66 after two gaps.
                w = (screenW - Tools.dip2px(4)) / 2;
                int h = (int) (w * 0.6);
                for (int i = 0; i < img1.length; i++) {
                    root.addView(getImgView(w, h, img1, item.orimap, i, 0));
                }
            } else if (img1.length == 3) {
                w = (screenW - Tools.dip2px(4) * 2) / 3;
                int h = (int) (w * 0.66);
                for (int i = 0; i < img1.length; i++) {
                    root.addView(getImgView(w, h, img1, item.orimap, i, 0));
                }
            } else if (img1.length == 4) {
                // Four images form a 2 by 2 grid; the second row gets a 4dp top margin.
                w = (screenW - Tools.dip2px(4)) / 2;
                int h = (int) (w * 0.6);
                for (int i = 0; i < 4; i++) {
                    if (i <= 1) {
                        root.addView(getImgView(w, h, img1, item.orimap, i, 0));
                    } else {
                        root.addView(getImgView(w, h, img1, item.orimap, i, 4));
                    }
                }
            } else if (img1.length == 5) {
                // Five images show only four tiles: the first row of two, then the third image,
                // then the fourth under a +1 overlay (5 - 4).
                w = (screenW - Tools.dip2px(4)) / 2;
                int h = (int) (w * 0.6);
                for (int i = 0; i < 3; i++) {
                    if (i <= 1) {
                        root.addView(getImgView(w, h, img1, item.orimap, i, 0));
                    } else {
                        root.addView(getImgView(w, h, img1, item.orimap, i, 4));
                    }
                }
                root.addView(getLayoutView(w, h, img1, item.orimap, 3, 4, 4));
            } else if (img1.length == 6 || img1.length == 9) {
                // Six or nine images fill full rows of three; rows after the first get a 4dp top
                // margin.
                w = (screenW - Tools.dip2px(4) * 2) / 3;
                int h = (int) (w * 0.66);
                for (int i = 0; i < img1.length; i++) {
                    if (i <= 2) {
                        root.addView(getImgView(w, h, img1, item.orimap, i, 0));
                    } else {
                        root.addView(getImgView(w, h, img1, item.orimap, i, 4));

                    }
                }
            } else {
                // Seven, eight, or ten and more images: fewer than nine shows a grid of six, nine
                // or more a grid of nine, with the last tile overlaid by the count left over.
                // Example: 7 images give five plain tiles and a sixth with +1; 12 give eight plain
                // tiles and a ninth with +3.
                w = (screenW - Tools.dip2px(4) * 2) / 3;
                int h = (int) (w * 0.66);
                int length = img1.length;
                if (length >= 9) {
                    length = 9;
                } else if (length < 9) {
                    length = 6;
                }
                // length - 1 plain tiles, leaving the last cell to getLayoutView.
                for (int i = 0; i < length - 1; i++) {

                    if (i <= 2) {
                        root.addView(getImgView(w, h, img1, item.orimap, i, 0));
                    } else {

                        root.addView(getImgView(w, h, img1, item.orimap, i, 4));

                    }
                }
                if (length == 6) {
                    root.addView(getLayoutView(w, h, img1, item.orimap, 5, 4, 6));
                } else {
                    root.addView(getLayoutView(w, h, img1, item.orimap, 8, 4, 9));

                }
            }
        }
    }

    /**
     * 多图中的单张图片
     */
    private View getImgView(int w, int h, final String[] img, final String orimap, final int selected, int topMargin) {
        // Each tile has a 4dp left margin and the given top margin in dp; loads are center-cropped
        // to the tile size with no_img on error.
        ImageView imageView = new ImageView(getContext());
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(w, h);
        layoutParams.topMargin = Tools.dip2px(topMargin);
        layoutParams.leftMargin = Tools.dip2px(4);
        imageView.setLayoutParams(layoutParams);
        glide.load(img[selected])
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(w, h)
                        .error(R.drawable.no_img)
                ).into(imageView);
        // A tap opens the viewer at this tile's index, but only when orimap holds full-size URLs.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(orimap)) {
                    openPhotoView(img, orimap, v, selected);
                }
            }
        });
        return imageView;
    }

    /**
     * 最后一张图片，上面叠加剩余图片数量
     */
    private View getLayoutView(int w, int h, final String[] img, final String orimap, final int selected, final int topMargin, int num) {
        // The image and a text overlay of equal size are stacked in a RelativeLayout; the overlay
        // shows + (img.length - num), so 12 images with num 9 show +3.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        ImageView imgv = new ImageView(getContext());
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(w, h);
        layoutParams.topMargin = Tools.dip2px(topMargin);
        layoutParams.leftMargin = Tools.dip2px(4);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.addView(imgv);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(w, h);
        imgv.setLayoutParams(layoutParams1);
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        tv.setBackgroundColor(Color.parseColor("#19000000"));
        tv.setText("+" + (img.length - num));
        tv.setLayoutParams(layoutParams1);
        tv.setGravity(Gravity.CENTER);
        relativeLayout.addView(tv);

        glide.load(img[selected])
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(w, h)
                        .error(R.drawable.no_img)
                ).into(imgv);
        // The whole cell is clickable and opens the viewer at selected, the image under the
        // overlay.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(orimap)) {
                    openPhotoView(img, orimap, v, selected);
                }
            }
        });
        return relativeLayout;
    }

    //跳转到图片查看器
    private void openPhotoView(String[] img, String orimap, View v, int selected) {
        // img holds thumbnails and orimap the semicolon-separated full-size URLs; the viewer gets
        // both arrays and the starting index. The tapped view is the shared element under the name
        // photoView, so the viewer must use that transition name for the animation.
        if (!TextUtils.isEmpty(orimap) && img != null) {
            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);

            intent.putExtra("miniimgs", img);//所有图片
            intent.putExtra("imgs", orimap.split(";"));//所有大图
            intent.putExtra("selected", selected);//这个是第一次进去要显示第几个
            ActivityOptionsCompat cp = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "photoView");
            ActivityCompat.startActivity(getActivity(), intent, cp.toBundle());
        }
    }

    /**
     * Returns the activity as a plain Context; openLogin treats null here as having no activity.
     */
    public Context getActivity() {
        return activity;
    }

    /**
     * Logged in means only that a non-empty token is stored.
     */
    public boolean isLogin() {
        String token = ContextUtil.getToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Puts one page of results into an adapter and settles the refresh layout. null data means
     * failure: the refresh finishes as failed after 2000 ms and a retry empty view appears. Fewer
     * than 20 items marks the last page: the data or an empty view is shown and no-more is set.
     * Twenty or more replaces the data and leaves loading more open, so 7 items end paging and 20
     * do not.
     */
    public void setRefresh(List data, final RefreshLayout refreshLayout, BaseQuickAdapter adapter, String nodata) {
        // Nothing is touched once the activity is gone or finishing, so late network callbacks are
        // ignored.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (data == null) {

            if (refreshLayout != null) {
                refreshLayout.finishRefresh(2000, false);

            }
            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_list_nodata, null);
            TextView textView = v.findViewById(R.id.text);
            textView.setText("加载失败,点击重试");
            // Tapping the failure text retries by triggering the refresh layout; without one the
            // tap does nothing.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                }
            });
            adapter.setEmptyView(v);
        } else if (data.size() < 20) {
            //说明无更多数据了
            adapter.getData().clear();
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(0, true);

            }
            // An empty page shows the no-data view, with nodata as its text when given and the
            // layout's own text otherwise; this view is inflated from the application context.
            if (data.size() == 0) {
                View v = LayoutInflater.from(ContextUtil.getInstance().getApplicationContext()).inflate(R.layout.view_list_nodata, null);
                TextView textView = v.findViewById(R.id.text);
                if (!TextUtils.isEmpty(nodata)) {
                    textView.setText(nodata);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refreshLayout != null) {
                            refreshLayout.autoRefresh();
                        }
                    }
                });
                adapter.setEmptyView(v);
            } else {
                adapter.setNewData(data);
            }
            if (refreshLayout != null) {
                refreshLayout.setNoMoreData(true);
            }
        } else {

            // A full page also replaces the data; nothing is appended here.
            adapter.getData().clear();
            adapter.setNewData(data);
            if (refreshLayout != null) {
                refreshLayout.setNoMoreData(false);
                refreshLayout.finishRefresh(0, true);

            }


        }
        // The final notify covers every branch, the empty-view ones included.
        adapter.notifyDataSetChanged();
    }

    /**
     * recontent is rendered as HTML and username passes through Tools.unicode2String before
     * display; avatars are circles with the default icon on error.
     */
    public class UserAdapter extends BaseQuickAdapter<ContentUser, BaseViewHolder> {

        public UserAdapter(List<ContentUser> data) {
            super(R.layout.content_user_row, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final ContentUser item) {

            helper.setText(R.id.des, Html.fromHtml(item.recontent));
            helper.setText(R.id.name, Tools.unicode2String(item.username));
            ImageView imageView = helper.getView(R.id.head);

            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.my_icon_user)
                    .transform(new GlideCircleTransform());

            glide.load(item.userhead)
                    .apply(requestOptions).into(imageView);

        }
    }

    /**
     * Loads the whole urls field as a single URL, unlike the feed binders that split it on
     * semicolons; cards show title, author and likes followed by 赞.
     */
    private class ContentsAdapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {

        public ContentsAdapter(List<ListItem> data) {
            super(R.layout.content_contents_row, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final ListItem item) {


            ImageView imageView = helper.getView(R.id.img);


            glide.load(item.urls)
                    .apply(new RequestOptions()
                            .override(Tools.dip2px(141), Tools.dip2px(93)))
                    .into(imageView);
            helper.setText(R.id.title, item.getContent());
            helper.setText(R.id.name, item.getUsername());

            helper.setText(R.id.likeNum, item.likenum + "赞");

        }
    }

    /**
     * The sentinel more cell (id -1) loads the drawable resource in more, all others load
     * userHead; both are 45dp circles with the default icon on error.
     */
    private class OffAdapter extends BaseQuickAdapter<ContentTopOff, BaseViewHolder> {

        public OffAdapter(List<ContentTopOff> data) {
            super(R.layout.topoff_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final ContentTopOff item) {


            ImageView imageView = helper.getView(R.id.head);

            helper.setText(R.id.name, item.userName);
            if (item.id == -1) {
                glide.load(item.more)
                        .apply(new RequestOptions()
                                .override(Tools.dip2px(45), Tools.dip2px(45))
                                .error(R.drawable.my_icon_user)
                                .transform(new GlideCircleTransform()))
                        .into(imageView);
            } else {
                glide.load(item.userHead)
                        .apply(new RequestOptions()
                                .override(Tools.dip2px(45), Tools.dip2px(45))
                                .error(R.drawable.my_icon_user)
                                .transform(new GlideCircleTransform()))
                        .into(imageView);
            }

        }
    }

    public class GoodsAdapter extends BaseQuickAdapter<ContentGoods, BaseViewHolder> {
        /**
         * Both sides are 125dp; the image view is reset to a square of that size on every bind.
         */
        int w = Tools.dip2px(125);
        int h = Tools.dip2px(125);


        public GoodsAdapter(List<ContentGoods> data) {
            super(R.layout.content_goods_row, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ContentGoods item) {

            holder.setText(R.id.title, item.title);

            TextView oldPrice = holder.getView(R.id.oldPrice);

            holder.setText(R.id.price, "￥" + item.price);
            // The old price is struck through through the paint flag.
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPrice.setText("￥" + item.oldPrice);


            final ImageView imageView = holder.getView(R.id.img);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(w, w));
            // Loaded into a SimpleTarget that sets the drawable by hand rather than straight into
            // the view.
            glide.load(item.img)
                    .apply(new RequestOptions()
                            .override(h, h)
                            .transform(new TopCornersTransform())
                    )
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                        }
                    });

            // The bottom strip is fixed at 44dp.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.buttom).getLayoutParams();
            layoutParams.height = Tools.dip2px(44);
            holder.getView(R.id.buttom).setLayoutParams(layoutParams);
        }
    }

    public class RankAdapter extends BaseQuickAdapter<ContentRanks, BaseViewHolder> {


        /**
         * The owning row item, kept to check its type: only a RANK row treats its first cell as
         * the current user's.
         */
        MutiContentItem mutiContentItem;

        public RankAdapter(MutiContentItem data) {
            super(R.layout.content_rank_row, data.ranks);
            mutiContentItem = data;
        }

        @Override
        protected void convert(BaseViewHolder holder, final ContentRanks item) {

            ImageView imageView = holder.getView(R.id.head);
            if (Tools.isAuthen(item.isAuthen)) {
                holder.setVisible(R.id.vip, true);
            } else {
                holder.setVisible(R.id.vip, false);
            }
            // Layout position 0 in a RANK row is the own-rank cell: signed out it invites login,
            // signed in it shows the user's name, avatar and rownum, or 请发布 when rownum is "0".
            if (holder.getLayoutPosition() == 0 && mutiContentItem.getItemType() == MutiContentItem.RANK) {
                holder.setVisible(R.id.rank_me, true);
                if (ContextUtil.getSignedInUser() == null) {
                    holder.setGone(R.id.rank_other, false);

                    holder.setText(R.id.name, "未登录");
                    holder.setText(R.id.des, "立即登录");
                    glide.load(R.drawable.my_icon_user)
                            .apply(new RequestOptions()
                                    .transform(new GlideCircleTransform()))
                            .into(imageView);
                } else {
                    holder.setText(R.id.name, ContextUtil.getSignedInUser().getName());
                    glide.load(ContextUtil.getSignedInUser().head)
                            .apply(new RequestOptions()
                                    .error(R.drawable.my_icon_user)

                                    .transform(new GlideCircleTransform()))
                            .into(imageView);
                    if (item.rownum.equals("0")) {
                        holder.setText(R.id.des, "请发布");
                        holder.setGone(R.id.rank_other, false);

                    } else {
                        holder.setVisible(R.id.rank_other, true);
                        holder.setText(R.id.des, item.rownum);
                    }
                }

            } else {

                // Other cells show rank, decoded name and a circular avatar loaded through
                // Glide.with on the adapter's context rather than the shared glide.
                holder.setText(R.id.des, item.rownum + "");
                holder.setText(R.id.name, Tools.unicode2String(item.username));
                holder.setGone(R.id.rank_me, false);
                holder.setVisible(R.id.rank_other, true);

                Glide.with(ContentAdapter.this.getContext()).load(item.userhead)
                        .apply(new RequestOptions()
                                .transform(new GlideCircleTransform()))
                        .into(imageView);
            }


        }

    }

    public class LabelAdapter extends BaseQuickAdapter<ContentLabel, BaseViewHolder> {
        /**
         * Options and request manager are created once per adapter instance; each card is forced
         * to 109.5 dp wide on bind.
         */
        RequestOptions options = new RequestOptions()
                .override(Tools.dip2px(109.5f), Tools.dip2px(111));
        RequestManager manager = Glide.with(getActivity());

        public LabelAdapter(List<ContentLabel> data) {
            super(R.layout.content_label_row, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ContentLabel item) {
            // The label name is wrapped in 《 》 as a title.
            holder.setText(R.id.title, "《" + item.labelname + "》");
            holder.setText(R.id.des, item.recontent);
            LinearLayout linearLayout = holder.getView(R.id.rootView);
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            layoutParams.width = Tools.dip2px(109.5f);
            linearLayout.setLayoutParams(layoutParams);
            ImageView imageView = holder.getView(R.id.img);
            manager.load(item.pic)
                    .apply(options.error(R.drawable.my_icon_user))

                    .into(imageView);
        }
    }

    /**
     * Cards load at 222.5 by 330 dp, center-cropped, with a loading placeholder, and show the
     * intro text.
     */
    private class DatingAdapter extends BaseQuickAdapter<ContentDating, BaseViewHolder> {

        public DatingAdapter(List<ContentDating> data) {
            super(R.layout.content_dating_row, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ContentDating item) {
            ImageView imageView = holder.getView(R.id.img);
            int w = Tools.dip2px(222.5f);
            int h = Tools.dip2px(330);
            glide.load(item.url)
                    .apply(new RequestOptions()
                            .override(w, h)
                            .centerCrop()
                            .placeholder(R.drawable.loading))
                    .into(imageView);
            holder.setText(R.id.title, item.intro);
        }
    }

    /**
     * A PagerAdapter over a fixed list of prebuilt views: each page's key object is the view
     * itself, which is why isViewFromObject compares identity.
     */
    public class ViewAdapter extends PagerAdapter {

        private List<View> viewList;

        public ViewAdapter(List<View> views) {
            viewList = views;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        //销毁Item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the list keeps it for the next
            // instantiateItem.
            container.removeView(viewList.get(position));
        }

        //实例化一个Item(类似于getView)
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the page view's tag as text, so every view needs a non-null tag.
            return viewList.get(position).getTag().toString();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
