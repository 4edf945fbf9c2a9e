/*
 * Shows the user's saved shipping addresses in a pull-to-refresh list, where each row can be
 * deleted, edited or made the default. When the intent's "type" is 1, tapping a row returns that
 * Addr to the caller. Adding and editing open AddAddressActivity for a result, and a RESULT_OK
 * from it reloads the whole list through getData. getData parses the server's JSON with Gson into
 * Addr objects; a not-logged-in code closes the screen.
 */
package com.calrefen.ci101.shop.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.shop.bean.Addr;
import com.calrefen.ci101.shop.data.Address;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.JsonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private TextView addAddress;
    /**
     * 1 puts the screen in selection mode, where a row tap returns that address; other values only
     * allow managing the list.
     */
    private int type = 0;
    /**
     * ADDADDRESS and UPDATA are request codes that tell onActivityResult which child screen
     * returned.
     */
    private static final int ADDADDRESS = 1;
    private static final int UPDATA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        type = getIntent().getIntExtra("type", 0);
        initView();
        initData();
        setTitle("收货地址");
        super.defalut();
    }

    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Load-more is off because getData fetches the whole list in one request.
        refreshLayout.setEnableLoadMore(false);
        getData();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Addr addr = (Addr) adapter.getItem(position);
                if (addr != null) {
                    if (view.getId() == R.id.del) {
                        delAddr(addr.id, position);
                    } else if (view.getId() == R.id.update) {
                        Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                        // type 1 with the Addr under "data" is what puts AddAddressActivity into
                        // edit mode.
                        intent.putExtra("type", 1);
                        intent.putExtra("data", addr);
                        startActivityForResult(intent, UPDATA);
                    } else if (view.getId() == R.id.def && !"1".equals(addr.defaultFlag)) {
                        defAddr(addr.id, position);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Outside selection mode a row tap does nothing; only the child buttons act.
                if (type == 1) {
                    Addr addr = (Addr) adapter.getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("data", addr);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        addAddress = (TextView) findViewById(R.id.addAddress);
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "type" extra is sent, so AddAddressActivity falls back to 0, which is add
                // mode.
                Intent intent = new Intent(getContext(), AddAddressActivity.class);
                startActivityForResult(intent, ADDADDRESS);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
    }

    /**
     * pos is the address id sent as "addressid"; position is the adapter row captured at click
     * time.
     */
    private void delAddr(long pos, final int position) {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("addressid", pos + "");
        new Address().delAddr(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                if (result.suc) {
                    shortMsg("删除成功");
                    // On success only that row is removed locally, with no refetch; this relies on
                    // position still pointing at the same row.
                    adapter.remove(position);
                } else {
                    showToastDialog("删除失败，请稍后重试");
                }
                return false;
            }
        });
    }

    private void defAddr(long pos, final int position) {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("addressid", pos + "");
        new Address().defAddr(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                if (result.suc) {
                    shortMsg("修改成功");
                    // The whole list is reloaded rather than one row patched, so every row's
                    // default flag is redrawn from the server's data.
                    getData();
                } else {
                    showToastDialog("修改失败，请稍后重试");
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both request codes lead to a full reload; the Addr that an add returns is not used here.
        if (requestCode == ADDADDRESS && resultCode == Activity.RESULT_OK) {
            getData();
        } else if (requestCode == UPDATA && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    private void getData() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        new Address().getAddr(map, new MyObserverString() {
            @Override
            public boolean onPost(String s) {
                closeLoadingDialog();
                JsonUtils jsonUtils = new JsonUtils();
                Map<String, String> jsonMap = jsonUtils.jsonToMap(s);
                List<Addr> data = null;
                // Code "10000" means success, and "result" holds a JSON array of addresses that
                // Gson turns into a list of Addr.
                if (jsonMap != null && jsonMap.get("code").equals("10000")) {
                    data = new Gson().fromJson(jsonMap.get("result"), new TypeToken<List<Addr>>() {
                    }.getType());
                    setRefresh(data, refreshLayout, adapter, "没有收货地址");
                } else if (jsonMap != null && jsonMap.get("code").equals(JsonResult.noLogin)) {
                    shortMsg("请先登录");
                    finish();
                } else {
                    // A response that cannot be parsed or has any other code passes null to
                    // setRefresh, just as for an empty result.
                    setRefresh(null, refreshLayout, adapter);
                }
                return false;
            }
        });
    }


    private class MyAdapter extends BaseQuickAdapter<Addr,BaseViewHolder> {

        public MyAdapter() {
            // The adapter starts with no data; getData fills it through setRefresh.
            super(R.layout.address_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, Addr item) {
            helper.setText(R.id.name, item.consignee);
            // The shown address is the region text followed directly by the detail address.
            helper.setText(R.id.address, item.seleaddName + item.address);
            helper.setText(R.id.phone, item.phone);
            // Only non-default rows get a click listener on def, and the click handler skips the
            // current default, so defAddr is never called for it.
            if (item.defaultFlag.equals("1")) {
                helper.setText(R.id.def, "默认地址");
                helper.setTextColor(R.id.def, Color.parseColor("#4c7cb1"));
            } else {
                helper.setTextColor(R.id.def, Color.parseColor("#dd0213"));
                helper.setText(R.id.def, "设为默认");
                helper.addOnClickListener(R.id.def);
            }
            // The edit and delete buttons get listeners on every row, default or not.
            helper.addOnClickListener(R.id.update);
            helper.addOnClickListener(R.id.del);
        }
    }
}
