/*
 * Lists the user's private photo records as paged, pull-to-refresh cards. A refresh asks the
 * presenter for the first page with "0", and load-more sends the id of the last loaded record. The
 * JSON replies arrive in setRefresh and setMore, are parsed with Gson, and are passed to the base
 * class's list helpers together with the refresh layout and the adapter. Each card lays out its
 * ';'-separated image URLs by count. Tapping an image opens PhotoDetailActivity, and a deletion
 * reported from there triggers a fresh refresh.
 */
package com.calrefen.ci101.users.view.photo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.users.bean.MedicalRecord;
import com.calrefen.ci101.users.contract.MedicalRecordContract;
import com.calrefen.ci101.users.presenter.MedicalRecordPresenter;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/***
 * 我的私照
 */
public class MyPhotoActivity extends BaseActivity implements View.OnClickListener,
        MedicalRecordContract.View{
    /**
     * Request code for PhotoDetailActivity; onActivityResult only reacts to results carrying this
     * code.
     */
    private static int OPENDETAIL=1;
    MedicalRecordContract.Presenter presenter;
    private LinearLayout back;
    private TextView upload;
    private RecyclerView recyclerView;
    /**
     * One Glide request manager, bound to this activity's lifecycle and shared by every image load
     * in the adapter.
     */
    RequestManager glide;
    private Myadapter myadapter;
    private SmartRefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record);
        glide= Glide.with(this);
        presenter=new MedicalRecordPresenter(this);
        initView();
        initData();
        setTitle("私照");
    }



    private void initData(){
        // The first page loads through the refresh mechanism, so the initial load and
        // pull-to-refresh go through the same listener.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout re) {
                // "0" is the starting cursor, so a refresh always asks for the first page.
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout re) {
                List<MedicalRecord> list=myadapter.getData();
                // With no records loaded there is no cursor, so no request is made.
                if(list!=null&&list.size()>0){
                    MedicalRecord item=list.get(list.size()-1);
                    // The id of the last record shown is the cursor for the next page. For
                    // example, if the last card has id 57, the request is get2("57","20").
                    getData(""+item.id);
                }
            }
        });
    }

    private void getData(String lastId){
        // Every page request asks for 20 records.
        presenter.get2(lastId,"20");
    }



    private void initView(){
        back=(LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(this);
        upload=(TextView)findViewById(R.id.upload);
        upload.setOnClickListener(this);
        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int position = layoutManager.findFirstVisibleItemPosition();
                // Position 0 is the header card, which offers upload itself. The separate upload
                // button is therefore hidden while the header is showing and shown once it scrolls
                // away.
                if(position==0){
                    upload.setVisibility(View.INVISIBLE);
                }else{
                    upload.setVisibility(View.VISIBLE);
                }
            }
        });
        myadapter=new Myadapter();
        recyclerView.setAdapter(myadapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Must run after myadapter is created, because it attaches the header to that adapter.
        setHeader();
    }

    private void setHeader(){
        View headerView = getLayoutInflater().inflate(R.layout.medical_record_header, null);
        TextView text1=(TextView)headerView.findViewById(R.id.text1);
        TextView text2=(TextView)headerView.findViewById(R.id.text2);
        text1.setText("上传私照");
        text2.setText("属于个人的私密相册");

        // The whole header card opens the upload screen, just like the upload button.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpLoad();
            }
        });
        myadapter.addHeaderView(headerView);
    }

    public void openUpLoad(){
        Intent intent= new Intent(MyPhotoActivity.this,AddPhotoActivity.class);
        startActivity(intent);
    }
    @Override
    public void setMore(String result) {
        Gson gson = new Gson();
        // Parses the JSON array of records for an additional page, then appends them through the
        // base class helper.
        List<MedicalRecord> bannerList = gson.fromJson(result, new TypeToken<List<MedicalRecord>>() {}.getType());
        setMore(bannerList,refreshLayout,myadapter);
    }

    @Override
    public void setRefresh(String result) {
        Gson gson = new Gson();
        List<MedicalRecord> bannerList = gson.fromJson(result, new TypeToken<List<MedicalRecord>>() {}.getType());
        setRefresh(bannerList,refreshLayout,myadapter);
        // An empty first page leaves only the header. The upload button is then made visible
        // directly instead of depending on the scroll listener.
        if(bannerList==null||bannerList.size()<=0){
            upload.setVisibility(View.VISIBLE);
        }
    }

    public class Myadapter extends BaseQuickAdapter<MedicalRecord,BaseViewHolder> {
        /**
         * Thumbnail sizes in pixels, converted from 54dp and 110dp. options1 crops to a 54dp
         * square, because a single size overrides both width and height, and options2 crops to
         * 54dp by 110dp.
         */
        int thumbWidth=Tools.dip2px(54);
        int thumbHeight=Tools.dip2px(110);
        RequestOptions options1=  new RequestOptions()
                .override(thumbWidth)
                .centerCrop();
        RequestOptions options2 = new RequestOptions()
                .override(thumbWidth,thumbHeight)
                .centerCrop();
        public Myadapter(){
            super(R.layout.medical_record_item_1,new ArrayList<>());
        }
        public Myadapter(int layoutResId, List<MedicalRecord> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, MedicalRecord item) {
            TextView textView = holder.getView(R.id.content);
            holder.setText(R.id.content,item.content);
            // If createTime cannot be parsed, the calendar keeps the current moment, so the card
            // shows today's month and day.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(simpleDateFormat.parse(item.createTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Calendar.MONTH 从0开始
            holder.setText(R.id.time,(calendar.get(Calendar.MONTH)+1)+"月"+calendar.get(Calendar.DATE)+"日");
            // A record with no image addresses becomes a text-only card: the image block is gone,
            // and the text gets 20dp padding on a gray background.
            if(TextUtils.isEmpty(item.address)){
                holder.setGone(R.id.image_view,false);
                int padding = Tools.dip2px(20);
                textView.setPadding(padding,padding,padding,padding);
                textView.setBackgroundResource(R.color.background_gray);
            }else{
                // Addresses are ';'-separated. For example, "a;b;c" gives three images, shown with
                // the three-image layout: one tall thumbnail and two square ones.
                String[] img=item.address.split(";");
                holder.setGone(R.id.image_view,true);
                // Holders are recycled, so each branch resets the background, padding and
                // visibility a text-only card may have left behind.
                textView.setBackgroundColor(Color.WHITE);
                textView.setPadding(0,0,0,0);
                if(img.length==1){
                    setViewVisible(holder,R.id.oneImageView);
                    // Hidden explicitly because a recycled holder may still show the count from a
                    // card with four or more images.
                    holder.setVisible(R.id.nums,false);
                    ImageView oneImage=(ImageView) holder.getView(R.id.one_image);
                    oneImage.setOnClickListener(view -> {
                        openPhotoView(item,view,0);
                    });
                    glide.load(img[0]).apply(options2).into(oneImage);
                }else if(img.length==2){
                    setViewVisible(holder,R.id.twoImageView);
                    holder.setVisible(R.id.nums,false);
                    ImageView twoImage1=(ImageView) holder.getView(R.id.two_image1);
                    ImageView twoImage2=(ImageView) holder.getView(R.id.two_image2);
                    twoImage1.setOnClickListener(view -> {
                        openPhotoView(item,view,0);
                    });
                    twoImage2.setOnClickListener(view -> {
                            openPhotoView(item,view,1);
                    });
                    glide.load(img[0]).apply(options2).into(twoImage1);
                    glide.load(img[1]).apply(options2).into(twoImage2);
                }else if(img.length==3){
                    setViewVisible(holder,R.id.threeImageView);
                    holder.setVisible(R.id.nums,false);
                    ImageView threeImage1=(ImageView) holder.getView(R.id.three_image1);
                    ImageView threeImage2=(ImageView) holder.getView(R.id.three_image2);
                    ImageView threeImage3=(ImageView) holder.getView(R.id.three_image3);
                    glide.load(img[0]).apply(options2).into(threeImage1);
                    glide.load(img[1]).apply(options1).into(threeImage2);
                    glide.load(img[2]).apply(options1).into(threeImage3);
                    threeImage1.setOnClickListener(view -> {
                        openPhotoView(item,view,0);
                    });
                    threeImage2.setOnClickListener(view -> {
                        openPhotoView(item,view,1);
                    });
                    threeImage3.setOnClickListener(view -> {
                        openPhotoView(item,view,2);
                    });
                }else{
                    // Four or more images show only the first four thumbnails, and "nums" gives
                    // the real total. For example, six addresses produce four thumbnails and
                    // "共6张".
                    setViewVisible(holder,R.id.fourImageView);
                    ImageView fourImage1=(ImageView) holder.getView(R.id.four_image1);
                    ImageView fourImage2=(ImageView) holder.getView(R.id.four_image2);
                    ImageView fourImage3=(ImageView) holder.getView(R.id.four_image3);
                    ImageView fourImage4=(ImageView) holder.getView(R.id.four_image4);
                    holder.setVisible(R.id.nums,true);
                    holder.setText(R.id.nums,"共"+img.length+"张");
                    glide.load(img[0]).apply(options1).into(fourImage1);
                    glide.load(img[1]).apply(options1).into(fourImage2);
                    glide.load(img[2]).apply(options1).into(fourImage3);
                    glide.load(img[3]).apply(options1).into(fourImage4);
                    fourImage1.setOnClickListener(view -> {
                        openPhotoView(item,view,0);
                    });
                    fourImage2.setOnClickListener(view -> {
                        openPhotoView(item,view,1);
                    });
                    fourImage3.setOnClickListener(view -> {
                        openPhotoView(item,view,2);
                    });
                    fourImage4.setOnClickListener(view -> {
                        openPhotoView(item,view,3);
                    });
                }
            }
        }

        /**
         * Hides all four image layouts, then shows only the requested one, so a recycled holder
         * never shows two layouts at once.
         */
        public void setViewVisible(BaseViewHolder holder,int id){
            holder.setGone(R.id.oneImageView,false);
            holder.setGone(R.id.twoImageView,false);
            holder.setGone(R.id.threeImageView,false);
            holder.setGone(R.id.fourImageView,false);
            holder.setVisible(id,true);
        }
    }

    /**
     * Sends the whole record and the tapped image index to the detail screen. The tapped view
     * becomes the shared element under the transition name "photoView".
     */
    private void openPhotoView(MedicalRecord model,View view,int position){
        Intent intent = new Intent(MyPhotoActivity.this,PhotoDetailActivity.class);
        // The detail screen reads this extra with getSerializableExtra and casts it back to
        // MedicalRecord.
        intent.putExtra("data",model);
        intent.putExtra("selected",position);
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(MyPhotoActivity.this, view, "photoView");
        ActivityCompat.startActivityForResult(this, intent, OPENDETAIL, options.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==OPENDETAIL&&resultCode==RESULT_OK){
            // PhotoDetailActivity returns "data" as true after a successful delete, so the list
            // reloads from the first page.
            if(data!=null&&data.getBooleanExtra("data",false)){
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back and upload views share this listener and are told apart by their view id.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.upload:
                openUpLoad();
                break;
        }
    }
}
