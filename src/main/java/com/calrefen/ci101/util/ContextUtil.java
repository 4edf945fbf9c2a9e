/*
 * Serves as the app's Application object: at startup it pins the font scale to default, starts
 * Bugly, creates the video folder and registers with the WeChat SDK, push and the update checker,
 * then listens to activity lifecycle events. Static fields hold the session token and user, read
 * lazily from SharedPreferencesUtil. The setters persist them, keep the push alias bound to the
 * user id and post EventBus login events. onTrimMemory and onActivityResumed together track trips
 * to the background to decide whether an ad may be shown, and static helpers return folders under
 * external storage.
 */
package com.calrefen.ci101.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.users.view.SystemMessageActivity;
import com.calrefen.ci101.users.view.UserMessageActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnInstallListener;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.logs.ILogger;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateDownloader;
import com.xuexiang.xupdate.utils.ApkInstallUtils;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.greenrobot.eventbus.EventBus;

/**
 * Extends MultiDexApplication so secondary dex files are installed during attachBaseContext, and
 * implements the lifecycle callbacks itself, registering them at the end of onCreate.
 */
public class ContextUtil extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static Map<String,Boolean> msgMap = new HashMap<>();
    /**
     * Assigned in onCreate and null before it, so static helpers that call getInstance, such as
     * setAlias, getTencent and regToWx, only work after startup.
     */
    public static ContextUtil instance; //获取类实例
    /**
     * Lazily loaded copy of the stored user; null means either not loaded yet or no user, and
     * getSignedInUser then rereads preferences.
     */
    private static UserBaseMsg cachedUser; //功能所需数据
    /**
     * Cached login token; an empty value counts as not loaded, so getToken goes back to
     * preferences each time it is empty.
     */
    private static String token;
    /**
     * Result of canShowAd, recomputed on each resume that follows a trip to the background.
     */
    private static boolean showAD;
    /**
     * Created on the first getTencent call and reused after that.
     */
    private static Tencent tencent;
    /**
     * Set by regToWx during onCreate, so it is null until then.
     */
    public static IWXAPI wxapi;

    static {
        //全局默认的刷新头
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // The static block runs when the class loads, before onCreate, so every
            // SmartRefreshLayout that sets no header or footer of its own gets these classic ones.
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // The header background takes the primary color, and its text and icons are white.
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
                return new ClassicsHeader(context);
            }
        });
        //全局默认的加载更多尾部
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Returns the object stored by onCreate; callers that run before onCreate get null.
     */
    public static ContextUtil getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Resources res = super.getResources();
        // Replacing the resource configuration with defaults sets the font scale to 1.0, so a
        // larger system font size does not enlarge text; getResources repeats this on later
        // lookups.
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        // instance must be set before the calls below, because regToWx, the setAlias reached from
        // regPush, and regUpdate's init all call getInstance.
        instance = this;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The Bugly upgrade check waits 18000 ms, which is 18 seconds, after start.
        Beta.initDelay = 18000L;
        initSmallVideo();
        regToWx();
        regPush();
        regUpdate();
        // From here on, onActivityResumed runs for every activity, which the ad timing below
        // relies on.
        ContextUtil.getInstance().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Configures the XUpdate singleton. Version checks use GET over any network and carry the
     * current versionCode and the package name as appKey. Requests go through
     * OKHttpUpdateHttpService, downloads go through the default downloader, and downloaded APKs
     * are installed with ApkInstallUtils.
     */
    private void regUpdate() {
        XUpdate.get().debug(true).isWifiOnly(false)
                .isGet(true)          //使用get请求检查版本
                .param("versionCode", UpdateUtils.getVersionCode(this))   //设置默认公共请求参数
                .param("appKey", getPackageName())
                .setOnUpdateFailureListener(new OnUpdateFailureListener() { //设置版本更新出错的监听
                    @Override
                    public void onFailure(UpdateError error) {
                        error.getCode();
                    }
                }).setILogger(new ILogger() {
            @Override
            public void log(int priority, String tag, String msg, Throwable tr) {
                // Every library message is written at error level under the tag update, whatever
                // its priority.
                Log.e("update", "log: "+msg );
            }
        }).setIUpdateDownLoader(new DefaultUpdateDownloader())
                .setIUpdateHttpService(new OKHttpUpdateHttpService())      //实现网络请求功能
                .setOnInstallListener(new OnInstallListener() {
                    @Override
                    public boolean onInstallApk(Context context, File file, DownloadEntity downloadEntity) {
                        try {
                            // Returns the installer's result; an IOException is printed and
                            // reported as a failed install.
                            return ApkInstallUtils.install(context, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    public void onInstallApkSuccess() {

                    }
                })
                .init(ContextUtil.getInstance());

    }

    /**
     * Initializes Umeng with its key and message secret and registers the device for push. It then
     * adds the vendor channels through MiPushRegistar and OppoRegister and installs handlers for
     * custom messages and notification clicks.
     */
    private void regPush() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE
                , "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("获取token成功:",s);
                // Once registration succeeds, the device is bound to the signed-in user's id.
                setAlias();
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("获取token失败:",s+"且s1="+s1);
                // The Handler binds to the main thread's Looper, so this callback may run on any
                // thread. The retry waits 5000 ms, reruns the whole regPush and has no limit.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regPush();
                    }
                }, 5000);
            }

        });
        // The vendor channels let pushes arrive through the device maker's own push service on
        // matching phones.
        MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        OppoRegister.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 通知的回调方法（通知送达时会回调）
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                //调用super，会展示通知，不调用super，则不展示通知。
                super.dealWithNotificationMessage(context, uMessage);
            }

            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                // The custom payload is JSON turned into a string map. When jsonToMap gives null,
                // all branches are skipped, but super still runs.
                String map1 = msg.custom;
                Map<String, String> map= new JsonUtils().jsonToMap(map1);
                if(map!=null){
                    // For example, type 1 with a non-empty list caches that list under the ad key
                    // in ACache. Type 2 sets the notification flag to 1. Type 3 stores list as the
                    // user JSON and posts LOGIN with true.
                    if("1".equals(map.get("type"))){
                        if(!TextUtils.isEmpty(map.get("list"))){
                            ACache.get(ContextUtil.getInstance()).put("ad",map.get("list"));
                        }
                    }else if("2".equals(map.get("type"))){
                        new SharedPreferencesUtil().setNoti(1);
                    }else if("3".equals(map.get("type"))){   //3为禁用后被解禁后自动登录下
                        // If list is missing or empty, setUser takes its logout branch instead of
                        // storing a user.
                        ContextUtil.setUser(map.get("list"));
                        EventMessage loginMessage = new EventMessage(EventConstant.LOGIN,true);
                        EventBus.getDefault().post(loginMessage);
                    }
                }

                // Called after the branches above, so the parent handling also runs for every
                // custom message.
                super.dealWithCustomMessage(context, msg);
            }
        };
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
            }


            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Click routing reads the extra map. Type 1 opens SystemMessageActivity on the
                // position given by stype, 2 opens UserMessageActivity, and 3 opens
                // ContentDetailActivity with the given id; any other type does nothing.
                Map<String,String> map = msg.extra;
                if(map!=null){
                    String type = map.get("type");
                    if(!TextUtils.isEmpty(type)){
                        if(type.equals("1")){
                            Intent intent1=new Intent(getApplicationContext(),SystemMessageActivity.class);
                            // stype must be numeric; if it is missing or not a number, parseInt
                            // throws NumberFormatException.
                            intent1.putExtra("type",Integer.parseInt(map.get("stype")));    //传递默认打开位置
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an activity; SINGLE_TOP reuses the
                            // screen if it is already on top.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent1);
                        }else if(type.equals("2")){  //打开聊天页面
                            Intent intent=new Intent();
                            intent.setClass(getApplicationContext(),UserMessageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }else if(type.equals("3")){   //跳到内容详情
                            Intent intent=new Intent(getApplicationContext(), ContentDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // id must be numeric; otherwise parseLong throws
                            // NumberFormatException.
                            intent.putExtra("id",Long.parseLong(map.get("id")));
                            intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                            startActivity(intent);
                        }
                    }
                }

            }
        });
        // From here on, custom and notification messages go to messageHandler.
        mPushAgent.setMessageHandler(messageHandler);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so multidex and Tinker are in place before any
        // initialization code uses the classes they supply.
        MultiDex.install(base);
        Beta.installTinker(); //安装tinker
    }

    /**
     * Returns true only when a running process has this pid and is named exactly the package name;
     * a process named like package:push does not match and gives false.
     */
    private boolean shouldInit() {//判断当前是否为主进程
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A font scale other than 1.0 is reset through getResources before the superclass sees the
        // new configuration.
        if(newConfig.fontScale!=1.0f)
            getResources();
        super.onConfigurationChanged(newConfig);

    }
    /**
     * Every resource lookup through the application rechecks the scale. For example, a system font
     * scale of 1.3 is replaced by the defaults, giving 1.0, before the Resources object is
     * returned.
     */
    public Resources getResources() {
        Resources res = super.getResources();
        if(res.getConfiguration().fontScale != 1.0f) {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * On a cache miss the stored JSON is parsed with Gson. If nothing is stored, Gson yields null,
     * the cache stays null, and the next call reads preferences again.
     */
    public static UserBaseMsg getSignedInUser() {
        if (cachedUser != null)
            return cachedUser;
        String userStr = new SharedPreferencesUtil().getUser();
        cachedUser = new Gson().fromJson(userStr, UserBaseMsg.class);
        return cachedUser;
    }

    public static String getToken() {
        if (!TextUtils.isEmpty(token))
            return token;
        token = new SharedPreferencesUtil().getToken();
        return token;
    }

    /**
     * Binds a push alias of type id to the user's id only when both a token and a user exist.
     * Otherwise nothing is sent, and no earlier alias is removed here.
     */
    public static void setAlias() {
        String token = getToken();
        final UserBaseMsg user = getSignedInUser();
        PushAgent mPushAgent = PushAgent.getInstance(getInstance());
        if(!TextUtils.isEmpty(token)&&user!=null){
            mPushAgent.setAlias(user.id+"","id", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Log.e("push-id:"+b,s);
                    Log.e("push-id:"+b,user.id+"");
                }
            });
        }


    }

    /**
     * An empty token also clears the stored user, unbinds the cached user's alias and drops the
     * cache. When the token changes, USERINFOR with true and LOGIN with false are posted: old "a"
     * to new "" posts them, and old "" to new "b" posts them, but "b" to "b" does not.
     */
    public static void setToken(String token) {
        ContextUtil.token = token;
        SharedPreferencesUtil sp = new SharedPreferencesUtil();
       // The old token is read before the new one is written, so the change check below compares
       // against the previous value.
       String oldToken = sp.getToken();
        new SharedPreferencesUtil().setToken(token);
        if(TextUtils.isEmpty(token)){
            sp.setToken("");
            sp.setUser(null);
            if(cachedUser!=null){
                delAlias(cachedUser.id+"");
            }
            cachedUser=null;
        }
        if((!TextUtils.isEmpty(oldToken)|| !TextUtils.isEmpty(token))&&!oldToken.equals(token)){
            EventBus.getDefault().post(new EventMessage(EventConstant.USERINFOR, true));
            EventBus.getDefault().post(new EventMessage(EventConstant.LOGIN, false));
        }

    }

    /**
     * Removes the alias of type id for the given user id; the callback only logs the result.
     */
    private static void delAlias(String id){
        PushAgent mPushAgent = PushAgent.getInstance(getInstance());
        mPushAgent.deleteAlias(id,"id", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Log.e("push-id:"+b,s);
            }
        });
    }


    /**
     * A non-null user is only written to preferences and the static cache is not replaced, so
     * getSignedInUser keeps returning an already cached user until the cache is cleared.
     */
    public static void setUser(UserBaseMsg user) {
        SharedPreferencesUtil sp = new SharedPreferencesUtil();
        if (user != null) {
            String userJson = new Gson().toJson(user);
            sp.setUser(userJson);
        } else {
            ContextUtil.cachedUser = null;
            sp.setUser(null);
        }
        setAlias();

    }
    /**
     * Non-empty JSON is stored and reported to analytics as a sign-in under the name from
     * getSignedInUser. Empty or null JSON logs out through setToken(""), which also posts the logout
     * events, and then signs off analytics.
     */
    public static void setUser(String userJson) {
        SharedPreferencesUtil sp = new SharedPreferencesUtil();
        if (!TextUtils.isEmpty(userJson)) {
            sp.setUser(userJson);
            // The cache is cleared before getSignedInUser, so the name reported to analytics comes
            // from the JSON just stored.
            ContextUtil.cachedUser = null;
            MobclickAgent.onProfileSignIn(getSignedInUser().name);
        } else {
            ContextUtil.setToken("");
            ContextUtil.cachedUser = null;
            sp.setUser(null);
            MobclickAgent.onProfileSignOff();
        }
        setAlias();

    }

    /**
     * Created lazily with the application instance, so the first call must come after onCreate.
     */
    public static Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID" ,getInstance());
        }
        return tencent;
    }


    /**
     * 注册app到微信
     */
    public static void regToWx(){
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        wxapi = WXAPIFactory.createWXAPI(getInstance(), "YOUR_WX_APP_ID", true);
        // The same app id goes to the factory and to registerApp; the factory's true argument asks
        // the SDK to check the app signature.
        wxapi.registerApp("YOUR_WX_APP_ID");
    }
    //获取相机路径
    public static String getPhotoPath(){
        String path = "";
        // The folder tuixiule/photo sits under the external storage root, and mkdirs also creates
        // missing parents. Its result is not checked, so the path is returned whether or not the
        // folder could be made.
        File file = new File(Environment.getExternalStorageDirectory(),"tuixiule/photo");
        if(!file.exists()){
            file.mkdirs();//不存在则创建
        }
        path = file.getPath();
        return path;
    }
    //获取缓存路径，创建失败时返回null
    public static String getCachePath(){
        String path = null;
        File file = new File(Environment.getExternalStorageDirectory(),"tuixiule/cache");
        if(!file.exists()){
            if (file.mkdirs()) {
                path = file.getPath();
            }
        }else{
            path = file.getPath();
        }
        return path;
    }

    //获取视频路径
    public static String getVideoPath(){
        String path = "";
        // This is the same folder that initSmallVideo creates at startup; like getPhotoPath, it
        // returns the path even if creation failed.
        File file = new File(Environment.getExternalStorageDirectory(),"tuixiule/video");
        if(!file.exists()){
            file.mkdirs();//不存在则创建
        }
        path = file.getPath();
        return path;
    }
    //获取录音路径
    public static String getVoicePath(){
        String path = "";
        // Follows the same steps as getPhotoPath, using the voice subfolder.
        File file = new File(Environment.getExternalStorageDirectory(),"tuixiule/voice");
        if(!file.exists()){
            file.mkdirs();//不存在则创建
        }
        path = file.getPath();
        return path;
    }
    /**
     * Called from onCreate, so the folder returned by getVideoPath exists from startup.
     */
    public static void initSmallVideo() {
        // 创建拍摄视频缓存目录
        File dirFile = new File(Environment.getExternalStorageDirectory(), "tuixiule/video");
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
    }


    /**
     * The lifecycle callbacks other than onActivityResumed have empty bodies; they exist because
     * the interface requires them.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }
    /**
     * Set by onTrimMemory when the UI has been hidden, and cleared by the next onActivityResumed.
     */
    private boolean background;
    /**
     * Cleared together with background on resume; the two flags decide whether a resume counts as
     * a return to the front.
     */
    private boolean flag;
    /**
     * Holds one of the STATE_ values below; it is written by onTrimMemory and onActivityResumed
     * and read by canShowAd.
     */
    private static int sAppState;
    // 应用状态正常
    public static final int STATE_NORMAL = 0;
    /**
     * Time in milliseconds when onTrimMemory last marked the app as backgrounded.
     */
    private static long frontToBackTime = 0;
    // 应用状态从后台退到前台
    public static final int STATE_BACK_TO_FRONT = 1;
    /**
     * Time in milliseconds of the last resume that followed a trip to the background.
     */
    private static long backToFrontTime = 0;
    // 应用状态从前台退到后台
    public static final int STATE_FRONT_TO_BACK = 2;
    public static boolean UploadTask;
    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * A plain resume between activities leaves the state NORMAL. Only the first resume after a
     * background flag records the time and recomputes showAD. Clearing the flags makes later
     * resumes count as normal again.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        //当应用退到后台10分钟后重新进入前台的时候需要重新展示
        if(!background&&!flag){
            sAppState = STATE_NORMAL;
        }else{
            background = false;
            flag = false;
            sAppState = STATE_BACK_TO_FRONT;
            backToFrontTime = System.currentTimeMillis();
            showAD = canShowAd();
        }
    }
    /**
     * For example, going to the background at 0 ms and returning at 700000 ms gives 700000 >
     * 600000, so the result is true; returning at 300000 ms gives false. Any state other than
     * BACK_TO_FRONT gives false.
     */
    public static boolean canShowAd() {
        if (sAppState == ContextUtil.STATE_BACK_TO_FRONT) {
            if (backToFrontTime - frontToBackTime > 10*60*1000) {
                return true;
            }
        }
        return false;
    }
    /**
     * UI_HIDDEN and BACKGROUND always mark the app as backgrounded, and COMPLETE checks the task
     * list. Other levels keep the previous flag, and the state below is then derived from it.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            case TRIM_MEMORY_COMPLETE: //80退到后台
                background = !isCurAppTop(ContextUtil.this);
                break;
            case TRIM_MEMORY_UI_HIDDEN: //20
            case TRIM_MEMORY_BACKGROUND: //40
                background = true;
                break;
            default:

                break;
        }
        if (background) {
            // Every trim call that leaves background true resets this time, so the ten-minute span
            // counts from the last such call, not the first.
            frontToBackTime = System.currentTimeMillis();
            sAppState = STATE_FRONT_TO_BACK;
        } else {
            sAppState = STATE_NORMAL;
        }
    }
    /**
     * Returns true only when both the top and base activity of the most recent task belong to this
     * package; a null context or an empty task list gives false.
     */
    public static boolean isCurAppTop(Context context) {
        if (context == null) {
            return false;
        }
        String nameS = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            String topName = info.topActivity.getPackageName();
            String baseName = info.baseActivity.getPackageName();
            if (topName.equals(nameS) && baseName.equals(nameS)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


}
