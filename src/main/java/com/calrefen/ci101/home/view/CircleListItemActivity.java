/*
 * Circle category page: a ContentFragment for label id -2 fills the body, and a "more" toggle
 * shows or hides a grid of category labels. The labels are fetched from the server (type "8") the
 * first time the grid is opened and kept in a field for later toggles. Tapping a label hides the
 * grid and opens ContentsActivity with that label.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.advertisement.data.AdvertiseRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子类型页
 */
public class CircleListItemActivity extends BaseActivity{
    
    private LinearLayout more;

    private FlexboxLayout flexbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_list_item);
        initView();
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores it and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Label label = new Label();
            label.id = -2L;
            transaction.add(R.id.content,ContentFragment.newInstance(8,label,1));
            transaction.commit();
        }
	    super.defalut();
	    setTitle("圈子乐");
    }

    private void initView(){
        more = (LinearLayout)findViewById(R.id.more);
        flexbox = (FlexboxLayout) findViewById(R.id.flexbox);
        // A visible grid is hidden. Otherwise initFlex shows it, first fetching the labels when
        // none are loaded yet.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flexbox.getVisibility() == View.VISIBLE){
                    flexbox.setVisibility(View.GONE);
                }else {
                    initFlex();
                }
            }
        });
    }
    /**
     * Null until the first successful fetch. It is kept afterwards, so later toggles rebuild the
     * grid without a request.
     */
    private List<Label> labels;
    // 获取类型
    private void getLabel(){
        // Request for the label list. A failed response or an empty list leads to a dialog whose
        // right button retries and whose left button closes the activity.
        showLoadingDialog();
        Map<String,String> parms = new HashMap<>();
        parms.put("type","8");

        new AdvertiseRemote().labelType(parms, new MyObserver() {
            @Override
            public boolean onPost(JsonResult json) {
                // The loading dialog is closed before the alive check, so it is dismissed even
                // when the rest is skipped.
                closeLoadingDialog();
                if (isLife()){
                    if (json.suc){
                        Gson gson = new Gson();
                        String s = gson.toJson(json.result);
                        labels = gson.fromJson(s,new TypeToken<List<Label>>(){}.getType());
                    }

                    if (labels == null || labels.size() <= 0){
                        showChooseDialog("获取分类失败,请稍候重试!", "取消", "重试", new MessageDialog.onMessageDialogButtonClick() {
                            @Override
                            public void onClick(int index) {
                                if (index == MessageDialog.right){
                                    getLabel();
                                }else {
                                    finish();
                                }
                            }
                        });
                    }else {
                        initFlex();
                    }

                }
                return false;
            }
        });

    }

    /**
     * Builds the label grid six to a row, padding the last row with invisible cells; when labels
     * are still null it fetches them, and the fetch calls back into this method.
     */
    private void initFlex(){
        if (labels != null){
            flexbox.setVisibility(View.VISIBLE);
            flexbox.removeAllViews();
            // Extra invisible cells pad the grid. For example, 8 labels give 4 extra, so 12 cells:
            // two rows of 6, the last 4 of the second row blank.
            int mayAdd = labels.size() % 6 == 0 ? 0 : 6 - labels.size() % 6;
            for (int i = 0;i < labels.size() + mayAdd;i ++){
                TextView textView = new TextView(getContext());
                FlexboxLayout.LayoutParams flexParams = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                flexParams.leftMargin = Tools.dip2px(20);
                flexParams.topMargin = Tools.dip2px(10);
                // Indexes 0, 6, 12 and so on start a new row, so every row holds six cells.
                if (i % 6 == 0){
                    flexParams.setWrapBefore(true);
                }
                textView.setLayoutParams(flexParams);

                if (i >= labels.size()){
                    textView.setVisibility(View.INVISIBLE);
                }else {
                    final Label label = labels.get(i);
                    textView.setText(label.labelName);
                    textView.setTag(label);
                    textView.setTextSize(16);
                    textView.setTextColor(getResources().getColor(R.color.c333333));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The grid is hidden before the new screen opens, so it is closed when
                            // the user comes back.
                            flexbox.setVisibility(View.GONE);

                            Intent intent = new Intent(getContext(), ContentsActivity.class);
                            intent.putExtra("data",label);
                            startActivity(intent);
                        }
                    });
                }
                flexbox.addView(textView);
            }
        }else {
            getLabel();
        }
    }



}
