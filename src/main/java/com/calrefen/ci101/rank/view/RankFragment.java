/*
 * Runs the ranking screen as an activity: a header with the user's own rank and two top entries, a
 * four-tab pager of RankListFragment pages, a people/pro toggle, and a label filter popup. Filter
 * changes are not passed to the pages directly; setDataChanged posts a RANKCHANGED EventBus
 * message carrying labelId and type, so both fields are the shared state behind every refresh. The
 * same activity handles uploads: a SHOWDIALOG event opens an UploadDialog, permission checks go
 * through EasyPermissions, and picker results arrive in onActivityResult, which starts the upload
 * or video-edit screen. Videos longer than 30 seconds can be clipped on an io thread first.
 * onCreate must run initView before setdata, because setdata attaches listeners to the views that
 * initView looks up.
 */
package com.calrefen.ci101.rank.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.util.BGAPhotoHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.WebViewActivity;
import com.calrefen.ci101.home.bean.home.ContentRanks;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.rank.contract.RankContract;
import com.calrefen.ci101.rank.data.RankRemote;
import com.calrefen.ci101.rank.presenter.RankPresenter;
import com.calrefen.ci101.upload.bean.TypeItem;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.upload.view.UpLoadImageActivity;
import com.calrefen.ci101.upload.view.VideoEditActivity;
import com.calrefen.ci101.users.view.MyShareActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.util.VideoClip;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.UploadDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class RankFragment extends BaseActivity implements RankContract.View, EasyPermissions.PermissionCallbacks {

    private LinearLayout left;
    private TextView peo;
    private TextView pro;
    private ImageView menu;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private MyPagerAdapter adapter;
    /**
     * Starts at 0 and is sent as a string, so before any label is picked the broadcast carries
     * "0".
     */
    private long labelId;
    /**
     * Either 1 (peo selected, the initial state) or 2 (pro selected); the toggle listeners keep it
     * in step with the highlighted button.
     */
    private int type = 1;
    /**
     * Caches pager pages by position, so getItem hands back the same fragment instead of building
     * a new one.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    /**
     * Tab titles; the array length also sets the pager's page count, currently four.
     */
    private String[] tabtexts = new String[]{"当前排行", "昨日排行", "本周排行", "本月排行"};

    private RankContract.Presenter presenter;
    RequestManager glide;
    UploadDialog uploadDialog;
    private Disposable clipDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_rank);
        // Runs after setContentView so any base setup that looks up views can find them.
        super.defalut();
        // Registration is needed both for upload dialogs from other screens and for the SHOWDIALOG
        // event this activity posts itself from the rank_me click.
        EventBus.getDefault().register(this);
        glide = Glide.with(this);
        presenter = new RankPresenter(this);
        initView();
        setdata();
        getTopRank();
    }

    /**
     * Delivered on the main thread because it builds and shows a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage msg) {
        if (msg.MessageType == EventConstant.SHOWDIALOG) {
            // A new dialog is built for each event and replaces the field, so the click handler
            // below always cancels the dialog it belongs to.
            uploadDialog = new UploadDialog(RankFragment.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.choosePhoto:
                            // Both pickers require a token; without one the login screen opens
                            // instead and nothing is picked.
                            if (presenter.hasToken()) {
                                choicePhotoWrapper();
                            } else {
                                openLogin();
                            }
                            break;
                        case R.id.chooseVideo:
                            if (presenter.hasToken()) {
                                chooseVideo();
                            } else {
                                openLogin();
                            }
                            break;
                    }
                    // Runs for every click on the dialog, including ids that match neither case,
                    // so any click closes it.
                    uploadDialog.cancel();
                }
            });
            uploadDialog.showDialog();
        }
    }

    /**
     * Fetches the header entries; the header views are only filled when the request reports
     * success and the result parses to a list.
     */
    private void getTopRank() {
        new RankRemote().getTopRank(new MyObserver() {
            @Override
            public boolean onPost(JsonResult t) {
                if (t.suc){
                    Gson gson = new Gson();
                    // Serialising t.result back to JSON and parsing it again turns the untyped
                    // result into a typed ContentRanks list.
                    List<ContentRanks> ranks = gson.fromJson(gson.toJson(t.result),
                            new TypeToken<List<ContentRanks>>(){}.getType());
                    if (null != ranks){//有数据
                        setTopRank(ranks);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Expects at least three entries: index 0 is the signed-in user, 1 is today's top entry, 2 is
     * yesterday's; a shorter list throws at the get calls below.
     */
    private void setTopRank(List<ContentRanks> ranks){
        // Every avatar is resized to 54dp, cropped to a circle, and falls back to the default user
        // icon when loading fails.
        RequestOptions options = new RequestOptions().override(Tools.dip2px(54), Tools.dip2px(54))
                .transform(new GlideCircleTransform())
                .error(R.drawable.my_icon_user);
        TextView name_today = (TextView) findViewById(R.id.name_today);
        TextView name_yesterday = (TextView) findViewById(R.id.name_yesterday);
        TextView rank_me = (TextView) findViewById(R.id.rank_me);
        ImageView head_me = (ImageView) findViewById(R.id.head_me);
        ImageView head_today = (ImageView) findViewById(R.id.head_today);
        ImageView head_yesterday = (ImageView) findViewById(R.id.head_yesterday);
        ContentRanks me = ranks.get(0);
        ContentRanks today = ranks.get(1);
        ContentRanks yesterday = ranks.get(2);

        View vipme = findViewById(R.id.vipme);
        View viptoady = findViewById(R.id.viptoday);
        if(vipme != null){
            vipme.setVisibility(View.GONE);
        }
        if(viptoady != null){
            viptoady.setVisibility(View.GONE);
        }
        // Unlike the two vip views above, this lookup has no null check, so the layout must
        // contain vipyes.
        findViewById(R.id.vipyes).setVisibility(View.GONE);

        TextView name_me = (TextView) findViewById(R.id.name_me);
        // A rownum of "-1" is handled like a signed-out user, so the header shows the
        // not-logged-in state even when a user is stored.
        if(ContextUtil.getSignedInUser()!=null && !me.rownum.equals("-1")){
            name_me.setTextColor(getResources().getColor(R.color.black));//修改登陆后的名字颜色
            name_me.setText(ContextUtil.getSignedInUser().name);
            glide.load(ContextUtil.getSignedInUser().head).apply(options)
                    .into(head_me);

            // "0" means the user is not ranked; the label then acts as a button that posts
            // SHOWDIALOG, which this activity's own Event handler receives to open the upload
            // dialog.
            if(me.rownum.equals("0")){//未上榜
                rank_me.setText("请先发布");
                rank_me.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new EventMessage(EventConstant.SHOWDIALOG,true));
                    }
                });
            }else {
                // rownum must be a numeric string here or parseInt throws; for example "150" shows
                // as "排行 99+" while "42" shows as "排行 42".
                if(Integer.parseInt(me.rownum) > 99){
                    rank_me.setText("排行 "+"99+");
                }else {
                    rank_me.setText("排行 "+me.rownum);
                }
            }
        }else {
            glide.load(R.drawable.my_icon_user).apply(options)
                    .into(head_me);
            rank_me.setText("未登录");
            name_me.setText("我的当前排行");
            name_me.setTextColor(getResources().getColor(R.color.dd0213));
        }

        // For the other two slots "0" means no entry, so a placeholder name and the default icon
        // are shown.
        if(today.rownum.equals("0")){
            name_today.setText("暂无");
            glide.load(R.drawable.my_icon_user).apply(options)
                    .into(head_today);
        }else {
            name_today.setText(today.username);
            glide.load(today.userhead).apply(options)
                    .into(head_today);
        }

        if(yesterday.rownum.equals("0")){
            name_yesterday.setText("暂无");
            glide.load(R.drawable.my_icon_user).apply(options)
                    .into(head_yesterday);
        } else {
            name_yesterday.setText(yesterday.username);
            glide.load(yesterday.userhead).apply(options)
                    .into(head_yesterday);
        }

        // Checks sign-in again at click time rather than using the state seen when the header was
        // drawn. An unranked user here posts CLICKPULISH, a different event from the SHOWDIALOG
        // the rank label posts.
        findViewById(R.id.me_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ContextUtil.getSignedInUser() == null){//未登录
                    openLogin();
                }else {
                    if(ranks.get(0).rownum.equals("0")){//未上榜,跳去发布
                        EventBus.getDefault().post(new EventMessage(EventConstant.CLICKPULISH,true));
                    }else {
                        startActivity(new Intent(getContext(), MyShareActivity.class));
                    }
                }
            }
        });

        findViewById(R.id.head_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only real entries open a profile; tapping an empty slot does nothing.
                if(!ranks.get(1).rownum.equals("0")){//判断不是空才能进入
                    other(ranks.get(1).isAuthen,ranks.get(1).userid);
                }
            }
        });

        findViewById(R.id.head_yesterday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ranks.get(2).rownum.equals("0")){
                    other(ranks.get(2).isAuthen,ranks.get(2).userid);
                }
            }
        });
    }

    /**
     * Picks the profile screen from isAuthen: null, empty or "2" opens the regular user page, any
     * other value opens the official page. The id is passed as a string extra.
     */
    private void other(String isAuthen,long userid){
        Intent intent = new Intent();
        intent.putExtra("userid", "" + userid);
        if (TextUtils.isEmpty(isAuthen) || isAuthen.equals("2")) {//普通用户
            intent.setClass(getContext(), OthersUserActivity.class);
        } else {
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Request code for the photo permission request; onPermissionsGranted matches it to retry the
     * photo picker.
     */
    private static final int PRC_PHOTO_PICKER = 1;

    private int CHOOSE_PHOTO = 1;
    /**
     * Request code for the photo picker result, matched in onActivityResult.
     */
    private int RC_CHOOSE_PHOTO = 2;
    private static final int REQUEST_CODE_TAKE_PHOTO = 3;
    private static final int PRC_TAKE_VIDEO = 3;
    /**
     * Its camera file path is read in the REQUEST_CODE_TAKE_PHOTO branch of onActivityResult.
     */
    BGAPhotoHelper bgaPhotoHelper;

    /**
     * Opens a picker for up to nine photos once storage and camera permissions are held; if they
     * are not, it asks for them, and a grant calls this method again through onPermissionsGranted.
     */
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(9).pauseOnScroll(false).build();
            startActivityForResult(intent, RC_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    /**
     * Permission request code for video storage access; a grant calls chooseVideo again.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 5;
    /**
     * Result code for the video picker, handled in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_VIDEO = 6;

    /**
     * 开始选取视频
     */
    private void chooseVideo() {
        // first check the permissions
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            // Opens the gallery filtered to videos, allowing exactly one selection with preview
            // and no camera entry.
            PictureSelector.create(getContext())
                    .openGallery(PictureMimeType.ofVideo())
                    .previewVideo(true).maxSelectNum(1)
                    .isCamera(false)
                    .forResult(REQUEST_CHOOSE_VIDEO);
        } else {
            EasyPermissions.requestPermissions(getContext(), "选择视频需要读取文件的权限",
                    REQUEST_EXTERNAL_STORAGE, perms);
        }
    }

    /**
     * Wires the pager, the tabs, the peo/pro toggle and the top-bar buttons; every view used here
     * must already be looked up by initView.
     */
    private void setdata() {
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With four pages and a limit of 3 on each side, every page stays alive, so all of them
        // keep receiving RANKCHANGED broadcasts.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switches pages without animation; setupWithViewPager below also links tabs and
                // pages in both directions.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        peo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops a repeat broadcast when the already-selected button is tapped
                // again. Each branch swaps both backgrounds and text colours so exactly one button
                // looks selected.
                if (type != 1) {
                    type = 1;
                    peo.setBackgroundResource(R.drawable.rank_peo_selected);
                    pro.setBackgroundResource(R.drawable.rank_pro_normal);
                    pro.setTextColor(Color.WHITE);
                    peo.setTextColor(getResources().getColor(R.color.dd0213));
                    setDataChanged();
                }
            }
        });
        pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 2) {
                    type = 2;
                    pro.setBackgroundResource(R.drawable.rank_pro_selected);
                    peo.setBackgroundResource(R.drawable.rank_peo_normal);
                    peo.setTextColor(Color.WHITE);
                    pro.setTextColor(getResources().getColor(R.color.dd0213));
                    setDataChanged();
                }
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankFragment.this.finish();
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPop();
            }
        });

    }

    /**
     * 发送传递数据
     */
    public void setDataChanged() {
        // Builds a RANKCHANGED message whose Bundle carries "labelid" as a string and "rankType"
        // as an int; subscribers read these keys, so renaming them breaks the pages' refresh.
        EventMessage eventMessage = new EventMessage();
        eventMessage.MessageType = EventConstant.RANKCHANGED;
        eventMessage.aBoolean = true;
        Bundle bundle = new Bundle();
        bundle.putString("labelid", labelId + "");
        bundle.putInt("rankType", type);
        eventMessage.object = bundle;
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * Page positions map to RankListFragment arguments 0→0, 1→3, 2→1, 3→2, so the tab order
     * differs from the argument order.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no stored fragment for the
            // position; the map also returns the same instance if the call repeats.
            Fragment fragment = fragments.get(position);
            if (null == fragment) {
                if (position == 0) {
                    fragment = RankListFragment.newInstance(0);
                } else if (position == 1) {
                    fragment = RankListFragment.newInstance(3);
                } else if (position == 2) {
                    fragment = RankListFragment.newInstance(1);
                } else if (position == 3) {
                    fragment = RankListFragment.newInstance(2);
                }
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabtexts.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtexts[position];
        }
    }


    /**
     * Index of the highlighted label; it stays set between popup builds, so the earlier choice is
     * still marked the next time the popup opens.
     */
    int choosePosition = 0;

    //获取了数据，创建标签 popwindow界面
    @Override
    public void setLabelPop(List<TypeItem> labels) {
        LinearLayout pview = (LinearLayout) getLayoutInflater().inflate(R.layout.label_popupwindow, null);
        RecyclerView recyclerView = (RecyclerView) pview.findViewById(R.id.recyclerView);
        labels.get(choosePosition).isSelected = true;
        labeladapter = new MyAdapter(labels);
        recyclerView.setAdapter(labeladapter);
        // Two-column grid with 30dp spacing and no outer edge spacing.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Tools.dip2px(30), false));
        recyclerView.setLayoutManager(gridLayoutManager);
        labeladapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the label that is already selected does nothing and leaves the popup
                // open. Otherwise the old item is cleared, the new one marked, both rows redrawn,
                // labelId updated and broadcast, and the popup closed.
                if (choosePosition != position) {
                    TypeItem itmed = (TypeItem) adapter.getItem(choosePosition);
                    itmed.isSelected = false;
                    adapter.notifyItemChanged(choosePosition, itmed);
                    itmed = (TypeItem) adapter.getItem(position);
                    itmed.isSelected = true;
                    choosePosition = position;
                    adapter.notifyItemChanged(position, itmed);
                    labelId = itmed.label.id;
                    setDataChanged();
                    popupWindow.dismiss();
                }
            }
        });
        // Spans the full height and only as wide as its content, anchored to the left edge by
        // showLabelPop.
        popupWindow = new PopupWindow(pview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent background together with setFocusable lets touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.getContentView().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.left_in_out);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor((v, event) -> false);
        // Restores full window opacity, undoing the 0.5 dim that showLabelPop applied.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        //显示PopupWindow
        showLabelPop();
    }

    PopupWindow popupWindow;

    PopupWindow pop;
    LinearLayout pview;

    /**
     * Builds the overflow menu in code: a 100dp vertical gray container holding two buttons
     * separated by a line. pview is assigned first because createBtn and createLine add their
     * views to it.
     */
    private void setPop() {
        pview = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dip2px(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        pview.setOrientation(LinearLayout.VERTICAL);
        pview.setLayoutParams(params);
        pview.setBackgroundColor(getResources().getColor(R.color.color_929292));
        createBtn("排行规则", (View view) -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // The rules page address is BASEURL followed by "app.html", shown in the web view with
            // the same title as the button.
            intent.putExtra("url", HttpClientUtils.BASEURL + "app.html");
            intent.putExtra("title", "排行规则");
            startActivity(intent);
            pop.dismiss();
        });
        createLine();
        createBtn("历史排行", (View view) -> {
            Intent intent = new Intent(getContext(), RankHistoryActivity.class);
            startActivity(intent);
            pop.dismiss();
        });
        pop = new PopupWindow(pview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.getContentView().setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                pop.dismiss();
            }
        });
        pop.setFocusable(true);
        pop.setTouchInterceptor((view, event) -> false);
        // Drops below the top bar view, shifted 5dp to the left.
        pop.showAsDropDown(findViewById(R.id.top), -Tools.dip2px(5), 0, 5);

    }

    /**
     * Adds a centred 1dp-high separator to pview. The 100dp width given to the constructor is
     * replaced by 90dp before the params are applied.
     */
    public void createLine() {
        View view = new View(getContext());
        view.setBackgroundColor(getResources().getColor(R.color.color_929292));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(Tools.dip2px(getContext(), 100), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;

        linearParams.width = Tools.dip2px(getContext(), 90);
        linearParams.height = Tools.dip2px(getContext(), 1);
        view.setLayoutParams(linearParams);
        pview.addView(view);
    }

    /**
     * Appends a 40dp by 100dp centred white label with the given click action to pview, so pview
     * must already exist.
     */
    public void createBtn(String text, View.OnClickListener listener) {
        TextView f = new TextView(getContext());
        f.setHeight(Tools.dip2px(getContext(), 40));
        f.setWidth(Tools.dip2px(getContext(), 100));
        f.setText(text);
        f.setTextColor(Color.WHITE);
        f.setTextSize(14);
        f.setGravity(android.view.Gravity.CENTER);
        f.setOnClickListener(listener);
        pview.addView(f);
    }

    MyAdapter labeladapter;

    /**
     * 标签的pup
     */
    private void showLabelPop() {
        // Dims the whole activity window to half opacity before the label popup appears; the
        // popup's dismiss listener restores it.
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT, 0, 0);
    }

    /**
     * Changes the alpha of the activity's whole window, not of one view, so every visible view
     * dims or brightens together.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    public class MyAdapter extends BaseQuickAdapter<TypeItem, BaseViewHolder> {

        public MyAdapter(List<TypeItem> categoryLabels) {
            super(R.layout.label_popuwindow_label, categoryLabels);
        }

        @Override
        protected void convert(BaseViewHolder helper, TypeItem item) {
            TextView r = helper.getView(R.id.text);
            if (item.isSelected) {
                r.setTextColor(Color.WHITE);
                r.setBackground(getResources().getDrawable(R.drawable.label_popuwindow_label_selected));
            } else {
                r.setBackground(getResources().getDrawable(R.drawable.label_popuwindow_label_normal));
                r.setTextColor(getResources().getColor(R.color.color_929292));
            }
            helper.setText(R.id.text, item.label.labelName);
            // Registers the text view for child clicks, which is what makes onItemChildClick in
            // setLabelPop fire.
            helper.addOnClickListener(R.id.text);
        }
    }

    private void initView() {
        left = (LinearLayout) findViewById(R.id.left);
        peo = (TextView) findViewById(R.id.peo);
        pro = (TextView) findViewById(R.id.pro);
        menu = (ImageView) findViewById(R.id.menu);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> selectedPhotos = BGAPhotoPickerActivity.getSelectedPhotos(data);
            // A cancelled or empty choice starts no upload screen.
            if (null == selectedPhotos || selectedPhotos.isEmpty()) {
                return;
            }
            Intent intent = new Intent(getContext(), UpLoadImageActivity.class);
            intent.putExtra("data", selectedPhotos);
            startActivity(intent);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {
            // Wraps the single camera file path in a list so the upload screen gets the same extra
            // type as the multi-photo case.
            ArrayList<String> photos = new ArrayList<String>(Arrays.asList(bgaPhotoHelper.getCameraFilePath()));
            Intent intent = new Intent(this, UpLoadImageActivity.class);
            intent.putExtra("data", photos);
            startActivity(intent);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_VIDEO) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (null != selectList && selectList.size() > 0) {
                final LocalMedia m = selectList.get(0);
                final Video v = new Video();
                v.width = m.getWidth();
                v.height = m.getHeight();
                v.duration = m.getDuration();
                v.path = m.getPath();
                // The name is the text after the last slash, for example "/sdcard/DCIM/a.mp4"
                // gives "a.mp4".
                v.name = m.getPath().substring(m.getPath().lastIndexOf("/") + 1, m.getPath().length());
                // Durations are in milliseconds: 45000 triggers the clip prompt, while exactly
                // 30000 goes straight to editing.
                if (m.getDuration() > 30 * 1000) {
                    MessageDialog mgs = new MessageDialog.Buider().setMessage("你选择的视频大于30秒,需要自动截取前30秒吗?")
                            .setLeftBtnStr("取消").setRightBtnStr("确定").build(getContext());
                    mgs.setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int position) {
                            // Only the right button starts clipping; either choice dismisses the
                            // dialog, and cancelling leaves the video unedited with no editor
                            // opened.
                            if (position == MessageDialog.right) {
                                clip(v);
                            }
                            mgs.dismiss();
                        }
                    });
                    mgs.show();
                } else {
                    Intent intent = new Intent(getContext(), VideoEditActivity.class);
                    intent.putExtra("data", v);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Cuts the first 30000 ms of the video into the app's video directory under the original file
     * name. The cut runs on an io thread and the result is delivered on the main thread, with a
     * loading dialog shown until it ends.
     */
    private void clip(Video v) {
        LoadingDialog.show(this, "视频剪切中...");
        final String newPath = ContextUtil.getVideoPath();
        final String newName = v.name;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                VideoClip videoClip = new VideoClip();
                videoClip.setFilePath(v.path);
                videoClip.setWorkingPath(newPath);
                videoClip.setOutName(newName);
                videoClip.setStartTime(0);
                videoClip.setEndTime(30000);
                // Runs synchronously on the io thread; an exception here reaches onError instead
                // of onNext.
                videoClip.clip();
                emitter.onNext("succ");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can dispose the subscription and stop callbacks that
                        // start activities after the screen is gone.
                        clipDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        closeLoadingDialog();
                        Intent intent = new Intent(getContext(), VideoEditActivity.class);
                        // The edit screen gets the clipped file's path and the fixed 30000 ms
                        // duration, not the original values.
                        v.path = newPath + "/" + newName;
                        v.duration = 30000;
                        intent.putExtra("data", v);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        shortErrMsg("截取失败");
                        closeLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext on success; closing the dialog again here is harmless
                        // because onNext already closed it.
                        closeLoadingDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (clipDisposable != null) {
            clipDisposable.dispose();
        }
        super.onDestroy();
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Each request code retries the action that asked for permission, so a grant continues
        // straight into the picker.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {//视频
            chooseVideo();
        } else if (requestCode == PRC_PHOTO_PICKER) {
            choicePhotoWrapper();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }


}
