/*
 * Shows the activity_order layout and nothing more; it keeps no state and attaches no listeners.
 */
package com.calrefen.ci101.shop;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calrefen.ci101.R;

public class OrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }
}
