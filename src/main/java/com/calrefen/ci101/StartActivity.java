/*
 * Runs a launch screen that reads a cached ad response, shows it in one of several layouts, and
 * then hands over to MainActivity. onCreate sets the status bar style, gets the views and screen
 * sizes, and calls getAd. getAd parses the JSON stored under the "ad" key, picks a layout from its
 * "type" field and sets the countdown length from "time". It then calls toMain, which starts a
 * one-second timer. The timer, the skip button and any ad click each cancel that timer before
 * leaving, and isToMain carries a countdown that ended in the background over to onResume.
 */
package com.calrefen.ci101;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.home.bean.home.ContentAds;
import com.calrefen.ci101.shop.GoodsDetailActivity;
import com.calrefen.ci101.shop.ShopActivity;
import com.calrefen.ci101.util.ACache;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.android.agoo.huawei.HuaWeiRegister;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views, the timer and the countdown fields are shared between the parse step in getAd, the
 * timer task, the click listeners and the lifecycle callbacks, all of which touch views on the UI
 * thread.
 */
public class StartActivity extends AppCompatActivity {

    private View next;
    private ImageView top;
    /**
     * Target size for half-screen images: the screen height less 52.5 dp, while width is the full
     * screen width.
     */
    int height;
    int width;
    RequestManager glide;
    private View peo;
    private ImageView imageView;
    private FrameLayout up;
    private TextView content;
    private TextView num;
    private ImageView all;
    private LinearLayout half;
    private ContentAds ads;
    /**
     * The "type" extra from the launching intent, defaulting to 0. It decides whether the skip
     * button opens MainActivity or only closes this screen.
     */
    private int type;
    /**
     * Set when the countdown ends while another app is on top, so that onResume can finish the
     * handover later.
     */
    private boolean isToMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Registers for Huawei push and asks HMS for a token; the result code is ignored.
        HuaWeiRegister.register(ContextUtil.getInstance());
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {

            }
        });
        // A translucent status bar needs API 19 or higher. On older devices the status bar keeps
        // its default look.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ImmersionBar.with(this).transparentStatusBar()
                    .statusBarDarkFont(false)
                    .init();

        }
        // Both sizes are read before getAd runs, because every ad branch and setDefault pass them
        // to Glide as override sizes.
        height = Tools.getHeight() - Tools.dip2px(52.5f);
        width = Tools.getWidth();
        glide = Glide.with(this);
        type = getIntent().getIntExtra("type", 0);
        initView();
        // Both paths end up in getAd, since initData only calls it. The intent type changes only
        // what the skip button does.
        if (type == 0) {
            initData();
        } else {
            getAd();
        }
    }

    private void getAd() {
        // The ad is read only from the local cache under the "ad" key. A missing or empty entry
        // falls back to the built-in start image.
        String ad = ACache.get(ContextUtil.getInstance()).getAsString("ad");
        if (TextUtils.isEmpty(ad))
            setDefault();
        else {
            try {
                JSONObject json = new JSONObject(ad);
                // Expects an object such as {"code":"10000","type":"1","time":"8","result":...}.
                // Any other code, or an activity that is already closing, shows the default image
                // instead.
                if (!json.getString("code").equals("10000") || !isLife())
                    setDefault();
                else {
                    //            type 是广告样式
                    String type = "1";
                    // This local String shadows the int field type. When "type" is absent or null,
                    // the ad layout defaults to "1".
                    if (!json.isNull("type"))
                        type = json.getString("type");

                    String time = "8";
                    if (!json.isNull("time"))
                        time = json.getString("time");
                    // Replaces the default countdown of 8 before toMain schedules the timer. For
                    // example, "time":"5" gives four visible ticks, 4 down to 1, and the handover
                    // at about the fifth second.
                    stopTime = Long.parseLong(time);
                    Gson gson = new Gson();
                    // Types "1", "6" and "8" show the image in the upper half view, "5", "7" and
                    // "9" fill the screen with the all view, and "4" shows a card over a
                    // half-screen image. The click target depends on the type: "1" and "5" open a
                    // web page, "6" and "7" open goods details, "8" and "9" open a shop.
                    if (!TextUtils.isEmpty(type) && type.equals("1")) {
                        // For these single-ad types, "result" must be a JSON object. If it is an
                        // array or missing, getJSONObject throws JSONException and the catch below
                        // shows the default image.
                        final ContentAds contentAds = gson.fromJson(json.getJSONObject("result").toString(), ContentAds.class);
                        peo.setVisibility(View.GONE);
                        all.setVisibility(View.GONE);
                        half.setVisibility(View.VISIBLE);
                        top.setVisibility(View.VISIBLE);
                        if (isLife()) {
                            glide.load(contentAds.address)
                                    .apply(new RequestOptions().override(width, height).centerCrop())
                                    .into(top);
                            if (!TextUtils.isEmpty(contentAds.urls))
                                top.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The timer is cancelled before leaving, so that a later
                                        // tick cannot also start MainActivity after this screen
                                        // has finished.
                                        timer.cancel();
                                        Intent intent = new Intent(StartActivity.this, AdWebViewActivity.class);
                                        intent.putExtra("url", contentAds.urls);
                                        // Passes MainActivity's class as the "finish" extra to the
                                        // next screen.
                                        intent.putExtra("finish", MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        }

                    } else if (!TextUtils.isEmpty(type) && type.equals("4")) {
                        // The half container stays visible but the top image is hidden, so the
                        // person card view peo and imageView fill it.
                        half.setVisibility(View.VISIBLE);
                        top.setVisibility(View.GONE);
                        all.setVisibility(View.GONE);
                        peo.setVisibility(View.VISIBLE);
                        // Type "4" expects "result" to be an array, and only its first element is
                        // used. An empty array or a null value falls back to the default image.
                        List<ContentAds> contentAds = gson.fromJson(json.getString("result"), new TypeToken<List<ContentAds>>() {
                        }.getType());
                        if (contentAds != null && contentAds.size() >= 1) {
                            ads = contentAds.get(0);
                            setPeo();
                        } else {
                            setDefault();
                        }
                    } else if (!TextUtils.isEmpty(type) && type.equals("5")) {
                        final ContentAds contentAds = gson.fromJson(json.getJSONObject("result").toString(), ContentAds.class);
                        peo.setVisibility(View.GONE);
                        half.setVisibility(View.GONE);
                        // The full-screen image uses the whole screen size and falls back to
                        // start_top if loading fails. The half layout is hidden.
                        all.setVisibility(View.VISIBLE);
                        if (isLife()) {
                            glide.load(contentAds.address)
                                    .apply(new RequestOptions().override(Tools.getWidth(), Tools.getHeight()).error(R.drawable.start_top).centerCrop())
                                    .into(all);
                            if (!TextUtils.isEmpty(contentAds.urls))
                                all.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        timer.cancel();
                                        Intent intent = new Intent(StartActivity.this, AdWebViewActivity.class);
                                        intent.putExtra("url", contentAds.urls);
                                        intent.putExtra("finish", MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        }
                    } else if (!TextUtils.isEmpty(type) && type.equals("6")) {
                        final ContentAds contentAds = gson.fromJson(json.getJSONObject("result").toString(), ContentAds.class);
                        peo.setVisibility(View.GONE);
                        all.setVisibility(View.GONE);
                        half.setVisibility(View.VISIBLE);
                        top.setVisibility(View.VISIBLE);
                        if (isLife()) {
                            glide.load(contentAds.address)
                                    .apply(new RequestOptions().override(width, height).centerCrop())
                                    .into(top);
                            if (!TextUtils.isEmpty(contentAds.urls))
                                top.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(StartActivity.this, GoodsDetailActivity.class);
                                        // urls holds a numeric goods id here. It is parsed when
                                        // the user clicks, not when the ad is shown.
                                        intent.putExtra("id", Long.parseLong(contentAds.urls));
                                        intent.putExtra("finish", MainActivity.class);
                                        timer.cancel();
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        }
                    } else if (!TextUtils.isEmpty(type) && type.equals("7")) {
                        peo.setVisibility(View.GONE);
                        half.setVisibility(View.GONE);
                        all.setVisibility(View.VISIBLE);
                        final ContentAds contentAds = gson.fromJson(json.getJSONObject("result").toString(), ContentAds.class);
                        if (isLife()) {
                            glide.load(contentAds.address)
                                    .apply(new RequestOptions().override(Tools.getWidth(), Tools.getHeight()).centerCrop())
                                    .into(all);
                            if (!TextUtils.isEmpty(contentAds.urls))
                                all.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        timer.cancel();
                                        Intent intent = new Intent(StartActivity.this, GoodsDetailActivity.class);
                                        intent.putExtra("id", Long.parseLong(contentAds.urls));
                                        intent.putExtra("finish", MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        }
                    } else if (!TextUtils.isEmpty(type) && type.equals("8")) {
                        final ContentAds contentAds = gson.fromJson(json.getJSONObject("result").toString(), ContentAds.class);
                        peo.setVisibility(View.GONE);
                        all.setVisibility(View.GONE);
                        half.setVisibility(View.VISIBLE);
                        top.setVisibility(View.VISIBLE);
                        glide.load(contentAds.address)
                                .apply(new RequestOptions().override(width, height).centerCrop())
                                .into(top);
                        if (!TextUtils.isEmpty(contentAds.urls))
                            top.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timer.cancel();
                                    Intent intent = new Intent(StartActivity.this, ShopActivity.class);
                                    intent.putExtra("id", Long.parseLong(contentAds.urls));
                                    // Shop ads send the id parsed from urls and the title from
                                    // intro.
                                    intent.putExtra("name", contentAds.intro);
                                    intent.putExtra("finish", MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    } else if (!TextUtils.isEmpty(type) && type.equals("9")) {
                        peo.setVisibility(View.GONE);
                        all.setVisibility(View.VISIBLE);
                        half.setVisibility(View.GONE);
                        final ContentAds contentAds = gson.fromJson(json.getJSONObject("result").toString(), ContentAds.class);
                        glide.load(contentAds.address)
                                .apply(new RequestOptions().override(Tools.getWidth(), Tools.getHeight()).centerCrop())
                                .into(all);
                        if (!TextUtils.isEmpty(contentAds.urls))
                            all.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timer.cancel();
                                    Intent intent = new Intent(StartActivity.this, ShopActivity.class);
                                    intent.putExtra("id", Long.parseLong(contentAds.urls));
                                    intent.putExtra("name", contentAds.intro);
                                    intent.putExtra("finish", MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    } else {
                        // An unknown type value shows the default start image.
                        setDefault();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, or a required field that is missing, shows the default image.
                // The countdown still starts on the next step.
                setDefault();
            }
        }
        // Runs on every path, including the default ones, so the screen always moves on after the
        // countdown.
        toMain();
    }

    /**
     * True only while the activity exists and is neither finishing nor destroyed. It guards the
     * Glide loads and click setup.
     */
    public boolean isLife() {
        return !(getContext() == null || getContext().isFinishing() || getContext().isDestroyed()
        );
    }

    /**
     * A single Timer instance. Once cancelled it cannot be scheduled again, so toMain must run at
     * most once per activity.
     */
    Timer timer = new Timer();
    /**
     * Countdown in seconds. It is decremented once per tick, and the handover happens when it
     * reaches zero.
     */
    private long stopTime = 8;

    private void toMain() {
        // The first tick comes after one second and the next ones follow at one-second intervals.
        // The skip button becomes visible at the same moment.
        timer.schedule(task, 1000, 1000);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                // Only a launch with type 0 opens MainActivity from the skip button. Any other
                // type just closes this screen and returns to whatever is underneath.
                if (type == 0) {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * Runs on the Timer's background thread, so every counter and view change is posted to the UI
     * thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    // With stopTime 8, the ticks show 7, 6, … 1, and the eighth tick reaches 0 and
                    // hands over. This tick path opens MainActivity whatever the intent type was.
                    stopTime--;
                    if (stopTime <= 0) {
                        timer.cancel();
                        // MainActivity is started only if this app is in the foreground. Otherwise
                        // isToMain defers the handover to onResume.
                        if (ContextUtil.isCurAppTop(StartActivity.this)) {
                            Intent intent = new Intent(StartActivity.this, MainActivity.class);
                            startActivity(intent);
                            isToMain = false;
                            finish();
                        } else {
                            isToMain = true;
                        }
                    } else {
                        num.setText("" + stopTime);
                    }
                }
            });
        }
    };

    /**
     * Builds the person-card layout for ad type "4" from ads, which getAd must set first.
     */
    private void setPeo() {
        // Without both intro1 (the corner position) and intro (the text), the card is hidden, but
        // the background image below still loads.
        if (TextUtils.isEmpty(ads.intro1) || TextUtils.isEmpty(ads.intro)) {
            up.setVisibility(View.GONE);
        } else {
            // Uses a built-in card image when cover is empty. The drawable is set as the frame's
            // background through a custom target, not loaded into an ImageView.
            glide.load(TextUtils.isEmpty(ads.cover) ? R.drawable.visitingcard : ads.cover)
                    .apply(new RequestOptions().override(Tools.dip2px(135), Tools.dip2px(165.5f)).error(R.drawable.visitingcard))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            up.setBackground(resource);
                        }
                    });
            // The card is 135 × 180.5 dp, which is taller than the 165.5 dp requested for its
            // background image.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Tools.dip2px(135), Tools.dip2px(180.5f));
            // intro1 picks the corner: "1" top-right, "2" bottom-right, "3" top-left, "4"
            // bottom-left. Any other value adds no alignment rules, and the card sits in the
            // parent's default top-left position with no margins.
            if (ads.intro1.equals("1")) {
                params.rightMargin = Tools.dip2px(7.5f);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // The status bar height is added because the translucent status bar lets content
                // start under it.
                params.topMargin = Tools.dip2px(6) + Tools.getStatusBarHeight(this);
            } else if (ads.intro1.equals("2")) {
                params.rightMargin = Tools.dip2px(7.5f);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.bottomMargin = Tools.dip2px(43);
            }
            if (ads.intro1.equals("3")) {
                params.leftMargin = Tools.dip2px(7.5f);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params.topMargin = Tools.dip2px(6) + Tools.getStatusBarHeight(this);
            } else if (ads.intro1.equals("4")) {
                params.leftMargin = Tools.dip2px(7.5f);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.bottomMargin = Tools.dip2px(43);
            }
            up.setVisibility(View.VISIBLE);
            up.setLayoutParams(params);

            // intro is shown as HTML, so its markup is rendered rather than shown as text.
            content.setText(Html.fromHtml(ads.intro));
        }
        // The main ad image is loaded at the half-screen size and falls back to start_top on
        // error.
        glide.load(ads.address)
                .apply(new RequestOptions().override(width, height).centerCrop().error(R.drawable.start_top))
                .into(imageView);

    }

    /**
     * shortMsg and shortErrMsg show the same short toast; they differ only in name.
     */
    public void shortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void shortErrMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the built-in start_top image in the top view and hides the person card. The visibility
     * of the half and all views is left unchanged.
     */
    private void setDefault() {
        // Skips the image load once the activity is finishing or destroyed.
        if (!this.isFinishing() && !this.isDestroyed()) {
            peo.setVisibility(View.GONE);
            top.setVisibility(View.VISIBLE);
            glide.load(R.drawable.start_top)
                    .apply(new RequestOptions().override(width, height).centerCrop())
                    .into(top);
        }
    }

    private void initData() {
        getAd();
    }

    /**
     * Fetches the user profile with the saved token on the io scheduler and delivers the result on
     * the main thread. A success stores the result as JSON through ContextUtil.
     */
    public void refreshUser() {
        Map<String, String> req = new HashMap<>();
        req.put("token", getToken());
        new AccountRemote().getUserInfo(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonResult response) {
                        // A code other than "10000" clears the saved token so the session counts
                        // as logged out.
                        if (response.code.equals("10000")) {
                            ContextUtil.setUser(new Gson().toJson(response.result));
                        } else {
                            ContextUtil.setToken("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse errors are only printed, and the stored user and token
                        // stay unchanged.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads the token through a new SharedPreferencesUtil on every call.
     */
    private String getToken() {
        return new SharedPreferencesUtil().getToken();
    }

    /**
     * Must run after setContentView and before getAd, since getAd, setPeo and setDefault use these
     * views directly.
     */
    private void initView() {
        next = findViewById(R.id.next);
        top = (ImageView) findViewById(R.id.top);
        peo = findViewById(R.id.peo);
        imageView = (ImageView) findViewById(R.id.imageView);
        up = (FrameLayout) findViewById(R.id.up);
        content = (TextView) findViewById(R.id.content);
        num = (TextView) findViewById(R.id.num);
        all = (ImageView) findViewById(R.id.all);
        half = (LinearLayout) findViewById(R.id.half);
    }

    /**
     * Completes a handover deferred by the timer task when the user returns to the app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before starting MainActivity, so the handover happens only once.
        if (isToMain) {
            isToMain = false;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending tick from posting work after destruction and pauses the Glide requests
        // bound to this activity.
        timer.cancel();
        glide.pauseRequests();
    }

    /**
     * Returns this activity for the isLife checks.
     */
    public Activity getContext() {
        return this;
    }
}
