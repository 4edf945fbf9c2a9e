/*
 * Shows a refreshable, pageable list of advertisement posts for one label, with an image banner
 * above it and filters for search text, region and time range. onCreate reads the label from the
 * arguments, and onCreateView wires the views before it requests the first page and the banner.
 * Every filter writes shared state: the time tag on timeText, adverAddr for the region, and the
 * search box text. It then calls getData("0"), which turns that state into request parameters and
 * replaces the list. Load-more passes the last row's hotsort as the cursor so the next page is
 * appended. Rows render trimmed text with a "full text" tail and a grid of image tiles that open a
 * photo viewer.
 */
package com.calrefen.ci101.advertisement.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.advertisement.bean.AdverAddr;
import com.calrefen.ci101.advertisement.bean.AdverBanner;
import com.calrefen.ci101.advertisement.bean.Advertise;
import com.calrefen.ci101.advertisement.data.AdvertiseRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that a location grant or denial reported under
 * request code PRC_LOCTION comes back into this fragment.
 */
public class AdvertiseFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks{
    private LinearLayout time;
    private TextView timeText;

    private View view;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private EditText search;
    private MyAdapter adapter;

    /**
     * Argument keys shared by newInstance (writer) and onCreate (reader); changing one without the
     * other loses the value.
     */
    private static final String ARG_PARAM1 = "pos";
    private static final String ARG_PARAM2 = "label";

    private Banner banner;
    /**
     * Holds only the delayed banner retries, so onDestroyView can cancel all of them at once.
     */
    private final Handler bannerHandler = new Handler();
    private List<AdverBanner> banners;
    private LinearLayout pos;

    private int position;
    /**
     * Must be non-null before getData runs, because every request sends label.id as "labelid";
     * newInstance is the path that supplies it.
     */
    private Label label;
    /**
     * Created from the fragment in onCreate, so image loads follow the fragment's lifecycle and
     * stop with it.
     */
    private RequestManager glide;

    /**
     * Picker data kept index-aligned: list1.get(p) is a province and list2.get(p) is that
     * province's city list. Both hold an id "-1" placeholder at index 0, and showAddr relies on
     * this when it maps picker indexes back to entries.
     */
    private OptionsPickerView<AdverAddr> pvOptions;
    private List<AdverAddr> list1;
    private List<List<AdverAddr>> list2;

    private TextView loc;

    public AdvertiseFragment() {
    }

    /**
     * Factory that packs the list position and the serializable Label into arguments, so they
     * survive fragment re-creation by the framework.
     */
    public static AdvertiseFragment newInstance(int param1, Label param2) {
        AdvertiseFragment fragment = new AdvertiseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, label stays null and the first getData call would fail on label.id,
        // so this fragment must be built through newInstance.
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1);
            label = (Label) getArguments().getSerializable(ARG_PARAM2);
        }
        glide = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_advertise, container, false);
        initView(view);
        // Start "0" means the first page; getData sends that result to setRefresh instead of
        // appending it.
        getData("0");
        getBanner();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending banner retry so getBanner cannot run against a destroyed view.
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Sizes the banner, then fetches its items. On success it installs an image loader, a click
     * handler and autoplay. On failure it schedules another attempt through bannerHandler.
     */
    private void getBanner() {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // Images are loaded at the screen width minus 40dp, while the banner height is 39% of the
        // full width; for example, a 1080 px wide screen gives h = (int)(1080 * 0.39) = 421.
        final int w = Tools.getWidth() - Tools.dip2px(40);
        // The chained assignment sets the banner's layout height and keeps the same value for the
        // Glide override below.
        final int h = params.height = (int) (Tools.getWidth() * 0.39);
        banner.setLayoutParams(params);

        new AdvertiseRemote().lifeBanner(new HashMap<>(), new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc){
                    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);//	设置圆形指示器
                    banner.setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object o, ImageView view) {
                            AdverBanner banner = (AdverBanner) o;
                            // Each item's address is loaded at exactly w by h, center-cropped with
                            // 4-pixel rounded corners, and a failed load shows no_img.
                            glide.load(banner.address).apply(new RequestOptions().override(w, h).error(R.drawable.no_img).centerCrop().transform(new CornersTransform(4))).into(view);
                        }
                    });
                    Gson gson = new Gson();
                    // The untyped result is serialized back to JSON and parsed again with a
                    // TypeToken, because that is how Gson produces a typed List<AdverBanner> from
                    // it.
                    final List<AdverBanner> list = gson.fromJson(gson.toJson(result.result), new TypeToken<List<AdverBanner>>() {
                    }.getType());
                    banner.setImages(list);
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int i) {
                            // Uses the list captured at load time, so click index i lines up with
                            // the image shown at position i.
                            AdverBanner bean = list.get(i);
                            if (bean!=null){
                                // Type "1" opens the in-app detail screen by lifeId with IDTYPE.
                                // Any other type opens the web view, and only when a url is
                                // present; otherwise the click does nothing.
                                if (bean.type.equals("1")){
                                    Intent intent = new Intent(getContext(),AdvertisDetailActivity.class);
                                    intent.putExtra("id",bean.lifeId);
                                    intent.putExtra("type",AdvertisDetailActivity.IDTYPE);
                                    startActivity(intent);
                                }else {
                                    if (!TextUtils.isEmpty(bean.url)){
                                        Intent intent = new Intent(getContext(), AdWebViewActivity.class);
                                        intent.putExtra("url",bean.url);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                    // Slides advance every 3000 ms once start() runs.
                    banner.setDelayTime(3000);
                    banner.start();
                }else if (getView() != null) {
                    // On failure the banner request is retried after 5 s. It keeps retrying until
                    // a call succeeds or the view is destroyed.
                    bannerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                getBanner();
                            }
                        }
                    },5000);
                }
                return false;
            }
        });

    }

    /**
     * The popup's content view and window, both rebuilt from scratch on every setPop call;
     * createBtn and createLine append to whichever pview is current.
     */
    LinearLayout pview;
    PopupWindow pop;
    /**
     * Builds the time-range dropdown. Its three options set timeText's tag to null, "1" or "2" and
     * update its label. Each option then reloads from the first page, and getData forwards the tag
     * as "timeType".
     */
    private void setPop() {
        pview = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dip2px(90), ViewGroup.LayoutParams.WRAP_CONTENT);
        pview.setOrientation(LinearLayout.VERTICAL);
        pview.setLayoutParams(params);
        pview.setBackgroundResource(R.drawable.pop);

        createBtn("全部时间",v -> {
            timeText.setText("全部时间");
            // A null tag makes getData leave out "timeType" entirely, which is how the first
            // option clears the time filter.
            timeText.setTag(null);
            getData("0");
            pop.dismiss();
        });
        createLine();
        createBtn("一周内",v -> {
            timeText.setText("一周内");
            timeText.setTag("1");
            getData("0");
            pop.dismiss();
        });
        createLine();
        createBtn("一月内",v -> {
            timeText.setText("一月内");
            timeText.setTag("2");
            getData("0");
            pop.dismiss();
        });
        // The window width matches the 90dp content column, so the buttons and divider fill it
        // exactly.
        pop = new PopupWindow(pview, Tools.dip2px(90), ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop));
        pop.getContentView().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                pop.dismiss();
            }
        });
        //设置点击popupWindow外屏幕其它地方消失
        pop.setFocusable(true);
        // Returning false lets the popup window handle every touch itself; nothing is intercepted
        // here.
        pop.setTouchInterceptor((v, event) -> false);
        // Anchors the menu under the time control, shifted 20dp to the left.
        pop.showAsDropDown(view.findViewById(R.id.time), -Tools.dip2px(20), 0, Gravity.CENTER);
    }

    /**
     * Appends a 1dp divider, inset 10dp on each side, to pview; it must run after setPop has
     * created pview.
     */
    public void createLine(){
        View line = new View(getContext());
        line.setBackgroundColor(getResources().getColor(R.color.efeaea));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(getContext(), 1));
        param.gravity = Gravity.CENTER_HORIZONTAL;
        param.leftMargin = Tools.dip2px(10);
        param.rightMargin = Tools.dip2px(10);
        line.setLayoutParams(param);
        pview.addView(line);
    }

    /**
     * Appends a 90dp-wide centered text option with 10dp vertical padding to pview and gives it
     * the passed click action.
     */
    public void createBtn(String text, View.OnClickListener listener) {
        TextView tv = new TextView(getContext());
        tv.setWidth(Tools.dip2px(90));
        tv.setText(text);
        tv.setPadding(0, Tools.dip2px(10), 0, Tools.dip2px(10));
        tv.setTextColor(getResources().getColor(R.color.c4c4c4c));
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(listener);
        pview.addView(tv);
    }

    /**
     * Current region filter: null means no region. The picker sets it to a province or city entry,
     * and the location callback sets it to a district built from the location result.
     */
    private AdverAddr adverAddr;
    /**
     * Sends one page request built from the current filters: label id, search text, optional
     * region code and type, and optional time type. A start of "0" replaces the list; any other
     * start appends to it.
     */
    private void getData(final String start) {
        showLoadingDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("start",start);
        // Page size is fixed at 20 rows per request.
        map.put("count","20");
        map.put("labelid",label.id+"");
        // The search text is always sent, even when empty.
        map.put("wd",search.getText().toString());
        if (adverAddr != null){
            map.put("areaCode",adverAddr.id);
            // region_type is sent as "codeType" beside the region id; the location path always
            // uses "3".
            map.put("codeType",adverAddr.region_type);
        }
        Object tag = timeText.getTag();
        if (tag != null){
            map.put("timeType",tag.toString());
        }
        new AdvertiseRemote().findLife(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                List<Advertise> list = null;
                if (result.suc){
                    Gson gson = new Gson();
                    // The list stays null when result.suc is false, and the refresh or append
                    // helper still receives that null.
                    list = gson.fromJson(gson.toJson(result.result),new TypeToken<List<Advertise>>() {}.getType());
                }
                // Only the literal "0" counts as a refresh; every cursor from load-more takes the
                // append path.
                if (start.equals("0")){
                    setRefresh(list,refreshLayout,adapter,"暂无内容");
                }else {
                    setMore(list,refreshLayout,adapter);
                }
                // Runs after both branches, so the loading dialog shown at the top of getData is
                // always closed when a result arrives.
                closeLoadingDialog();
                return false;
            }
        });
    }

    /**
     * Looks up the views and attaches the list adapter, refresh and load-more, search action,
     * region picker, row click and time popup handlers. It must run before getData, which reads
     * search and timeText.
     */
    private void initView(View view) {
        search = view.findViewById(R.id.search);
        banner = view.findViewById(R.id.banner);
        pos = view.findViewById(R.id.pos);
        time = view.findViewById(R.id.time);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        adapter = new MyAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page's cursor is the last row's hotsort value, not a row count; for
                // example, a last row with hotsort 57 requests start "57".
                Advertise advertise = (Advertise) adapter.getItem(adapter.getData().size() - 1);
                if (advertise != null){
                    getData(advertise.hotsort + "");
                }
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action reloads. Empty text consumes the action and
                // keeps the current results on screen.
                if (i == EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard();
                    if (TextUtils.isEmpty(search.getText().toString())){
                        return true;
                    }
                    getData("0");
                }
                // Returning false for other actions leaves them to the default editor handling.
                return false;
            }
        });

        loc = view.findViewById(R.id.loc);
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On first use the picker data is not loaded yet, so showAddr calls getAddr, which
                // parses it and comes back to showAddr.
                showAddr();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                Advertise item = (Advertise) adapter.getItem(i);
                Intent intent = new Intent(getContext(), AdvertisDetailActivity.class);
                intent.putExtra("type",AdvertisDetailActivity.CONTENTTYPE);
                // The whole row object is passed to the detail screen under "data", with
                // CONTENTTYPE as the type, instead of only its id.
                intent.putExtra("data",item);
                startActivity(intent);
            }
        });

        timeText = view.findViewById(R.id.timeText);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds and shows the popup on every tap, replacing the pop and pview fields.
                setPop();
            }
        });

    }


    /**
     * Parses the province and city tree from the assets file address.json and fills list1 and
     * list2. It prepends one shared placeholder with id "-1" at the head of every city list and of
     * the province list. With 34 provinces, for example, list1 ends with 35 entries and list2 with
     * 35 lists.
     */
    private void getAddr(){
        String JsonData = new JsonUtils().getJson("address.json", getContext());//获取assets目录下的json文件数据

        Gson gson = new Gson();
        List<AdverAddr> addrs = gson.fromJson(JsonData, new TypeToken<List<AdverAddr>>() {
        }.getType());
        list1 = addrs;


        AdverAddr addr = new AdverAddr();
        addr.id = "-1";
        addr.region_name = "全部";
        list2 = new ArrayList<>();
        for (int i=0;i<addrs.size();i++){//遍历省份
            // The parsed city lists are changed in place, so each province's city_result also
            // starts with the placeholder.
            addrs.get(i).city_result.add(0,addr);
            list2.add(addrs.get(i).city_result);
        }
        list1.add(0,addr);
        List<AdverAddr> list = new ArrayList<>();
        list.add(addr);
        // Index 0 of list2 is a one-item list holding the placeholder, so it pairs with the
        // placeholder province at list1 index 0 and keeps the two lists aligned.
        list2.add(0,list);
        if (list1 == null || list2 == null){
            return;
        }
        showAddr();
    }

    /**
     * Loads the region data on first call, then builds and shows a two-level picker. The selection
     * becomes adverAddr and triggers a reload from the first page.
     */
    private void showAddr() {
        if (list1==null || list2== null){
            getAddr();
            return;
        }
        //条件选择器
        pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Maps the picked indexes to the filter. When both the province and the city are
                // placeholders, the filter is cleared. A placeholder city under a real province
                // filters by that province, and a real city filters by that city. For example,
                // options1 = 0 always resolves to the cleared filter.
                AdverAddr addr = list2.get(options1).get(options2);
                AdverAddr addr1 = list1.get(options1);
                if (addr.id.equals("-1")){
                    if (addr1.id.equals("-1")) {
                        loc.setText("选择区域");
                        adverAddr = null;
                    }else {
                        loc.setText(addr1.region_name);
                        adverAddr = addr1;
                    }
                }else {
                    loc.setText(addr.region_name);
                    adverAddr = addr;
                }
                getData("0");
            }
        })
                .setContentTextSize(16)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 0, 0)
                .setTitleColor(getResources().getColor(R.color.dd0213))
                .setCancelColor(Color.BLUE)
                .setSubmitColor(Color.BLUE)
                .isRestoreItem(true)
                .isCenterLabel(true)
                .setBackgroundId(0)
                .setTitleText("选择")
                .setTitleSize(14)
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        AdverAddr addr = list2.get(options1).get(options2);
                        AdverAddr addr1 = list1.get(options1);
                        //选择变化时把当前选中的省市显示在标题上
                        pvOptions.setTitleText(addr1.region_name+addr.region_name);
                    }
                })
                .build();
        // Only two levels are supplied, so options3 in the callbacks carries no data.
        pvOptions.setPicker(list1,list2);//添加数据
        pvOptions.show();


    }


    /**
     * Request code 1, shared by getLocation's permission request and both permission callbacks.
     */
    private static final int PRC_LOCTION = 1;

    //同意授权
    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // After the grant, getLocation runs again and now gets past its permission check.
        if (requestCode == PRC_LOCTION) {
            getLocation();
        }

    }

    //拒绝授权
    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        if (requestCode == PRC_LOCTION) {
            // On denial only the label is reset; adverAddr and the current list are left as they
            // were.
            loc.setText("选择区域");
        }
    }


    /**
     * Row adapter for the advertisement list, with layout advertise_item. It uses the fragment's
     * shared Glide manager and its helpers for text and image layout.
     */
    private class MyAdapter extends BaseQuickAdapter<Advertise,BaseViewHolder>{

        public MyAdapter() {
            super(R.layout.advertise_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Advertise item) {
            // The vip badge shows when isAuthen is non-empty and not "2"; empty or "2" hides it.
            if (!TextUtils.isEmpty(item.isAuthen) && !item.isAuthen.equals("2")){
                helper.setVisible(R.id.vip,true);
            }else {
                helper.setVisible(R.id.vip,false);
            }
            helper.setText(R.id.title,item.title);
            helper.setText(R.id.name,item.getUsername());
            setContent(helper,item);
            ImageView head = helper.getView(R.id.head);
            // Registers these views for the adapter's child-click callback, which is separate from
            // the whole-row click set in initView.
            helper.addOnClickListener(R.id.head);
            helper.addOnClickListener(R.id.comment);
            helper.addOnClickListener(R.id.contact);
            helper.addOnClickListener(R.id.report);
            helper.setText(R.id.time, DateUtil.getYYMMDDHHSS(item.createtime));//时间

            // The avatar is requested at 44dp square, cropped to a circle, with my_icon_user shown
            // while it loads.
            int a = Tools.dip2px(44);
            glide.load(item.userhead).apply(new RequestOptions().override(a,a).placeholder(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);


            setImage(helper,item);
        }
    }

    /**
     * Splits the semicolon-separated urls and lays the tiles out in the flexbox: one large tile,
     * two or three per row, a 2x2 grid, or three per row. Tiles after the first row get a 4dp top
     * margin. Counts that do not fit a grid are cut down, and the last tile shows a "+N" overlay
     * for the hidden images.
     */
    private void setImage(BaseViewHolder helper, Advertise item) {
        FlexboxLayout flexbox = helper.getView(R.id.flexbox);
        // Rows are recycled, so the old tiles are removed before new ones are added.
        flexbox.removeAllViews();

        // 设置图片宽高
        int w = Tools.getWidth()- Tools.dip2px(40);

        if (!TextUtils.isEmpty(item.urls)){
            String[] split = item.urls.split(";");// 要显示的图片
            int length = split.length;
            if (length == 1){
                // A single image uses height w/67*38, and the integer division happens first; for
                // example, w = 1000 gives 14 * 38 = 532.
                flexbox.addView(getImgView(w,w/67*38,split,item.orimap,0, 0));
            }else if (length == 2){
                // Two columns with one 4dp gap, each 60% as tall as it is wide.
                w = (int) ((w - Tools.dip2px(4))/2);
                int h = (int) (w * 0.6);
                for (int i = 0; i < split.length; i++) {
                    flexbox.addView(getImgView(w,h,split,item.orimap,i,0));
                }
            }else if (length == 3){
                w = (int) ((w - Tools.dip2px(4)*2)/3);
                int h = (int) (w * 0.66);
                for (int i = 0; i < split.length; i++) {
                    flexbox.addView(getImgView(w,h,split,item.orimap,i,0));
                }
            }else if (length == 4){
                w = (int) ((w - Tools.dip2px(4))/2);
                int h = (int) (w * 0.6);
                // Four images form a 2x2 grid; indexes 2 and 3 start the second row, so they get
                // the top margin.
                for (int i = 0; i < 4; i++) {
                    if (i <= 1){
                        flexbox.addView(getImgView(w,h,split,item.orimap,i,0));
                    }else {
                        flexbox.addView(getImgView(w,h,split,item.orimap,i, 4));
                    }
                }
            }else if (length == 5){
                w = (int) ((w - Tools.dip2px(4))/2);
                int h = (int) (w * 0.6);
                // Five images show three plain tiles and, at index 3, an overlay tile reading "+1"
                // (5 minus the size 4).
                for (int i = 0; i < 3; i++) {
                    if (i <= 1){
                        flexbox.addView(getImgView(w,h,split,item.orimap,i,0));
                    }else {
                        flexbox.addView(getImgView(w,h,split,item.orimap,i, 4));
                    }
                }
                flexbox.addView(getLayoutView(w,h,split,item.orimap,3, 4,4));
            }else if (length == 6 || length == 9){
                // Six or nine images fill two or three full rows of three, and each index from 3
                // onward gets the top margin.
                w = (int) ((w - Tools.dip2px(4)*2)/3);
                int h = (int) (w * 0.66);
                for (int i = 0; i < split.length; i++) {
                    if (i <= 2){
                        flexbox.addView(getImgView(w,h,split,item.orimap,i,0));
                    }else {
                        flexbox.addView(getImgView(w,h,split,item.orimap,i, 4));
                    }
                }
            }else {
                w = (int) ((w - Tools.dip2px(4)*2)/3);
                int h = (int) (w * 0.66);
                // Any other count is cut down: 7 or 8 show five tiles and an overlay at index 5,
                // while 10 or more show eight tiles and an overlay at index 8. For example, 12
                // images give eight plain tiles and "+3".
                if (length < 9){
                    length = 6;
                }else if (length>=9){
                    length = 9;
                }
                for (int i = 0; i < length - 1; i++) {
                    if (i <= 2){
                        flexbox.addView(getImgView(w,h,split,item.orimap,i,0));
                    }else {
                        flexbox.addView(getImgView(w,h,split,item.orimap,i, 4));
                    }
                }
                if (length == 6)
                    flexbox.addView(getLayoutView(w,h,split,item.orimap,5, 4,6));
                else
                    flexbox.addView(getLayoutView(w,h,split,item.orimap,8, 4,9));
            }
        }
    }

    /**
     * Creates one thumbnail tile with a 4dp left margin and the given top margin in dp. A tap
     * opens the viewer at index i, but only when the post has original image urls.
     */
    private View getImgView(int w, int h, String[] split, String orimap, int i, int dp) {
        ImageView imgView = new ImageView(getContext());
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(w, h);
        params.topMargin = Tools.dip2px(dp);
        params.leftMargin = Tools.dip2px(4);
        imgView.setLayoutParams(params);
        // The thumbnail is loaded from split[i] at exactly the tile size, center-cropped, with
        // no_img on error.
        glide.load(split[i]).apply(new RequestOptions().centerCrop().override(w,h).centerCrop().error(R.drawable.no_img)).into(imgView);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orimap))
                    return;
                openPhotoView(split,orimap,v,i);
            }
        });
        return imgView;
    }

    /**
     * Opens the photo viewer with the thumbnail urls, the original urls split from ori on ';', and
     * the tapped index. The tapped view serves as the shared element named "photoView" for the
     * transition.
     */
    private void openPhotoView(String[] ss,String ori, View imgView,int i) {
        if (TextUtils.isEmpty(ori) || ss == null)
            return;
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);

        String[] imgs = ori.split(";");
        intent.putExtra("miniimgs",ss);
        intent.putExtra("imgs",imgs);
        intent.putExtra("selected",i);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(getActivity(),imgView,"photoView");
        ActivityCompat.startActivity(getActivity(), intent, activityOptionsCompat.toBundle());
    }

    /*定位自己的位置*/
    private void getLocation() {
        // Location needs both location permissions. The prompt uses request code 1, the same value
        // as PRC_LOCTION, so the grant callback can resume here.
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(getContext(), permissions)){
            //请求权限
            EasyPermissions.requestPermissions(this, "发布内容需要定位权限，是否允许APP使用权限？", PRC_LOCTION,permissions);
            return;
        }


        // A new client is created on every call and destroyed in its own callback after the first
        // result.
        AMapLocationClient mLocationClient = new AMapLocationClient(getNotNullContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        String province = aMapLocation.getProvince();//获取省份
                        String city = aMapLocation.getCity();//获取城市
                        String dis = aMapLocation.getDistrict();//区县
                        String adcode = aMapLocation.getCityCode();//城市编码
                        String areacode = aMapLocation.getAdCode();//区域编码
                        // The label shows the city, while the filter uses the district's ad code
                        // with codeType "3". The same AdverAddr is also stored as loc's tag.
                        loc.setText(city);
                        adverAddr = new AdverAddr();
                        adverAddr.id = areacode;
                        adverAddr.region_name = dis;
                        adverAddr.region_type = "3";
                        loc.setTag(adverAddr);
                    } else {
                        // When the location fails, only the label is reset; an adverAddr set
                        // earlier is kept and used by the reload below.
                        loc.setText("选择区域");
                    }
                }else {
                    loc.setText("选择区域");
                }
                // The list reloads from the first page whether the location succeeded or failed.
                getData("0");
                // Stopping and destroying the client here ends the single request, so no further
                // callbacks arrive.
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();

            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Single-shot, high-accuracy location with a 20-second network timeout, and the cache is
        // disabled so a stale fix is not reused.
        option.setOnceLocation(true);
        option.setHttpTimeOut(20*1000);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();

    }

    /**
     * Builds the last visible tile with a darkened "+N" label on top, where N is split.length
     * minus size. For example, 7 images with size 6 show "+1". A tap behaves like a normal tile
     * and opens the viewer at index i.
     */
    private View getLayoutView(int w, int h, String[] split, String orimap, int i, int dp,int size) {
        RelativeLayout layout = new RelativeLayout(getContext());
        ImageView imgView = new ImageView(getContext());
        FlexboxLayout.LayoutParams p = new FlexboxLayout.LayoutParams(w, h);
        p.topMargin = Tools.dip2px(dp);
        p.leftMargin = Tools.dip2px(4);
        layout.setLayoutParams(p);
        layout.addView(imgView);

        // The image and the text share this w by h params object, so the overlay covers the image
        // exactly.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        imgView.setLayoutParams(params);

        final TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        // ARGB color with alpha 0x19 on black, a light dimming behind the white count.
        tv.setBackgroundColor(Color.parseColor("#19000000"));
        tv.setText("+"+(split.length - size));
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        layout.addView(tv);

        glide.load(split[i]).apply(new RequestOptions().centerCrop().override(w,h).error(R.drawable.no_img).centerCrop()).into(imgView);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orimap))
                    return;
                openPhotoView(split,orimap,v,i);
            }
        });
        return layout;
    }

    /**
     * Shows the post text after filtering special characters, cut to at most 79 characters when it
     * is longer than 80. Once the view is laid out, an ellipsized last line is replaced by
     * tailorText's version, whose last two characters are colored as a "full text" link.
     */
    private void setContent(BaseViewHolder helper, Advertise item) {
        final TextView content = helper.getView(R.id.content);
        String str = Tools.getStr(item.getContent());//文字过滤特殊字符
        // For example, a 100-character text keeps characters 0 to 78, and an 80-character text is
        // kept whole.
        str = (str.length() > 80) ? str.substring(0, 79) : str;
        content.setText(str);
        // Posting waits until the TextView has been laid out, because getLayout and the width that
        // tailorText measures with exist only after that.
        content.post(new Runnable() {
            @Override
            public void run() {
                Layout l = content.getLayout();
                if (l != null) {
                    int lines = l.getLineCount();
                    if (lines > 0) {
                        // An ellipsis count above zero on the last line means the view cut off the
                        // text, which is the only case that gets the tailored ending.
                        if (l.getEllipsisCount(lines - 1) > 0) {
                            String tailored = tailorText(content.getText().toString(), content);
                            ForegroundColorSpan colorChange = new ForegroundColorSpan(Color.parseColor("#4C7CB1"));
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(tailored);
                            // The last two characters are the "全文" suffix that tailorText appends,
                            // so only those are colored.
                            spannableString.setSpan(colorChange, spannableString.length() - 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            content.setText(spannableString);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends "..." and "全文" and measures the result. While it takes more than three lines, it
     * cuts str back to the end of the third line minus one character and tries again. Each round
     * removes at least one character, so the loop ends with a text that fits three lines.
     */
    private String tailorText(String str, TextView tvContent) {
        //设置省略号以及全文字样式
        String text = str + "..." + "全文";
        Layout l = makeTextLayout(text, tvContent);
        if (l.getLineCount() > 3) {
            // getLineEnd(2) is the character offset just after the third line. It is capped at
            // str's length so the appended suffix is never counted as part of str.
            int start = l.getLineEnd(2);
            if (str.length() < start) {
                start = str.length();
            }
            //剪掉省略号与全文的长度
            str = str.substring(0, start - 1);
            return tailorText(str, tvContent);
        }
        return text;
    }

    /**
     * Measures with the TextView's own paint and its width minus horizontal padding, with line
     * spacing multiplier 1, no extra spacing and includePad false. The view must already have a
     * width, which is why this runs only from the posted runnable.
     */
    private Layout makeTextLayout(String str, TextView tvContent) {
        return new StaticLayout(str, tvContent.getPaint(),
                tvContent.getWidth() - tvContent.getPaddingLeft() - tvContent.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

    }
}
