/*
 * Displays the activity_old_friend layout on creation and adds no behaviour beyond what
 * BaseActivity provides.
 */
package com.calrefen.ci101.home.view;

import android.os.Bundle;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;

public class OldFriendActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_friend);
    }
}
