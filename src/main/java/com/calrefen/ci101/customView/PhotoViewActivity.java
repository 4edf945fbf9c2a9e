/*
 * Full-screen photo viewer that takes full-size and thumbnail URL arrays plus a starting index
 * from its intent, pages through them with ImageAdapter, and shows an "n/total" counter. If either
 * array extra is missing the activity finishes at once. Taps on the pager or on the root view
 * close the screen through onBackPressed.
 */
package com.calrefen.ci101.customView;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;

public class PhotoViewActivity extends BaseActivity {
    private ViewPager viewPager;
    private ImageAdapter adapter;
    private TextView hint;
    private String[] imgs;
    private String[] miniimgs;
    private int selected;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_photo_view);

        imgs = getIntent().getStringArrayExtra("imgs");
        miniimgs = getIntent().getStringArrayExtra("miniimgs");
        if (imgs == null || miniimgs == null){
            finish();
            return;
        }
        // Defaults to the first photo; ViewPager clamps an index outside 0 to count-1.
        selected = getIntent().getIntExtra("selected", 0);
        initView();
        setDefault();
    }

    private void setDefault() {
        // The page listener is already registered, so jumping from 0 to, say, index 3 fires
        // onPageSelected and sets the counter to "4/N"; with index 0 nothing fires and the "1/N"
        // text set in initView stays.
        viewPager.setCurrentItem(selected,false);
        // Since the adapter returns POSITION_NONE, this forces every existing page to be rebuilt.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        hint = findViewById(R.id.hint);
        viewPager = findViewById(R.id.viewPager);
        adapter = new ImageAdapter(imgs, miniimgs,this);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoViewActivity.this.onBackPressed();
            }
        });
        viewPager.setAdapter(adapter);
        hint.setText("1" + "/" + miniimgs.length);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // The addition runs before the string join, so with arg0 = 2 and 5 photos the text
                // is "3/5".
                hint.setText(arg0 + 1 + "/" + miniimgs.length);
            }

        });

        findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
