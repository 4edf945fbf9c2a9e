/*
 * Shows key and value pairs passed in the launching Intent as a vertical list. onCreate reads a
 * LinkedHashMapBean under the extra "map" and the screen title under "title". initView copies each
 * entry into a two-element array in the map's iteration order, which for a LinkedHashMap is
 * insertion order, and hands the list to an adapter that shows the key as the title and the value
 * as the content.
 */
package com.calrefen.ci101.common;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.LinkedHashMapBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LinkedHashMapActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinkedHashMap<String, String> map;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_hash_map);
        // The Intent must carry a LinkedHashMapBean under "map"; a missing extra leaves myData
        // null.
        LinkedHashMapBean myData = (LinkedHashMapBean)getIntent().getSerializableExtra("map");
        map = myData.getLinkedHashMap();
        setTitle(getIntent().getStringExtra("title"));
        initView();
        super.defalut();
    }

    private void initView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Sized to the map up front, one array per entry.
        List<String[]> data = new ArrayList<>(map.size());
        for (Map.Entry<String, String> entry: map.entrySet()) {
            data.add(new String[]{entry.getKey(), entry.getValue()});
        }
        adapter = new MyAdapter(data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public class MyAdapter extends BaseQuickAdapter<String[], BaseViewHolder> {

        public MyAdapter(List<String[]> data) {
            super(R.layout.linkedhashmap_item, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String[] o) {
            baseViewHolder.setText(R.id.title, o[0]);
            baseViewHolder.setText(R.id.content, o[1]);
        }
    }
}
