/*
 * Shows one fixed contact image, with a title, scaled to the screen width by a 2:3 width-to-height
 * box.
 */
package com.calrefen.ci101.home.view;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.util.Tools;

public class ContactUsActivity extends BaseActivity {
    private ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initView();
        super.defalut();
        setTitle("联系我们");
        // Height is 1.5 times the width; a width of 1080 gives 1620.0, cast to 1620 for the
        // override.
        double height = Tools.getWidth() * 1.5;
        Glide
                .with(this)
                .load(R.drawable.contactus)
                .apply(new RequestOptions().override(Tools.getWidth(),(int)height))
                .into(img);
    }

    private void initView() {
        img = (ImageView) findViewById(R.id.img);
    }
}
