/*
 * Shows a paged list of medical records, each row with its text, a month/day date and up to four
 * image thumbnails. Pull-to-refresh asks the presenter for the first page. Load-more asks for the
 * page after the last loaded record's id. The contract callbacks setRefresh and setMore parse the
 * JSON array they receive and pass it, with the shared refresh layout and adapter, to the base
 * class helpers. Tapping a thumbnail opens the detail screen with a shared-element transition, and
 * a true "data" result from it triggers a new refresh. The header row and the upload button both
 * open the upload screen.
 */
package com.calrefen.ci101.users.view;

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

public class MedicalRecordActivity extends BaseActivity implements View.OnClickListener, MedicalRecordContract.View {
    private LinearLayout back;
    private TextView upload;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Myadapter myadapter;
    RequestManager glide;
    /**
     * Request code used when opening the detail screen; onActivityResult matches on it to
     * recognise that screen's result.
     */
    private static int OPENDETAIL = 1;
    MedicalRecordContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record);
        glide = Glide.with(this);
        presenter = new MedicalRecordPresenter(this);
        // initView must run before initData, because initData uses refreshLayout and myadapter,
        // which initView assigns.
        initView();
        initData();
        setStatus();
    }

    private void initData() {
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // An id of "0" asks for the first page, so a refresh replaces the list from the
                // start.
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The load-more cursor is the id of the last loaded record. For example, if the
                // last row's id is 57, this requests presenter.get("57", "20"). With an empty list
                // no request is made.
                List<MedicalRecord> lists = myadapter.getData();
                if (lists != null && lists.size() > 0) {
                    MedicalRecord info = lists.get(lists.size() - 1);
                    getData("" + info.id);
                }
            }
        });
    }

    private void getData(String id) {
        // Page size is fixed at 20 for both refresh and load-more.
        presenter.get(id, "20");
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        upload = (TextView) findViewById(R.id.upload);
        upload.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Position 0 is the header added in setHeader, which itself opens the upload
                // screen. The floating upload button is therefore hidden while the header is the
                // first visible item and shown once it scrolls off.
                int fist = manager.findFirstVisibleItemPosition();
                if (fist == 0) {
                    upload.setVisibility(View.INVISIBLE);
                } else {
                    upload.setVisibility(View.VISIBLE);
                }
            }
        });
        myadapter = new Myadapter();
        recyclerView.setAdapter(myadapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        setHeader();
    }


    private void setHeader() {
        View view = getLayoutInflater().inflate(R.layout.medical_record_header, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpLoad();
            }
        });
        // Added as a header, the view occupies adapter position 0 ahead of the records, which is
        // what the scroll listener checks.
        myadapter.addHeaderView(view);
    }

    public void openUpLoad() {
        startActivity(new Intent(this, UpLoadMedicalRecordActivity.class));
    }

    @Override
    public void setMore(String msg) {
        // Parses a JSON array of records for the page that follows the existing ones.
        List<MedicalRecord> list = new Gson().fromJson(msg, new TypeToken<List<MedicalRecord>>() {
        }.getType());
        setMore(list, refreshLayout, myadapter);
    }

    @Override
    public void setRefresh(String msg) {
        List<MedicalRecord> list = new Gson().fromJson(msg, new TypeToken<List<MedicalRecord>>() {
        }.getType());
        setRefresh(list, refreshLayout, myadapter);

        // The scroll listener hides upload while the header is first visible, so an empty or null
        // result shows it explicitly.
        if (list == null || list.size() <= 0) {
            upload.setVisibility(View.VISIBLE);
        }
    }

    public class Myadapter extends BaseQuickAdapter<MedicalRecord, BaseViewHolder> {
        /**
         * Sizes are converted from dp once per adapter. options1 crops to a w×w square for small
         * thumbnails, and options2 crops to w×h for the taller slots.
         */
        int w = Tools.dip2px(54);
        int h = Tools.dip2px(110);
        RequestOptions options1 = new RequestOptions().override(w).centerCrop();
        RequestOptions options2 = new RequestOptions().override(w, h).centerCrop();

        public Myadapter() {
            super(R.layout.medical_record_item_1, new ArrayList<>());
        }

        public Myadapter(int layoutResId, List<MedicalRecord> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, MedicalRecord item) {
            TextView content = helper.getView(R.id.content);
            helper.setText(R.id.content, item.content);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Calendar calendar = Calendar.getInstance();
            // If parsing fails, the calendar keeps the current time, so the row shows today's
            // month and day.
            try {
                calendar.setTime(dateFormat.parse(item.createTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Calendar.MONTH is zero-based
            helper.setText(R.id.time, (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");

            // An empty address means the record has no images: the image block is gone and the
            // text becomes a padded gray card. The else branch resets background and padding
            // because holders are recycled between rows.
            if (TextUtils.isEmpty(item.address)) {
                helper.setGone(R.id.image_view, false);
                int w = Tools.dip2px(20);
                content.setPadding(w, w, w, w);
                content.setBackgroundResource(R.color.background_gray);
            } else {
                // address holds image URLs separated by ";", and their count picks the layout:
                // one, two, three, or the four-image grid for four or more.
                String[] urls = item.address.split(";");
                helper.setGone(R.id.image_view, true);
                content.setBackgroundColor(Color.WHITE);
                content.setPadding(0, 0, 0, 0);

                // Each branch sets the visibility of nums itself, since a recycled holder may
                // still show the count from a previous row.
                if (urls.length == 1) {
                    setViewVisible(helper, R.id.oneImageView);
                    helper.setVisible(R.id.nums, false);
                    ImageView imageView = helper.getView(R.id.one_image);
                    // The image index is passed so the detail pager opens on the tapped picture.
                    imageView.setOnClickListener((v) -> openPhotoView(item, v, 0));
                    glide.load(urls[0]).apply(options2).into(imageView);
                } else if (urls.length == 2) {
                    setViewVisible(helper, R.id.twoImageView);
                    helper.setVisible(R.id.nums, false);
                    ImageView imageView1 = helper.getView(R.id.two_image1);
                    ImageView imageView2 = helper.getView(R.id.two_image2);
                    imageView1.setOnClickListener((v) -> openPhotoView(item, v, 0));
                    imageView2.setOnClickListener((v) -> openPhotoView(item, v, 1));
                    glide.load(urls[0]).apply(options2).into(imageView1);
                    glide.load(urls[1]).apply(options2).into(imageView2);
                } else if (urls.length == 3) {
                    setViewVisible(helper, R.id.threeImageView);
                    helper.setVisible(R.id.nums, false);
                    ImageView imageView1 = helper.getView(R.id.three_image1);
                    ImageView imageView2 = helper.getView(R.id.three_image2);
                    ImageView imageView3 = helper.getView(R.id.three_image3);
                    // In the three-image layout, the first image takes the taller options2 slot
                    // and the other two use square crops.
                    glide.load(urls[0]).apply(options2).into(imageView1);
                    glide.load(urls[1]).apply(options1).into(imageView2);
                    glide.load(urls[2]).apply(options1).into(imageView3);

                    imageView1.setOnClickListener((v) -> openPhotoView(item, v, 0));
                    imageView2.setOnClickListener((v) -> openPhotoView(item, v, 1));
                    imageView3.setOnClickListener((v) -> openPhotoView(item, v, 2));
                } else {
                    setViewVisible(helper, R.id.fourImageView);
                    ImageView imageView1 = helper.getView(R.id.four_image1);
                    ImageView imageView2 = helper.getView(R.id.four_image2);
                    ImageView imageView3 = helper.getView(R.id.four_image3);
                    ImageView imageView4 = helper.getView(R.id.four_image4);
                    helper.setVisible(R.id.nums, true);
                    // The label shows the total number of images, not only the four displayed. For
                    // example, 6 URLs show the first four thumbnails and "共6张".
                    helper.setText(R.id.nums, "共" + urls.length + "张");
                    glide.load(urls[0]).apply(options1).into(imageView1);
                    glide.load(urls[1]).apply(options1).into(imageView2);
                    glide.load(urls[2]).apply(options1).into(imageView3);
                    glide.load(urls[3]).apply(options1).into(imageView4);

                    imageView1.setOnClickListener((v) -> openPhotoView(item, v, 0));
                    imageView2.setOnClickListener((v) -> openPhotoView(item, v, 1));
                    imageView3.setOnClickListener((v) -> openPhotoView(item, v, 2));
                    imageView4.setOnClickListener((v) -> openPhotoView(item, v, 3));
                }
            }
        }

        /**
         * Hides all four image layouts, then makes the chosen one visible, so only one layout
         * shows in a recycled row.
         */
        public void setViewVisible(BaseViewHolder helper, int id) {
            helper.setGone(R.id.oneImageView, false);
            helper.setGone(R.id.twoImageView, false);
            helper.setGone(R.id.threeImageView, false);
            helper.setGone(R.id.fourImageView, false);
            helper.setVisible(id, true);
        }
    }

    /**
     * The tapped view is the shared element under the name "photoView", and the whole record
     * travels as the "data" extra.
     */
    private void openPhotoView(MedicalRecord info, View view, int index) {
        Intent intent = new Intent(this, MedicalRecordDetailActivity.class);
        intent.putExtra("data", info);
        intent.putExtra("selected", index);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "photoView");
        ActivityCompat.startActivityForResult(this, intent, OPENDETAIL, options.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPENDETAIL) {
            // The detail screen returns RESULT_OK with "data" set to true from onSuccessed;
            // reloading the list then reflects the change made there.
            if (resultCode == RESULT_OK && data != null) {
                boolean success = data.getBooleanExtra("data", false);
                if (success) {
                    refreshLayout.autoRefresh();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.upload:
                openUpLoad();
                break;
        }
    }
}
