/*
 * Inflates the hospital question detail layout once the base activity setup has run, and does
 * nothing else.
 */
package com.calrefen.ci101.users.view.official;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calrefen.ci101.R;

public class HospitalQuestionDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_question_detail);
    }
}
