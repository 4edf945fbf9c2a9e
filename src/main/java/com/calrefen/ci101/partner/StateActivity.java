/*
 * Shows the review outcome of the user's partner contract application. onCreate inflates the
 * layout, binds the views, then asks the server for the contract using the stored token. The reply
 * is turned into a Contract, which fills the text rows and adds one image tile per picture URL.
 * The state field then picks the header icon and message. Tapping a tile opens PhotoViewActivity
 * with a shared-element transition. The view fields and the Glide manager must be set before
 * getData, because its callback writes to them.
 */
package com.calrefen.ci101.partner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.Tools;

/**
 * 审核结果
 */

public class StateActivity extends BaseActivity {


    private ImageView hintIcon;
    private TextView hint;
    private TextView reson;
    private LinearLayout resonView;

    private TextView name;
    private TextView num;
    private TextView phone;
    private TextView addr;
    private TextView caddr;
    private FlexboxLayout flexbox;
    private TextView add;

    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state);
        // Created before getData, since every setImg call in the reply callback loads through this
        // manager.
        glide = Glide.with(this);
        // Must run before getData: the callback writes into these view fields, which are null
        // until they are bound.
        initView();

        initData();

        setTitle("申请结果");
        getData();
        super.defalut();
    }
    private void getData() {
        // Sends the login token from ContextUtil under the key "token"; everything after this
        // happens in the reply callback.
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbUser/FindseContract", "token", ContextUtil.getToken(), new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                // A failed lookup shows an error and closes the screen, so no empty result page is
                // left open.
                if (!result.suc) {
                    shortErrMsg("查询失败");
                    finish();
                    return false;
                }
                // result.result has no fixed type, so it is written back to JSON text and parsed
                // again to map it onto Contract's fields.
                Gson gson = new Gson();
                String json = gson.toJson(result.result);
                Contract contract = gson.fromJson(json, Contract.class);
                // Runs before the state check, so tiles and text are filled even in the branch
                // that then closes the screen.
                setData(contract);
                // "1" means under review, "2" approved and "3" rejected, which also shows the
                // reason row and a resubmit button. Any other value means no contract has been
                // filled in yet, and the screen closes.
                if (contract.state.equals("1")) {
                    hintIcon.setImageResource(R.drawable.ing);
                    hint.setText("您的申请正在审核...");
                } else if (contract.state.equals("2")) {
                    hintIcon.setImageResource(R.drawable.success);
                    hint.setText("恭喜您成为高级合伙人");
                } else if (contract.state.equals("3")) {
                    hintIcon.setImageResource(R.drawable.lose);
                    hint.setText("很遗憾您的申请未通过");
                    resonView.setVisibility(View.VISIBLE);
                    reson.setText("申请失败原因："+contract.reson);
                    add.setVisibility(View.VISIBLE);
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Finishing after the upload screen opens keeps Back from returning to
                            // this stale rejection result.
                            startActivity(new Intent(getContext(), UploadContractActivity.class));
                            finish();
                        }
                    });
                } else {
                    shortErrMsg("请先填写合同");
                    finish();
                }
                return false;
            }
        });

    }

    private void setData(Contract contract) {
        //合伙人姓名：
        name.setText("合伙人姓名："+contract.name);
        //身份证号：
        num.setText("身份证号："+contract.idnum);
        //联系电话：
        phone.setText("联系电话："+contract.phone);
        //联系地址：
        addr.setText("联系地址："+contract.addr);
        //申请代理地区：
        caddr.setText("申请代理地区："+contract.agentArea);
        //合同填写：
        setImg("合同填写照",contract.caddr);
        //手持合同:
        setImg("手持合同照",contract.pcaddr);
        //身份人像面：
        setImg("身份证人像面",contract.paddr);
        //身份证国徽面：
        setImg("身份证国徽面",contract.naddr);

        // raddr holds semicolon-separated URLs, and each becomes a numbered tile; for example
        // "a;b" gives "补充合同1" and "补充合同2". A null or empty value adds no tiles.
        if(!TextUtils.isEmpty(contract.raddr)) {
            String raddr[] = contract.raddr.split(";");
            for (int i = 0; i < raddr.length; i++) {
                setImg("补充合同"+(i+1),raddr[i]);
            }
        }

    }
    private void openPhotoView(String miniImgs,String imgs,View imageView,int position) {
        // Without full-size URLs or thumbnail text there is nothing to show, so it returns without
        // opening anything.
        if (TextUtils.isEmpty(imgs)||miniImgs==null) {
            return;
        }


        Intent intent = new Intent(getContext(), PhotoViewActivity.class);

        // Both lists are split on ";", so a single URL becomes a one-element array and "selected"
        // indexes into it.
        intent.putExtra("miniimgs", miniImgs.split(";"));
        intent.putExtra("imgs", imgs.split(";"));
        intent.putExtra("selected", position);

        // The tapped image is tagged as shared element "photoView" so it animates into the viewer.
        final ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getContext(), imageView, "photoView");
        ActivityCompat.startActivity(getContext(), intent, activityOptions.toBundle());

    }
    private void setImg(String text,String img){
        // Square tile side: screen width minus 40dp and two 4dp gaps, divided by three, giving
        // three tiles per row. With a width of 1080, dip2px(40)=120 and dip2px(4)=12, this is
        // (1080-120-24)/3 = 312.
        int w =(Tools.getWidth()-Tools.dip2px(40)-Tools.dip2px(4)*2)/3;
        View v = getLayoutInflater().inflate(R.layout.img_text_item,null,false);
        ImageView imgView =  v.findViewById(R.id.img);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,w);
        imgView.setLayoutParams(params);

        // Loads at exactly w×w and center-crops, so every tile is square whatever the source
        // shape.
        glide.load(img).apply(new RequestOptions().override(w,w).centerCrop()).into(imgView);

        TextView textView = v.findViewById(R.id.text);
        textView.setText(text);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tile passes its one URL as both thumbnail and full image, at position 0.
                openPhotoView(img,img,imgView,0);
            }
        });


        // Tiles are appended in call order, so the order of setImg calls in setData is the order
        // they appear on screen.
        flexbox.addView(v);
    }
    private void initView() {

        hintIcon = findViewById(R.id.hintIcon);
        hint = findViewById(R.id.hint);
        reson = findViewById(R.id.reson);
        resonView =findViewById(R.id.resonView);
        name = findViewById(R.id.name);
        num = findViewById(R.id.num);
        phone = findViewById(R.id.phone);
        addr = findViewById(R.id.addr);
        caddr = findViewById(R.id.caddr);
        flexbox = findViewById(R.id.flexbox);
        add = findViewById(R.id.add);


    }

    private void initData() {
    }

}
