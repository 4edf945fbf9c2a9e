/*
 * Shows a single photo record: its creation time as the title, its text, and its images in a
 * swipeable pager with a "current/total" counter. The record arrives as a serializable extra,
 * along with the index of the image to open on. Delete sends the record's id to the presenter. On
 * success, onSuccessed returns RESULT_OK with "data" set to true and closes the screen, which
 * tells the list screen to reload.
 */
package com.calrefen.ci101.users.view.photo;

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

public class PhotoDetailActivity extends BaseActivity implements MedicalRecordContract.View{
    MedicalRecordContract.Presenter presenter;
    private LinearLayout actionbarLeftImage;
    private TextView title;
    private TextView hint;
    private TextView del;
    private PhotoViewPager viewPager;
    private TextView content;
    ImageAdapter adapter;
    private MedicalRecord record;
    /**
     * Index of the starting page, taken from the "selected" extra; it defaults to 0 when the extra
     * is absent.
     */
    int selected=0;
    /**
     * Stays null when the record has no addresses, which sends setEvent into the "0/0" branch.
     */
    String[] imgs=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record_detail);
        initView();
        setStatus();
        presenter=new MedicalRecordPresenter(this);
        // setEvent reads this record immediately, so it has to be assigned first; the views from
        // initView must also already exist.
        record=(MedicalRecord) getIntent().getSerializableExtra("data");
        setEvent();
    }

    private void setEvent(){
        actionbarLeftImage.setOnClickListener(view -> {finish();});
        title.setText(record.createTime);
        content.setText(record.content);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the record's id as a string. The screen only closes when the
                // presenter calls back onSuccessed.
                presenter.del(record.id+"");
            }
        });
        if(!TextUtils.isEmpty(record.address)){
            imgs=record.address.split(";");
        }
        if(imgs!=null&&imgs.length>0){
            // Shows a one-based position. For example, "selected" 1 with three images shows "2/3".
            hint.setText((getIntent().getIntExtra("selected",0)+1)+"/"+imgs.length);
            // The adapter receives both the orimap list and the address list, each split on ';'.
            adapter=new ImageAdapter(record.orimap.split(";"),imgs,this);
            viewPager.setAdapter(adapter);
            selected=getIntent().getIntExtra("selected",0);
            // Passing false jumps straight to the starting page without animating through the
            // earlier ones.
            viewPager.setCurrentItem(selected,false);
            adapter.notifyDataSetChanged();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the counter in step with swipes, again one-based against the total
                    // number of images.
                    hint.setText((position+1)+"/"+imgs.length);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else{
            // With no images, no adapter is set and the counter reads "0/0".
            hint.setText("0/0");
        }
    }



    private void initView(){
        actionbarLeftImage=(LinearLayout) findViewById(R.id.actionbar_left_image);
        title=(TextView)findViewById(R.id.title);
        hint=(TextView)findViewById(R.id.hint);
        del=(TextView)findViewById(R.id.del);
        viewPager=(PhotoViewPager)findViewById(R.id.viewPager);
        content=(TextView)findViewById(R.id.content);
    }

    @Override
    public void onSuccessed() {
        // The true "data" flag is what MyPhotoActivity checks before it refreshes its list.
        setResult(RESULT_OK,new Intent().putExtra("data",true));
        finish();
    }
}
