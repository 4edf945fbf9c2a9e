/*
 * Runs the app's main screen: a ViewPager of tab pages, switched by a RadioGroup, with a publish
 * button set between the tabs that opens an upload-choice dialog. onCreate builds the views,
 * registers on EventBus and then starts several loads: the user refresh, an ad preload, presenter
 * requests for the popup, intro banner and unread count, a prompt to retry a stored unfinished
 * upload, and an update check after a delay. Presenter results come back through setTopWindow,
 * setInroad and setUnread; the popups dim the screen through backgroundAlpha. Photo and video
 * picking first checks permissions, and onActivityResult sends the picks to the upload or edit
 * screens, trimming long videos to 30 s on a background thread. EventBus events drive publish
 * clicks, message login and the unread badge, and onDestroy must unregister.
 */
package com.calrefen.ci101;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.util.BGAPhotoHelper;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.CustomUpdate;
import com.calrefen.ci101.bean.Inroad;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.MiMsgManager;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.contract.MainContract;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.home.bean.group.GroupInfor;
import com.calrefen.ci101.home.bean.home.CircleMessage;
import com.calrefen.ci101.home.bean.home.ContentAds;
import com.calrefen.ci101.home.data.CircleMsgLocal;
import com.calrefen.ci101.home.view.InroadActivity;
import com.calrefen.ci101.presenter.MainPresenter;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.upload.data.UploadLocalTask;
import com.calrefen.ci101.upload.view.CameraActivity;
import com.calrefen.ci101.upload.view.UpLoadImageActivity;
import com.calrefen.ci101.upload.view.UpLoadVideoActivity;
import com.calrefen.ci101.upload.view.VideoEditActivity;
import com.calrefen.ci101.users.contract.UserContract;
import com.calrefen.ci101.users.data.MessageLocal;
import com.calrefen.ci101.users.data.MessageRemote;
import com.calrefen.ci101.util.ACache;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.util.VideoClip;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.UploadDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements UserContract.View , EasyPermissions.PermissionCallbacks, MainContract.View {
    /**
     * Request code checked in onActivityResult for a camera result; the image path is then read
     * from bgaPhotoHelper.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x3;
    /**
     * Permission request code for the photo picker; onPermissionsGranted calls choicePhotoWrapper
     * again when it is granted.
     */
    private static final int PRC_PHOTO_PICKER = 1;
    /**
     * Permission request code used by takeVideo; onPermissionsGranted has no branch for it, so a
     * grant does not reopen the camera by itself.
     */
    private static final int PRC_TAKE_VIDEO = 3;
    private MyPagerAdapter adapter;

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Parallel to tabIcons: index i of both arrays builds the tab whose id and pager page are i,
     * so the two arrays must have the same length.
     */
    private int[] tabTexts = {R.string.tab1, R.string.tab3, R.string.tab6, R.string.tab4};
    private int[] tabIcons = {R.drawable.tab_home, R.drawable.tab_show, R.drawable.tab_pic, R.drawable.tab_my};
    /**
     * Unread badge; setUnread only toggles its visibility, and initTabView sets its right margin
     * from the tab width.
     */
    private TextView unread;

    /**
     * Publish button inside the middle slot of the tab bar; the CLICKPULISH event also clicks it
     * through code, so both paths go through the same pending-upload check.
     */
    View publish;

    /**
     * Overlay used to dim the screen below Android M, where backgroundAlpha does not change the
     * window alpha.
     */
    private View bgcolor;
    /**
     * Held as fields so the close and focus listeners and onDestroy can dismiss the popup windows
     * built in setTopWindow and setInroad.
     */
    PopupWindow popupWindow;
    PopupWindow inroadWindow;
    private int CHOOSE_PHOTO = 1;
    /**
     * Activity request code given to the BGA photo picker and matched in onActivityResult.
     */
    private int RC_CHOOSE_PHOTO = 2;
    BGAPhotoHelper bgaPhotoHelper;
    /**
     * Permission request code shared by chooseVideo; a grant runs chooseVideo again.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 5;
    private static final int REQUEST_CHOOSE_VIDEO = 6;
    /**
     * Permission request code used by loginMsg; a grant runs loginMsg again.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_LOGIN = 7;
    /**
     * Glide manager bound to this activity, used for the ad preload and the popup images.
     */
    RequestManager glide;
    /**
     * Set on each publish click; UploadChoiceListener reads it to cancel the dialog after a
     * choice.
     */
    UploadDialog uploadDialog;
    /**
     * Package-private so UploadChoiceListener can call hasToken on it.
     */
    MainContract.Presenter presenter;

    private void checkUpdate() {

        // The update check waits 5000 ms after onCreate; the Handler is created on the main
        // thread, so the XUpdate build also starts on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                XUpdate.newBuild(getContext())
                        .updateUrl("ylb/fstore/newShare/appUpdate")
                        .updateParser(new IUpdateParser() {
                            public UpdateEntity parseJson(String json) throws Exception {
                                // Maps the server JSON onto CustomUpdate fields and copies them
                                // into XUpdate's UpdateEntity; when Gson yields null, as it does
                                // for empty input, null is returned instead of an entity.
                                CustomUpdate custom = new Gson().fromJson(json, CustomUpdate.class);
                                if (custom != null) {
                                    UpdateEntity result = new UpdateEntity();
                                    result.setVersionCode(custom.VersionCode);
                                    result.setHasUpdate(custom.hasUpdate(getContext()));
                                    result.setForce(custom.Force());
                                    // 支持自定义升级包的下载链接
                                    result.setDownloadUrl(custom.DownloadUrl);
                                    result.setIsAutoInstall(custom.AutoInstall());
                                    result.setIsSilent(custom.IsSilent());
                                    result.setVersionName(custom.VersionName);
                                    result.setUpdateContent(custom.ModifyContent);

                                    result.setSize(custom.ApkSize);
                                    return result;
                                }
                                return null;
                            }
                        }).update();
            }
        },5000);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the status is already in place while the base class runs
        // its own onCreate.
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        glide = Glide.with(this);
        presenter = new MainPresenter(this);
        // initView must run before initTabView, which uses viewPager, radioGroup and unread.
        initView();
        EventBus.getDefault().register(this);
        initTabView();
        // refreshUser posts LOGIN and USERINFOR events, so EventBus registration above must come
        // first for this activity to receive them.
        refreshUser();
        getAd();
        presenter.getADD();
        presenter.getInroad();
        presenter.getMessage();
        checkUpload();
        checkUpdate();
    }

    /**
     * Returns true and shows a prompt when a serialized upload task is stored in preferences,
     * false when the stored string is empty or null.
     */
    private boolean checkUpload(){
      SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
       final String upLoadTask = sharedPreferencesUtil.getUpLoadTask();

        if(!TextUtils.isEmpty(upLoadTask)){
            showChooseDialog("您有一个未发布成功的任务，是否重新发布？", "清除", "重试", new MessageDialog.onMessageDialogButtonClick() {
                @Override
                public void onClick(int id) {
                    // The stored task is cleared before either button is handled, so the prompt
                    // appears at most once for a given task, even if the retry then fails.
                    sharedPreferencesUtil.setUpLoadTask("");
                    // Any button other than the left one retries: the stored task is parsed and
                    // the matching upload screen is reopened.
                    if(id!=MessageDialog.left){
                        UploadLocalTask u = new Gson().fromJson(upLoadTask, UploadLocalTask.class);
                        //1图片2视频
                        if(u.type.equals("1")){
                            Intent intent = new Intent(MainActivity.this, UpLoadImageActivity.class);
                            // Image tasks keep all paths in one string joined by ';', for example
                            // "a.jpg;b.jpg" becomes the list ["a.jpg", "b.jpg"].
                            String[] p = u.path.split(";");
                            ArrayList<String> paths = new ArrayList<>();
                            Collections.addAll(paths, p);
                            intent.putExtra("data", paths);
                            // The stored caption is held in unicode-escaped form and is decoded
                            // before it is handed to the upload screen.
                            intent.putExtra("content", Tools.unicode2String(u.content));
                            startActivity(intent);
                        }else {
                            // Any type other than "1" is rebuilt as a video with its path,
                            // duration and cover.
                            Video video = new Video();
                            video.path = u.path;
                            video.duration = u.duration;
                            video.fileCover = u.fileCover;
                            Intent intent = new Intent(MainActivity.this, UpLoadVideoActivity.class);
                            intent.putExtra("data", video);
                            intent.putExtra("content", Tools.unicode2String(u.content));
                            startActivity(intent);
                        }

                    }

                }
            });
            return true;
        }else {
            return false;
        }

    }


    /**
     * Loads the signed-in user's groups, then for each group the first 60 messages from sequence
     * 0, and writes them to the local circle store; with no signed-in user it does nothing.
     */
    private void getGroupMsg(){
        if(ContextUtil.getSignedInUser()==null){
            return;
        }
        MessageRemote messageRemote = new MessageRemote();
        messageRemote.getGroup(ContextUtil.getToken(), new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if(result.suc){
                    Gson gson = new Gson();
                    List<GroupInfor> groupInfor = gson.fromJson(gson.toJson(result.result), new TypeToken<List<GroupInfor>>() {
                    }.getType());
                    if(groupInfor!=null){
                        // One map is reused for every group, so each iteration overwrites the same
                        // three keys with that group's topicId before the request.
                        Map<String, String> param = new HashMap<>(5);
                        for (int p = 0;p<groupInfor.size();p++){
                            GroupInfor m=groupInfor.get(p);
                            param.put("sequence", "0");
                            param.put("topicId", m.topicId+"");
                            param.put("count", "60");
                            messageRemote.getMimcInfo(param, new MyObserver() {
                                @Override
                                public boolean onPost(JsonResult result) {
                                    if(result.suc){
                                        Gson gson = new Gson();
                                        List<CircleMessage> userMessages = gson.fromJson(gson.toJson(result.result), new TypeToken<List<CircleMessage>>() {
                                        }.getType());
                                        if(userMessages!=null){
                                            for (int i=0;i<userMessages.size();i++){
                                                try {
                                                    // Each message is tagged with the current user's id,
                                                    // and each one is wrapped in its own try block so a
                                                    // bad message does not stop the rest of the list.
                                                    userMessages.get(i).belongid = ContextUtil.getSignedInUser().id;

                                                    CircleMessage circleMessage = userMessages.get(i);
                                                    // A message counts as the user's own when its sender
                                                    // equals the user's id as a string; own voice
                                                    // messages point their media path at the original
                                                    // file.
                                                    if(circleMessage.getFromAccount().equals(ContextUtil.getSignedInUser().id+"")){
                                                        if (circleMessage.getType() ==IMessage.MessageType.SEND_VOICE.ordinal()){
                                                            circleMessage.setMediaFilePath(circleMessage.getOriFilePath());
                                                        }
                                                    }else{
                                                        //他人发送的消息转为接收类型
                                                        circleMessage.setType(circleMessage.getType()+1);
                                                    }

                                                    //判断是否语音
                                                    if(circleMessage.getType()==IMessage.MessageType.RECEIVE_VOICE.ordinal()){
                                                        // Received voice messages are downloaded to the
                                                        // voice folder; the callback marks the message
                                                        // succeeded with the local path or failed, then
                                                        // rewrites that single message in the local store.
                                                        HttpClientUtils.getInstance().downloadFile2(circleMessage.getMediaFilePath(), ContextUtil.getVoicePath(), new MyObserver() {
                                                            @Override
                                                            public boolean onPost(JsonResult result) {
                                                                if (result.suc){
                                                                    circleMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                                                    circleMessage.setMediaFilePath(String.valueOf(result.result));
                                                                }else {
                                                                    circleMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                                                }
                                                                new CircleMsgLocal().update(circleMessage,true);
                                                                return false;
                                                            }
                                                        });
                                                        // Marked as in progress right after the download
                                                        // starts, so the list saved below stores
                                                        // RECEIVE_GOING until the download callback updates
                                                        // the message.
                                                        userMessages.get(i).setMessageStatus(IMessage.MessageStatus.RECEIVE_GOING);
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                        // The whole list, including the in-progress voice
                                        // messages, is saved in one call after the loop.
                                        new CircleMsgLocal().updateUserMessage(userMessages,true);
                                    }

                                    return false;
                                }
                            });
                        }
                    }
                }else {
                    // When the group request reports failure, the whole load is tried again 5
                    // seconds later, but only while the activity is still alive.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                getGroupMsg();
                            }
                        }
                    },5000);
                }
                return false;
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Every outcome, success, other codes or a network error, ends by posting LOGIN and USERINFOR
     * with false. Only code "10000" stores the user JSON. Only code "10005" sets the token to an
     * empty string.
     */
    public void refreshUser() {
        // The stored token is the only parameter; the reply is observed on the main thread, so the
        // EventBus posts below come from the main thread.
        Map<String, String> m = new HashMap<>();
        m.put("token", ContextUtil.getToken());
        Observable<JsonResult> observable = new AccountRemote().getUserInfo(m);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(JsonResult result) {
                if (result.code.equals("10000")) {
                    Gson gson = new Gson();
                    ContextUtil.setUser(gson.toJson(result.result));
                } else if (result.code.equals(JsonResult.noLogin)){
                    ContextUtil.setToken("");
                }
                EventBus.getDefault().post(new EventMessage(EventConstant.LOGIN,false));
                EventBus.getDefault().post(new EventMessage(EventConstant.USERINFOR,false));

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                EventBus.getDefault().post(new EventMessage(EventConstant.LOGIN,false));
                EventBus.getDefault().post(new EventMessage(EventConstant.USERINFOR,false));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Requests the startup ad and caches the raw reply for 30 days (60 * 60 * 24 * 30 = 2,592,000
     * seconds) under the key "ad".
     */
    private void getAd() {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbUser/start2", null, new MyObserverString() {
            @Override
            public boolean onPost(String ads) {
                try {
                    JSONObject result = new JSONObject(ads);
                    // Only code "10000" is used, and only while the activity is alive; parse
                    // errors are swallowed and, unlike network errors, are not retried.
                    if (result.getString("code").equals("10000") && !isFinishing() && !isDestroyed()) {
                        String type;
                        // A missing type counts as "1"; every type except "4" carries a ContentAds
                        // result whose image is preloaded into Glide's disk cache, while type "4"
                        // skips the preload but is still cached.
                        if (result.isNull("type")) {
                            type="1";
                        }else {
                            type=result.getString("type");
                        }
                        Gson gson = new Gson();
                        if(!type.equals("4")){
                            ContentAds ad = gson.fromJson(result.getJSONObject("result").toString(), ContentAds.class);
                            glide.load(ad.address).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).preload();
                        }
                        ACache.get(ContextUtil.getInstance()).put("ad", ads, 60 * 60 * 24 * 30);
                    }
                }catch (Exception e){
                }
                return false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On a network error the ad request is retried every 5 seconds until the activity
                // is finishing or destroyed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            getAd();
                        }
                    }
                },5000);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage s) {
        // Publish requests from other screens are replayed as a tap on the publish button.
        if(s.MessageType == EventConstant.CLICKPULISH){
            publish.performClick();
        }else  if(s.MessageType == EventConstant.LOGIN){
            // Only a LOGIN event with true and a loaded user refreshes unread counts and starts
            // message login. The false events posted from refreshUser do neither.
            if(s.aBoolean && ContextUtil.getSignedInUser()!=null) {
                presenter.getMessage();
                loginMsg();
            }
        }else if((s.MessageType==EventConstant.NEWUNREAD || s.MessageType==EventConstant.NEWUSERMSG) && s.aBoolean){
            setUnread(new SharedPreferencesUtil().getTolNum());
        }
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first, for example to leave full screen; only when
        // it declines does the activity handle it.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    private void initTabView() {
        // Four tabs plus the publish slot share the screen width in fifths; on a 1080 px screen
        // each slot is 216 px.
        int w = Tools.getWidth(this) / 5;
        int pd = Tools.dip2px(this, 5);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabTexts.length; i++) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.activity_main_tab, null);
            // Tag and id both equal the index, so the checked id passed to onCheckedChanged is
            // also the pager page; the publish view added later gets no id.
            rb.setTag(i);
            rb.setId(i);
            // Tabs 0 and 2 also post a click event on every tap, including a tap on the tab that
            // is already selected, which does not change the checked state.
            if(i==0){
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventMessage eventMessage = new EventMessage(EventConstant.CLICKHOME,true);
                        EventBus.getDefault().post(eventMessage);
                    }
                });
            }else if (i==2){
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventMessage eventMessage = new EventMessage(EventConstant.CLICKTHREE,true);
                        EventBus.getDefault().post(eventMessage);
                    }
                });
            }
            Drawable drawable = getResources().getDrawable(tabIcons[i]);
            // Icons are drawn at 22 x 19 dp above the label, whatever the drawable's own size.
            drawable.setBounds(0, 0, Tools.dip2px(22), Tools.dip2px(19));
            rb.setCompoundDrawables(null, drawable, null, null);
            rb.setText(tabTexts[i]);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(w, Tools.dip2px(39));
            lp.topMargin = pd;
            lp.bottomMargin = pd;
            rb.setLayoutParams(lp);
            radioGroup.addView(rb);
        }

        View v = inflater.inflate(R.layout.activity_main_tabm, null);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(w, Tools.dip2px(49));
        lp.bottomMargin = 0;
        lp.gravity = Gravity.BOTTOM;
        publish = v.findViewById(R.id.publish);
        v.setLayoutParams(lp);
        publish.setOnClickListener(v1 -> {
            // Publishing is refused while an upload task is flagged as running in ContextUtil.
            if (ContextUtil.UploadTask) {
                showToastDialog("您还要一个未完成的发布任务，请等待完成后再发布");
                return;
            }
            uploadDialog = new UploadDialog(this, new UploadChoiceListener(this));
            uploadDialog.showDialog();
        });
        // Inserted at child position 2, so the publish slot sits between the second and third
        // tabs, while the tab ids and pages stay 0 to 3.
        radioGroup.addView(v, 2);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Switches pages without the scroll animation, using the checked button's id as
                // the page index.
                viewPager.setCurrentItem(i, false);
                if (i == 0) {
                    //android6.0以下状态栏用深色底色和浅色字体
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        ImmersionBar.with(MainActivity.this).statusBarColor(R.color.color_353535).statusBarDarkFont(false).init();
                    } else {
                        // From Android M the status bar can use dark icons, so page 0 gets a light
                        // bar with dark font; older versions get a dark bar with light font
                        // instead.
                        ImmersionBar.with(MainActivity.this).statusBarColor(R.color.f0f0f0).statusBarDarkFont(true).init();
                    }
                } else {
                    ImmersionBar.with(MainActivity.this).transparentStatusBar().statusBarDarkFont(false).init();
                }


                // Any video playing on the previous page is stopped on each tab change.
                JZVideoPlayer.releaseAllVideos();
            }
        });
        // Clicking the first tab after the listener is attached checks it, selects page 0, sets
        // the status bar and posts CLICKHOME.
        radioGroup.getChildAt(0).performClick();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) unread.getLayoutParams();
        // Places the badge a quarter of a slot in from the right, for example 216 / 4 = 54 px; the
        // cast requires unread to sit directly in a FrameLayout.
        layoutParams.rightMargin = w / 4;
        unread.setLayoutParams(layoutParams);


    }

    /**
     * Package-private so UploadChoiceListener can call it; opens a gallery of videos only, limited
     * to one pick with no camera entry, and the pick comes back as REQUEST_CHOOSE_VIDEO.
     */
    final void chooseVideo() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo()).previewVideo(true).maxSelectNum(1)
                    .isCamera(false)
                    .forResult(REQUEST_CHOOSE_VIDEO);

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "选择视频需要读取文件的权限",
                    REQUEST_EXTERNAL_STORAGE, perms);
        }
    }

    /**
     * Logs in to the message service once storage permissions are held, otherwise asks for them; a
     * grant runs this method again through onPermissionsGranted.
     */
    private void loginMsg() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            MiMsgManager.getInstance().login();

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "接收消息需要读取文件权限",
                    REQUEST_EXTERNAL_STORAGE_LOGIN, perms);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false when the player takes the back key; otherwise the home screen is
            // opened and true is returned, so this activity stays in the back stack instead of
            // finishing.
            if (JZVideoPlayer.backPress()) {
                return false;
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the in-app camera only when storage, camera and microphone permissions are all held.
     */
    private void takeVideo() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "拍摄视频需要以下权限:\n\n1.访问设备上的文件\n\n2.访问摄像头\n\n3.录音",
                    PRC_TAKE_VIDEO, perms);
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one attached, so switching tabs does
        // not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        unread = (TextView) findViewById(R.id.unread);
        bgcolor = findViewById(R.id.bgcolor);
    }

    /**
     * Package-private so UploadChoiceListener can call it; opens the BGA picker for up to 9
     * photos, returning through RC_CHOOSE_PHOTO.
     */
    final void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            int maxChooseCount = 9;

            Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(maxChooseCount) // 图片选择张数的最大值
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build();
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                    PRC_PHOTO_PICKER, perms);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }


        /**
         * Pages come from FragmentFactory by position; FragmentPagerAdapter keeps created
         * fragments in the FragmentManager, so getItem runs only for a page that has not been
         * created yet.
         */
        public class MyPagerAdapter extends FragmentPagerAdapter {

            public MyPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {
                return FragmentFactory.createFragment(position);
            }

            @Override
            public int getCount() {
                return FragmentFactory.getCount();
            }
        }

        @Override
        public void setAds(ContentAds ads) {

        }

        @Override
        public void setTopWindow(String url2, String url) {
            // Posted through the ViewPager so the popup is built on the main thread after the view
            // is attached, since showAtLocation needs the decor view's window.
            viewPager.post(new Runnable() {
                @Override
                public void run() {

                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.main_dialog, null);
                    v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    ImageView imageView = v.findViewById(R.id.img);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vv) {
                            // A tap on the image opens the web page only when a link was given;
                            // with an empty link the tap does nothing.
                            if(!TextUtils.isEmpty(url)){
                                Intent intent = new Intent(MainActivity.this, AdWebViewActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }

                        }
                    });
                    // The image is 84 dp narrower than the screen and 1.26 times as tall as it is
                    // wide; at 1080 px and density 3 this gives 828 x 1043 px, and the window adds
                    // 45.5 dp to that height.
                    int width = Tools.getWidth() - Tools.dip2px(84);
                    int height = (int) (width * 1.26);
                    glide.load(url2)
                            .apply(new RequestOptions().error(R.drawable.my_icon_user).override(width, height).transform(new CornersTransform(8))).into(imageView);
                    popupWindow = new PopupWindow(v, width, height + Tools.dip2px(45.5f));
                    popupWindow.setBackgroundDrawable(new ColorDrawable(00000000));
                    // The popup is focusable, so it takes focus when shown, and losing focus
                    // dismisses it.
                    popupWindow.getContentView().setOnFocusChangeListener((view, b) -> {
                        if (!b) popupWindow.dismiss();
                    });
                    popupWindow.setAnimationStyle(R.style.top_in_out);
                    popupWindow.setFocusable(true);
                    popupWindow.setTouchInterceptor((view, motionEvent) -> false);
                    // Any dismissal, whether by the close button, a focus loss or onDestroy,
                    // restores full opacity.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);

                        }
                    });
                    backgroundAlpha(0.5f);
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                }
            });

        }

        @Override
        public void setInroad(String url,ArrayList<Inroad> inroad) {
            // A null list means there is no intro to show, so no popup is built.
            if(inroad!=null){
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {

                        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.main_dialog_inroad, null);
                        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inroadWindow.dismiss();
                            }
                        });

                        ImageView imageView = v.findViewById(R.id.img);
                        // The popup is dismissed before InroadActivity starts, so the dimming is
                        // removed and the full list is passed on as "data".
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vv) {
                                 Intent intent = new Intent(MainActivity.this, InroadActivity.class);
                                 intent.putExtra("data",inroad);
                                inroadWindow.dismiss();
                                 startActivity(intent);

                            }
                        });
                        // The image is loaded as a 93 dp square, while the window is 93 x 133 dp.
                        int width = Tools.dip2px(93);
                        int height = Tools.dip2px(133);
                        glide.load(url)
                                .apply(new RequestOptions().error(R.drawable.my_icon_user).override(width, width).transform(new CornersTransform(8))).into(imageView);
                        inroadWindow = new PopupWindow(v, width, height);
                        inroadWindow.setBackgroundDrawable(new ColorDrawable(00000000));
                        inroadWindow.getContentView().setOnFocusChangeListener((view, b) -> {
                            if (!b) inroadWindow.dismiss();
                        });
                        inroadWindow.setAnimationStyle(R.style.top_in_out);
                        // The popup is neither focusable nor touchable from outside, so touches
                        // outside it still reach the activity underneath.
                        inroadWindow.setFocusable(false);
                        inroadWindow.setOutsideTouchable(false);
                        inroadWindow.setTouchInterceptor((view, motionEvent) -> false);
                        inroadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                backgroundAlpha(1f);

                            }
                        });
                        backgroundAlpha(0.5f);
                        inroadWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                    }
                });
            }

        }

        /**
         * From Android M the whole window's alpha is set, for example 0.5 while a popup shows;
         * below M, a value of exactly 1 hides the bgcolor overlay and any other value shows it.
         */
        public void backgroundAlpha(float bgAlpha) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = bgAlpha; //0.0-1.0
                getWindow().setAttributes(lp);
            }else {
                if(bgAlpha==1){
                    bgcolor.setVisibility(View.GONE);
                }else {
                    bgcolor.setVisibility(View.VISIBLE);
                }
            }


        }

        @Override
        protected void onDestroy() {
            JZVideoPlayer.releaseAllVideos();
            // Popups still showing are dismissed before the activity goes away, since a popup left
            // attached to a destroyed activity's window raises a leaked-window error.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (inroadWindow != null) {
                inroadWindow.dismiss();
            }
            presenter.destroy();
            // Unregistered before super.onDestroy, matching the registration in onCreate.
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ArrayList<String> imgPaths;
            if (!(requestCode == CHOOSE_PHOTO && requestCode == RESULT_OK)) {
                if ((requestCode == RC_CHOOSE_PHOTO) && resultCode == RESULT_OK) {
                    //选择后返回
                    imgPaths = BGAPhotoPickerActivity.getSelectedPhotos(data);
                    // A picker result with no selected paths is ignored.
                    if(imgPaths==null || imgPaths.isEmpty()){
                        return;
                    }
                    Intent intent = new Intent(this, UpLoadImageActivity.class);
                    intent.putExtra("data", imgPaths);
                    startActivity(intent);

                } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {
                    //拍照返回
                    String[] imgs = {bgaPhotoHelper.getCameraFilePath()};
                    imgPaths = new ArrayList<String>(Arrays.asList(imgs));
                    Intent intent = new Intent(this, UpLoadImageActivity.class);
                    intent.putExtra("data", imgPaths);
                    startActivity(intent);
                } else if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_VIDEO) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        // Only the first picked video is used; its name is the text after the last
                        // '/', for example "/sdcard/DCIM/v.mp4" gives "v.mp4".
                        LocalMedia m = selectList.get(0);
                        Video video = new Video();
                        video.width = m.getWidth();
                        video.height = m.getHeight();
                        video.duration = m.getDuration();
                        video.path = m.getPath();
                        video.name = m.getPath().substring(m.getPath().lastIndexOf("/") + 1, m.getPath().length());
                        // Videos longer than 30,000 ms prompt for trimming: the right button trims
                        // and then opens the editor, while the left button only closes the dialog;
                        // shorter videos go straight to VideoEditActivity.
                        if (m.getDuration() > 30 * 1000) {
                            MessageDialog messageDialog = new MessageDialog.Buider().setMessage("你选择的视频大于30秒,需要自动截取前30秒吗?").setLeftBtnStr("取消").setRightBtnStr("确定").build(getContext());
                            messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                                @Override
                                public void onClick(int id) {
                                    if (id == MessageDialog.right) {
                                        clip(video);
                                    }
                                    messageDialog.dismiss();
                                }
                            });
                            messageDialog.show();
                        } else {
                            Intent intent = new Intent(this, VideoEditActivity.class);
                            intent.putExtra("data", video);
                            startActivity(intent);
                        }


                    }
                }
            }

        }

        /**
         * Shows a loading dialog, trims the video to its first 30,000 ms on an IO thread, and
         * writes the result under the app video folder with the same file name.
         */
        private void clip(final Video m) {
            LoadingDialog.show(this, "视频剪切中...");
            final String output = ContextUtil.getVideoPath();
            final String outName = m.name;
            Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    VideoClip videoClip = new VideoClip();
                    videoClip.setFilePath(m.path);
                    videoClip.setWorkingPath(output);
                    videoClip.setOutName(outName);
                    videoClip.setStartTime(0);
                    videoClip.setEndTime(30 * 1000);
                    // An exception thrown by clip reaches onError, so a failed trim shows the
                    // error message instead of opening the editor.
                    videoClip.clip();
                    e.onNext("succ");
                    e.onComplete();

                }
            });
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    closeLoadingDialog();
                    Intent intent = new Intent(MainActivity.this, VideoEditActivity.class);
                    // Points the Video at the trimmed file, for example folder "/v" and name
                    // "a.mp4" give "/v/a.mp4", and sets its duration to 30 s to match the trim.
                    m.path = output + "/" + outName;
                    m.duration = 30 * 1000;
                    intent.putExtra("data", m);
                    startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {
                    shortErrMsg("截取失败");
                    closeLoadingDialog();
                }

                @Override
                public void onComplete() {
                    // The loading dialog is closed in onNext and again here, so it also closes on
                    // a stream that completes without a value.
                    closeLoadingDialog();
                }
            });

        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            // Each request code that has a branch reruns the action that asked for permission, now
            // that the permission is held.
            if (requestCode == REQUEST_EXTERNAL_STORAGE) {
                chooseVideo();
            } else if (requestCode == PRC_PHOTO_PICKER) {
                choicePhotoWrapper();
            }else if(requestCode == REQUEST_EXTERNAL_STORAGE_LOGIN){
                loginMsg();
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Passes the system result to EasyPermissions, which calls back onPermissionsGranted
            // or onPermissionsDenied.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        }

        @Override
        public void setUnread(int tol) {


            // The badge shows when the local unread count plus the given total is above zero, for
            // example 0 + 3 shows it and 0 + 0 hides it; no number is written into it.
            if (new MessageLocal().getUnread() + tol > 0) {
                unread.setVisibility(View.VISIBLE);
            } else {
                unread.setVisibility(View.GONE);
            }
        }


}
