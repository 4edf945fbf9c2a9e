/*
 * Shows a server-fetched list of contact rows inside a pull-to-refresh layout, plus two fixed rows
 * that open the feedback and share-app screens. setData runs on create, again on every resume, and
 * on each pull-down; each successful reply builds a new adapter, so the list is rebuilt rather
 * than appended. A tapped row is routed by its "type" value to a web page, the contract upload
 * screen, or the state screen, and a reply-level type can add an extra contract row at the top.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.WebViewActivity;
import com.calrefen.ci101.partner.StateActivity;
import com.calrefen.ci101.partner.UploadContractActivity;
import com.calrefen.ci101.users.view.FeedbackActivity;
import com.calrefen.ci101.users.view.ShareAppActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fixed rows wired to onClick; the list rows come from the server instead.
     */
    private RelativeLayout feedback,download;
    private RecyclerView recyclerView;
    /**
     * Replaced on every successful load, so any reference to an older adapter goes stale.
     */
    private MyAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        setData();
        setTitle("联系我们");
        super.defalut();
    }

    private void setData()
    {
        // The dialog is cancelled at the end of onPost on both the success and failure paths.
        LoadingDialog.show(ContactActivity.this.getContext());
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("token", ContextUtil.getToken());
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbUser/contact", requestMap, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                Gson gson = new Gson();
                // Only the code "10000" counts as success; any other code, or an empty one, just
                // ends the refresh with a failed state and leaves the list as it was.
                if (!TextUtils.isEmpty(jsonResult.code) && jsonResult.code.equals("10000")) {
                    // The result is serialised back to JSON so JsonUtils can turn it into a list
                    // of string maps, one map per row.
                    String data = gson.toJson(jsonResult.result);
                    JsonUtils jsonUtils = new JsonUtils();
                    List<Map<String,String>> maps = jsonUtils.jsonToListMap(data);
                    adapter = new MyAdapter(maps);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // Rows are read back from the adapter, so the synthetic contract row
                            // added at index 0 is also clickable.
                            Map<String,String> map = (Map<String, String>) adapter.getData().get(position);
                            String type = map.get("type");
                            // No type means a plain company entry: it opens a web page titled by
                            // companyName at the row's url.
                            if (TextUtils.isEmpty(type)) {
                                Intent intent = new Intent(ContactActivity.this,WebViewActivity.class);
                                intent.putExtra("title",map.get("companyName"));
                                intent.putExtra("url",map.get("url"));
                                startActivity(intent);
                            }else if (type.equals("1")) {
                                startActivity(new Intent(ContactActivity.this.getContext(),UploadContractActivity.class));
                            }else
                                startActivity(new Intent(ContactActivity.this.getContext(),StateActivity.class));
                        }
                    });
                   // The reply-level type decides whether a contract row is added; when it is
                   // empty, only the server rows are shown.
                   String type = jsonResult.type;
                    if (!TextUtils.isEmpty(type)) {
                        Map<String,String> map = new HashMap<>();
                        map.put("type",type);
                        // With type "1" the row label asks the user to fill in the contract, and
                        // with any other value to view it, which matches the click routing above.
                        if (type.equals("1")) {
                            map.put("companyName", "填写高级合伙人合同");
                        }else
                            map.put("companyName", "查看高级合伙人合同");
                        // Inserted at the front after the click listener is set;
                        // notifyDataSetChanged redraws the whole list so the new first row
                        // appears.
                        adapter.getData().add(0,map);
                        adapter.notifyDataSetChanged();
                    }
                    // The 2000 ms delay keeps the refresh header visible briefly; the flag marks
                    // the refresh as succeeded or failed.
                    refreshLayout.finishRefresh(2000,true);
                }else
                    refreshLayout.finishRefresh(2000,false);
                LoadingDialog.cancle();
                return false;
            }
        });
    }

    private void initView() {
        feedback = (RelativeLayout) findViewById(R.id.feedback);
        download = (RelativeLayout) findViewById(R.id.download);
        feedback.setOnClickListener(this);
        download.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(ContactActivity.this.getContext()));
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down reloads the same request and replaces the adapter.
                ContactActivity.this.setData();
            }
        });
        // The server sends the whole list at once, so there is no paging to load more.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads again on each return to this screen, so changes made in the contract screens show
        // up; on first start this follows the load in onCreate.
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                startActivity(new Intent(this,ShareAppActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(this,FeedbackActivity.class));
                break;
        }
    }
    /**
     * Binds each row map to the contact_row layout, showing only its companyName.
     */
    public class MyAdapter extends BaseQuickAdapter<Map<String,String>, BaseViewHolder>
    {

        public MyAdapter(List<Map<String,String>> data) {
            super(R.layout.contact_row,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Map<String,String> item) {
            helper.setText(R.id.name,item.get("companyName"));
        }
    }
}
