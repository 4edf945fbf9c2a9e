/*
 * Shows the profile of the account whose id arrives as the "userid" string extra. onCreate binds
 * the views, then initData requests the account's label list and builds one InforFragment and one
 * tab per label in a ViewPager. Only after that request succeeds does getInfor load the user
 * record, fill the header and wire the buttons, depending on whether the profile belongs to the
 * signed-in user. The loaded record is kept in userBaseMsg, which the click handlers read and the
 * ContentPresenter star callbacks update to keep the follower count and button state in step. If
 * either request fails, the screen shows an error and closes.
 */
package com.calrefen.ci101.users.view.official;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;
import com.calrefen.ci101.home.contract.ContentContract;
import com.calrefen.ci101.home.presenter.ContentPresenter;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.view.UserInforActivity;
import com.calrefen.ci101.users.view.UserMessageDetailActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfficialInforActivity extends BaseActivity implements ContentContract.View,View.OnClickListener{

    private ViewPager viewpager;
    private Fragment[] fragments;
    private String tabs[];
    private TabLayout tablayout;
    private String userid;
    private ImageView head;
    private TextView sendNum,friendNum,fansNum,name,des;
    private LinearLayout self,other;
    private Button star,sendMeassge,update;
    private ContentPresenter presenter;
    RequestManager glide;
    UserBaseMsg userBaseMsg;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_infor);
        userid=getIntent().getStringExtra("userid");
        presenter=new ContentPresenter(this);
        glide=Glide.with(this);
        initView();
        initData();
        setStatus();
        super.defalut();

    }

    @Override
    public void empty() {
        // Callback from the ContentContract view that shows a dialog reporting the content as
        // deleted.
        showToastDialog("内容已被删除！",true);

    }

    /**
     * Viewing one's own profile disables and greys out the star and message buttons here, before
     * any network result arrives.
     */
    private void initData(){
        if(ContextUtil.getSignedInUser()!=null){
            if(userid.equals(ContextUtil.getSignedInUser().id)){
                sendMeassge.setEnabled(false);
                star.setEnabled(false);
                star.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
                star.setTextColor(getResources().getColor(R.color.b2b2b2));
                sendMeassge.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
                sendMeassge.setTextColor(getResources().getColor(R.color.b2b2b2));
            }


        }
        // Labels are fetched first, and getInfor is called only from their success branch, so the
        // header stays empty until the tabs exist.
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/findAuthen3",
                "userid", userid, new MyObserver() {

                    @Override
                    public boolean onPost(JsonResult result) {
                        if (result.suc) {
                            Gson gson=new Gson();
                            List<Label> list= gson.fromJson(gson.toJson(result.result),new TypeToken<List<Label>>(){}.getType());
                            if(list!=null){
                                // The arrays are sized from the response: three labels give three
                                // fragments and three titles, each fragment built for this user
                                // and that label's id. An empty list still proceeds to getInfor
                                // with no pages.
                                fragments=new Fragment[list.size()];
                                tabs=new String[list.size()];
                                for(int i=0;i<list.size();i++){

                                    fragments[i]=InforFragment.newInstance(userid,list.get(i).getId());
                                    tabs[i]=list.get(i).labelName;
                                    tablayout.addTab(tablayout.newTab().setText(tabs[i]));
                                }
                                // setupWithViewPager rebuilds the tab strip from
                                // MyPagerAdapter.getPageTitle, so the titles shown come from
                                // tabs[].
                                viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                                tablayout.setupWithViewPager(viewpager);
                                getInfor();
                            }else{
                                shortErrMsg("获取分类失败,请稍后重试");
                                finish();
                            }
                        } else {
                            shortErrMsg("获取分类失败,请稍后重试");
                            finish();
                        }

                        return false;
                    }
                });
        // Tapping the description opens InforActivity with the full authenInfo text; before
        // getInfor has stored userBaseMsg the tap does nothing.
        des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userBaseMsg==null){
                    return;
                }
                Intent intent=new Intent(getContext(),InforActivity.class);
                intent.putExtra("content",userBaseMsg.authenInfo);
                intent.putExtra("name",userBaseMsg.getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the outer fragments and tabs arrays directly, so it may only be attached after
     * initData has filled both, which it does just before setAdapter.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {



        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            // The page count comes from tabs, which always has the same length as fragments
            // because both are allocated from the same list size.
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }

    /**
     * Sends the stored token with the user id. The loading dialog opened here is closed first
     * thing in the callback, on success or failure alike.
     */
    private void getInfor(){
        Map<String ,String> map=new HashMap<>(8);
        map.put("userId",userid);
        showLoadingDialog();
        map.put("token",new SharedPreferencesUtil().getToken());
        AccountRemote remote=new AccountRemote();
        remote.getUserById(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                if (result.suc) {
                    Gson gson=new Gson();
                    // This local shadows the field; the listeners below capture it, while the
                    // field assignment makes the same object visible to setStart and the star
                    // callbacks, so their edits reach the click handlers too.
                    UserBaseMsg userBaseMsg= gson.fromJson(gson.toJson(result.result),UserBaseMsg.class);
                    if(userBaseMsg!=null){
                        // The header avatar is decoded at 83.5dp square and circle-cropped, with
                        // my_icon_user on error.
                        int size=Tools.dip2px(83.5f);
                        OfficialInforActivity.this.userBaseMsg=userBaseMsg;
                        glide.load(userBaseMsg.head)
                                .apply(new RequestOptions().error(R.drawable.my_icon_user)
                                        .override(size, size).transform(new GlideCircleTransform(
                                        )))
                                .into(head);
                        head.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // headorimap holds the full-size image URLs, which openPhotoView
                                // splits on ';', while head serves as the single thumbnail; index
                                // 0 opens the first image.
                                openPhotoView(userBaseMsg.headorimap, new String[]{userBaseMsg.head}, v,0);
                            }
                        });
                        fansNum.setText(userBaseMsg.likenum);
                        friendNum.setText(userBaseMsg.gznum);
                        sendNum.setText(userBaseMsg.sharenum);
                        name.setText("名称: "+userBaseMsg.getName());
                        des.setText("简介: "+userBaseMsg.authenInfo);
                        setTitle(userBaseMsg.getName());
                        // Own profiles show the self panel with an edit button that passes the
                        // loaded record to UserInforActivity; other profiles show the star and
                        // message panel.
                        if(isSelf(userBaseMsg.id)){
                            other.setVisibility(View.GONE);
                            self.setVisibility(View.VISIBLE);
                            update.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getContext(), UserInforActivity.class);
                                    intent.putExtra("data",userBaseMsg);
                                    startActivity(intent);
                                }
                            });

                        }else{
                            self.setVisibility(View.GONE);
                            other.setVisibility(View.VISIBLE);
                            // Must run after the field assignment above, since setStart reads the
                            // field rather than the local.
                            setStart();
                            star.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // islike holds "0" or "1"; the presenter result, not this
                                    // click, flips it, in addStarSuccess or cancelStarSuccess.
                                    if(userBaseMsg.islike.equals("0")) {//未被收藏
                                        presenter.addStar(userBaseMsg.id + "", "0");
                                    }else{
                                        presenter.cancelStar(userBaseMsg.id + "", "0");
                                    }
                                }
                            });
                            sendMeassge.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getContext(), UserMessageDetailActivity.class);
                                    // The message screen receives a MessageList whose toid and id
                                    // are both set to the viewed user's id, plus that user's name
                                    // and avatar.
                                    MessageList list=new MessageList();
                                    list.setTname(userBaseMsg.getName());
                                    list.toid=userBaseMsg.id;
                                    list.id=userBaseMsg.id;
                                    list.setThead(userBaseMsg.head);
                                    intent.putExtra("data",list);
                                    startActivity(intent);
                                }
                            });
                        }
                    }else {
                        shortErrMsg("获取信息失败");
                        finish();
                    }
                } else {
                    shortErrMsg("获取信息失败");
                    finish();
                }
                return false;
            }

        });

    }
    /**
     * Redraws the follower count and star button from userBaseMsg: islike "1" gives the grey
     * selected style with "朋友", and any other value gives the red normal style with "+朋友".
     */
    private void setStart(){
        fansNum.setText(userBaseMsg.likenum);
        if(userBaseMsg.islike.equals("1")) {
            star.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
            star.setTextColor(getResources().getColor(R.color.b2b2b2));
            star.setText("朋友");
        }else{
            star.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
            star.setTextColor(getResources().getColor(R.color.dd0213));
            star.setText("+朋友");
        }
    }

    private void openPhotoView(String imgs, String[]miniimgs, View v
            , int selected) {
        // Nothing opens when there are no full-size URLs or no thumbnail array.
        if (TextUtils.isEmpty(imgs) || miniimgs == null)
            return;
        Intent intent = new Intent(getContext(), PhotoViewActivity.class);
        intent.putExtra("miniimgs", miniimgs);
        // "a.jpg;b.jpg" becomes two entries, and "selected" picks which one opens first.
        intent.putExtra("imgs", imgs.split(";"));
        intent.putExtra("selected", selected);
        // The clicked view animates into the viewer through the shared-element name "photoView",
        // which the target layout has to use as well.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this, v, "photoView");
        ActivityCompat.startActivity(getContext(), intent, optionsCompat.toBundle());
    }


    private void  initView(){
        tablayout=(TabLayout)findViewById(R.id.tabLayout);
        viewpager=(ViewPager)findViewById(R.id.viewPager);
        head=(ImageView)findViewById(R.id.head);
        sendNum=(TextView)findViewById(R.id.sendNum);
        friendNum=(TextView)findViewById(R.id.friendNum);
        fansNum=(TextView)findViewById(R.id.fansNum);
        star=(Button)findViewById(R.id.star);
        sendMeassge=(Button)findViewById(R.id.sendMeassge);
        name=(TextView)findViewById(R.id.name);
        des=(TextView)findViewById(R.id.des);
        other =(LinearLayout)findViewById(R.id.other);
        update =(Button)findViewById(R.id.update);
        // This listener is replaced in getInfor when the profile is the user's own.
        update.setOnClickListener(this);
        self=(LinearLayout)findViewById(R.id.self);

    }

    @Override
    public void getContentSuccess(ListItem item) {

    }

    @Override
    public void getFail() {
        // Any content failure reported by the presenter ends the screen after the error message.
        shortErrMsg("获取内容失败");
        finish();
    }

    @Override
    public void setContent(List<MutiContentItem> content) {

    }

    @Override
    public void setMoreContent(List<MutiContentItem> content) {

    }

    @Override
    public void addLikeSuccess() {

    }

    @Override
    public void cancelLikeSuccess() {

    }

    @Override
    public void addStarSuccess() {
        // likenum is stored as text, so it is parsed, incremented and written back: "12" becomes
        // "13". A non-numeric value makes parseInt throw NumberFormatException.
        userBaseMsg.likenum=(Integer.parseInt(userBaseMsg.likenum)+1)+"";
        userBaseMsg.islike="1";
        setStart();
    }

    @Override
    public void cancelStarSuccess() {
        // Mirrors addStarSuccess in reverse: "13" becomes "12", and islike returns to "0" so the
        // next tap stars again.
        userBaseMsg.likenum=(Integer.parseInt(userBaseMsg.likenum)-1)+"";
        userBaseMsg.islike="0";
        setStart();
    }

    @Override
    public void addComentSuccess() {

    }

    @Override
    public void delShare(int position, boolean success) {

    }

    @Override
    public void addViewSuc() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
