/*
 * Shows one medical record passed as the "data" extra: its creation time as the title, its text,
 * and its images in a swipeable pager with an "n/total" counter. The pager starts at the
 * "selected" index sent by the list. The delete button asks the presenter to delete the record by
 * id. onSuccessed then returns RESULT_OK with a true "data" extra and closes the screen, which
 * makes the list refresh.
 */
package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.ImageAdapter;
import com.calrefen.ci101.customView.PhotoViewPager;
import com.calrefen.ci101.users.bean.MedicalRecord;
import com.calrefen.ci101.users.contract.MedicalRecordContract;
import com.calrefen.ci101.users.presenter.MedicalRecordPresenter;

public class MedicalRecordDetailActivity extends BaseActivity implements MedicalRecordContract.View {
    private LinearLayout actionbarLeftImage;
    private TextView title;
    private PhotoViewPager viewPager;
    private TextView hint;
    private TextView del;
    private MedicalRecord record;
    private TextView content;
    ImageAdapter adapter;
    int selected = 0;
    String[] imgs = null;
    MedicalRecordContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record_detail);
        initView();
        setStatus();
        presenter = new MedicalRecordPresenter(this);
        // setEvent reads record, so the extra must be loaded before it runs.
        record = (MedicalRecord) getIntent().getSerializableExtra("data");
        setEvent();
    }

    private void setEvent() {
        actionbarLeftImage.setOnClickListener((v) -> finish());
        title.setText(record.createTime);
        content.setText(record.content);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.del(record.id + "");
            }
        });

        if (!TextUtils.isEmpty(record.address)) {
            // imgs stays null when address is empty, and that case leads to the "0/0" branch
            // below.
            imgs = record.address.split(";");
        }

        if (imgs != null && imgs.length > 0) {
            // The counter is one-based. For example, selected index 2 of 5 images shows "3/5".
            hint.setText((getIntent().getIntExtra("selected", 0) + 1) + "/" + imgs.length);
            // The adapter receives both orimap and address, each split on ";".
            adapter = new ImageAdapter(record.orimap.split(";"), imgs, this);
            viewPager.setAdapter(adapter);
            selected = getIntent().getIntExtra("selected", 0);
            // Passing false jumps straight to the tapped image without a scroll animation.
            viewPager.setCurrentItem(selected, false);
            adapter.notifyDataSetChanged();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int postion) {
                    // The page index is zero-based, so one is added to match the starting counter.
                    hint.setText((postion + 1) + "/" + imgs.length);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        } else {
            hint.setText("0/0");
        }
    }

    @Override
    public void onSuccessed() {
        // The list screen checks this true "data" extra in onActivityResult and refreshes itself.
        setResult(RESULT_OK, new Intent().putExtra("data", true));
        finish();
    }

    private void initView() {
        actionbarLeftImage = (LinearLayout) findViewById(R.id.actionbar_left_image);
        title = (TextView) findViewById(R.id.title);
        hint = (TextView) findViewById(R.id.hint);
        del = (TextView) findViewById(R.id.del);
        viewPager = (PhotoViewPager) findViewById(R.id.viewPager);
        content = (TextView) findViewById(R.id.content);

    }
}
