package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.home.bean.home.ContentAds;
import com.calrefen.ci101.home.view.ContactActivity;
import com.calrefen.ci101.home.view.HomeUserStarsFragment;
import com.calrefen.ci101.shop.ShopMainActivity;
import com.calrefen.ci101.users.contract.UserContract;
import com.calrefen.ci101.users.data.MessageLocal;
import com.calrefen.ci101.users.presenter.UserPresenter;
import com.calrefen.ci101.users.view.note.NoteActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.users.view.photo.MyPhotoActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.JZMediaIjkplayer;
import com.calrefen.ci101.util.OnMultiClickListener;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsersFragment extends BaseFragment implements UserContract.View, View.OnClickListener {

    private View view, login;

    private RequestManager glide;
    private TextView name, starNum, fansNum, sharenum, viewnumall, likenumall, unreadPoint, unreadPoint2;
    private LinearLayout shop,shareView, starView, fansView, nologin, star, logined, shared, privatePic, note, net1, net2, net3;
    private RelativeLayout bannerView;
    private ImageView banner,head;
    private UserContract.Presenter presenter;
    private VideoPlayer videoPlayer;
    private ImageView vip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_users, container, false);
        // The media interface is installed before the layout's player is used. onPause installs a
        // fresh instance again.
        VideoPlayer.setMediaInterface(new JZMediaIjkplayer());
        presenter = new UserPresenter(this);
        // Views must be bound before setStatus, getAds and initData, which all touch them.
        initView();
        setStatus(view);
        presenter.getAds();
        // Paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initData();
        return view;
    }

    /**
     * A null ad hides the whole banner container.
     */
    @Override
    public void setAds(ContentAds ads) {
        if (ads != null) {
            glide = Glide.with(this);
            // The banner keeps a fixed ratio to the screen width, e.g. a width of 1080 px gives a
            // height of 461 px.
            int ImageViewHeight = (int) (Tools.getWidth() * 0.427);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    ImageViewHeight);
            // Type "2" is a video ad and "1" an image ad; any other type leaves the banner
            // container as it was. type must be non-null.
            if (ads.type.equals("2")) {
                bannerView.setVisibility(View.VISIBLE);
                banner.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setLayoutParams(layoutParams);
                videoPlayer.setUp(ads.address, 1, "");
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .override(Tools.getWidth(), ImageViewHeight)
                        .error(R.drawable.banner);
                glide.load(ads.cover)
                        .apply(options)
                        .into(videoPlayer.thumbImageView);
            } else if (ads.type.equals("1")) {
                bannerView.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
                banner.setVisibility(View.VISIBLE);
                // Only the image banner gets the 8dp top margin; the video player uses the same
                // params without it.
                layoutParams.topMargin = Tools.dip2px(8);
                banner.setLayoutParams(layoutParams);
                glide.load(ads.address)
                        .apply(new RequestOptions().error(R.drawable.banner).override(Tools.getWidth(), ImageViewHeight))
                        .into(banner);
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        changeLoginState();

    }

    /**
     * Returns true when a user is held by ContextUtil, false otherwise. It also swaps the
     * logged-in and logged-out header views and replaces the head click listener set in initView.
     */
    private boolean changeLoginState() {
        if (ContextUtil.getSignedInUser() == null) {
            logined.setVisibility(View.GONE);
            nologin.setVisibility(View.VISIBLE);
            head.setImageResource(R.drawable.my_icon_user);
            name.setText("当前尚未登录");
            name.setVisibility(View.GONE);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            });
            return false;
        } else {

            nologin.setVisibility(View.GONE);
            logined.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            name.setText(ContextUtil.getSignedInUser().getName());
            setStarFans();
            if(Tools.isAuthen(ContextUtil.getSignedInUser().isAuthen)){
                vip.setVisibility(View.VISIBLE);
            }else{
                vip.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(ContextUtil.getSignedInUser().head)) {
                // The 74dp size matches the placeholder head loaded in initView.
                int HEAD_LAYOUT_WIDTH = Tools.dip2px(74);
                Glide.with(getActivity())
                        .load(ContextUtil.getSignedInUser().head)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(HEAD_LAYOUT_WIDTH)
                                .transform(new GlideCircleTransform())
                                .error(R.drawable.my_icon_user))
                        .into(head);
            }
            // Verified accounts open the official profile with their id as a string; others open
            // the ordinary profile editor.
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tools.isAuthen(ContextUtil.getSignedInUser().isAuthen)) {
                         Intent intent = new Intent(getContext(), OfficialInforActivity.class);
                         intent.putExtra("userid", ContextUtil.getSignedInUser().id+"");
                         startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), UserInforActivity.class);
                        startActivity(intent);
                    }
                }
            });
            fansView.setOnClickListener(new OnMultiClickListener(){
                @Override
                public void onMutiClick(View v) {
                    startActivity(new Intent(getActivity(), FansActivity.class));
                }
            });
            // Forwards to the star and shared entries, so these taps pass through the same login
            // check in onClick.
            starView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMutiClick(View v) {
                    star.performClick();
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shared.performClick();
                }
            });
            return true;
        }
    }

    /**
     * Each count field must hold a decimal integer string, or parseInt throws. Only values above
     * 10000 are abbreviated, so exactly 10000 still shows as "10000".
     */
    private void setStarFans() {
        UserBaseMsg user = ContextUtil.getSignedInUser();
        int viewnumall = Integer.parseInt(user.viewnumall);
        int likenumall = Integer.parseInt(user.likenumall);
        int sharenum = Integer.parseInt(user.sharenum);
        int gznum = Integer.parseInt(user.gznum);
        int likenum = Integer.parseInt(user.likenum);
        if (viewnumall > 10000) {

            this.viewnumall.setText(getNum(viewnumall));
        } else {
            this.viewnumall.setText(viewnumall + "");
        }
        if (likenumall > 10000) {
            this.likenumall.setText(getNum(likenumall));
        } else {
            this.likenumall.setText(likenumall + "");
        }
        if (sharenum > 10000) {
            this.sharenum.setText(getNum(sharenum));
        } else {
            this.sharenum.setText(sharenum + "");
        }
        if (gznum > 10000) {
            starNum.setText(getNum(gznum));
        } else {
            starNum.setText(gznum + "");
        }
        if (likenum > 10000) {
            fansNum.setText(getNum(likenum));
        } else {
            fansNum.setText(likenum + "");
        }
    }

    /**
     * Formats a count in units of 万 (ten thousand) with one decimal place.
     */
    private String getNum(int num) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Dividing by 10000 always gives a terminating decimal, so divide() without a scale cannot
        // throw here; the format then rounds half up to one place, e.g. 12345 gives "1.2万" and
        // 15550 gives "1.6万".
        return df.format(new BigDecimal(num).divide(new BigDecimal("10000"))) + "万";
    }

    /**
     * Delivered on the main thread because every branch updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage m) {
        if (m.MessageType == EventConstant.LOGIN) {
            changeLoginState();
        } else if (m.MessageType == EventConstant.USERINFOR) {
            changeLoginState();
        } else if (m.MessageType == EventConstant.STAR) {
            // Follow events adjust the local follow count and redraw it without a server round
            // trip. An unfollow never takes the count below zero.
            if (m.aBoolean) {
                ContextUtil.getSignedInUser().gznum = (Integer.parseInt(ContextUtil.getSignedInUser().gznum) + 1) + "";
            } else {
                if (Integer.parseInt(ContextUtil.getSignedInUser().gznum) >= 1)
                    ContextUtil.getSignedInUser().gznum = (Integer.parseInt(ContextUtil.getSignedInUser().gznum) - 1) + "";
            }
            setStarFans();
        } else if (m.MessageType == EventConstant.NEWUNREAD
                || m.MessageType == EventConstant.NEWUSERMSG) {
            // Unread badges are refreshed only when the event carries true.
            if (m.aBoolean)
                getUnread();
        }
    }

    private void getUnread() {
        SharedPreferencesUtil util = new SharedPreferencesUtil();
        setUnread(new MessageLocal().getUnread());
        setUnread2(util.getTolNum());
    }

    private void initView() {

        login = view.findViewById(R.id.login);
        vip = view.findViewById(R.id.vip);
        head = view.findViewById(R.id.head);
        RequestOptions options = new RequestOptions()
                .override(Tools.dip2px(74),Tools.dip2px(74))
                .transform(new GlideCircleTransform());
        Glide.with(this)
                .load(R.drawable.my_icon_user)
                .apply(options)
                .into(head);
        head.setOnClickListener(this);

        star = view.findViewById(R.id.star);
        star.setOnClickListener(this);
        view.findViewById(R.id.nologin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens login only when no user is held; otherwise the call has just refreshed the
                // header.
                if (!changeLoginState())
                    openLogin();
            }
        });
        view.findViewById(R.id.MyMessage).setOnClickListener(this);
        view.findViewById(R.id.medicalRecords).setOnClickListener(this);
        view.findViewById(R.id.systemSettings).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.message).setOnClickListener(this);
        view.findViewById(R.id.contactUs).setOnClickListener(this);
        name = view.findViewById(R.id.name);
        nologin = view.findViewById(R.id.nologin);
        starNum = view.findViewById(R.id.starNum);
        fansNum = view.findViewById(R.id.fansNum);
        logined = view.findViewById(R.id.logined);
        shared = view.findViewById(R.id.shared);
        shared.setOnClickListener(this);
        shop = view.findViewById(R.id.shop);
        shop.setOnClickListener(this);
        unreadPoint = view.findViewById(R.id.unreadPoint);
        privatePic = view.findViewById(R.id.privatePic);
        videoPlayer = view.findViewById(R.id.videoplayer);
        banner = view.findViewById(R.id.banner);
        privatePic.setOnClickListener(this);
        note = view.findViewById(R.id.note);
        note.setOnClickListener(this);
        unreadPoint2 = view.findViewById(R.id.unreadPoint2);
        bannerView = view.findViewById(R.id.bannerView);
        sharenum = view.findViewById(R.id.sharenum);
        viewnumall = view.findViewById(R.id.viewnumall);
        likenumall = view.findViewById(R.id.likenumall);
        shareView = view.findViewById(R.id.shareView);
        starView = view.findViewById(R.id.starView);
        fansView = view.findViewById(R.id.fansView);
        view.findViewById(R.id.reward).setOnClickListener(this);

        net1 = view.findViewById(R.id.net1);
        net2 = view.findViewById(R.id.net2);
        net3 = view.findViewById(R.id.net3);

        // These three entries overwrite the static base URL. Every later request made through
        // HttpClientUtils uses the new host until it is set again.
        net1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpClientUtils.BASEURL = "http://192.168.1.109:8080/";
                shortMsg("http://192.168.1.109:8080/");
            }
        });
        net2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpClientUtils.BASEURL = "http://192.168.1.104:8080/";
                shortMsg("http://192.168.1.104:8080/");
            }
        });
        net3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpClientUtils.BASEURL = "http://www.server.example/";
                shortMsg("http://www.server.example/");
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.shop:
                intent = new Intent(getContext(), ShopMainActivity.class);
                intent.putExtra("stype", "1");
                startActivity(intent);
                break;
            case R.id.reward:
                // checkLoginState returns true when it has blocked the action, so break skips the
                // launch.
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), UserWalletActivity.class));
                break;
            case R.id.note:
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), NoteActivity.class));
                break;
            case R.id.systemSettings:
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.shared:
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), MyShareActivity.class));
                break;
            case R.id.medicalRecords:
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), MedicalRecordActivity.class));
                break;
            case R.id.MyMessage:
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), UserMessageActivity.class));
                break;
            case R.id.message:
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), SystemMessageActivity.class));
                break;
            case R.id.feedback:
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.star:
                if (checkLoginState()) break;
                startActivity(new Intent(getContext(), HomeUserStarsFragment.class));
                break;
            // These two entries open without any login check.
            case R.id.privatePic:
                startActivity(new Intent(getContext(), MyPhotoActivity.class));
                break;
            case R.id.contactUs:
                startActivity(new Intent(getContext(), ContactActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the header reflects logins and profile edits
        // made in other screens.
        if (changeLoginState()) {
            if (presenter.hasToken()) {
                if (ContextUtil.getSignedInUser() != null) {
                    presenter.getUser();
                    getUnread();
                }
            }
        }
    }

    /**
     * Returns true when the caller should skip its action. Without a token it opens the login
     * screen first. With a token, it refreshes the header and blocks only when no user object is
     * loaded.
     */
    private boolean checkLoginState() {
        if (!presenter.hasToken()) {
            openLogin();
            return true;
        } else {
            return !changeLoginState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayer.setMediaInterface(new JZMediaIjkplayer());
    }

    @Override
    public void setUnread(int i) {
        if (i > 0) {
            unreadPoint.setVisibility(View.VISIBLE);
            // Counts above 99 show an ellipsis to fit the badge.
            if (i > 99)
                unreadPoint.setText("···");
            else
                unreadPoint.setText(i + "");
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            unreadPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This badge only shows or hides; the count itself is never displayed.
     */
    public void setUnread2(int i) {
        if (i > 0) {
            unreadPoint2.setVisibility(View.VISIBLE);
        } else {
            unreadPoint2.setVisibility(View.INVISIBLE);
        }
    }

}
