/*
 * Shows the user's notes in a paged, searchable and pull-to-refresh list, with single delete by
 * swipe and batch delete in a selection mode. getData fetches one page: start id "0" replaces the
 * list, and any other id appends the page that follows that note. The showChoose flag switches
 * between browsing, where a tap opens EditNoteActivity, and selection, where a tap toggles
 * Note.isChoose; the adapter redraws every row from that flag. Any EventMessage received while the
 * screen is registered, such as the one the editor posts after a save, reloads the first page.
 */
package com.calrefen.ci101.users.view.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.users.bean.Note;
import com.calrefen.ci101.users.data.NoteRemote;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteActivity extends BaseActivity {
    private TextView edit;
    private EditText search;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private TextView count;
    private LinearLayout add;
    private TextView chooseAll;
    private TextView del;
    // the item whose swipe menu is currently open
    private SwipeLayout swipeLayout;
    /**
     * True while the screen is in multi-select mode; item taps, the edit button and row rendering
     * all read it.
     */
    private boolean showChoose = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        initView();
        // Registration here is paired with unregistering in onDestroy, so the Event subscriber
        // only runs while this activity exists.
        EventBus.getDefault().register(this);
        setStatus();
        setEvent();
        setData();
        setTitle("生活日记");
        getData("0");
        defalut();
    }

    private void setData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Paging is by cursor: the id of the last loaded note becomes the "start" of the
                // next request; with an empty list no request is made.
                List<Note> list = adapter.getData();
                if (list != null && list.size() > 0) {
                    Note i = list.get(list.size() - 1);
                    getData(i.id+"");
                }

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getData("0");
            }
        });
        recyclerView.addOnItemTouchListener(new OnItemLongClickListener() {
            @Override
            public void onSimpleItemLongClick(BaseQuickAdapter adapter, final View view, final int position) {
                // Opening the row's swipe menu fires the adapter's closeOthers listener, which
                // closes any menu that was already open.
                SwipeLayout swipeLayout = view.findViewById(R.id.swipe);
                swipeLayout.open();
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                Note note = (Note) adapter.getData().get(position);
                // In selection mode a tap only flips that note's isChoose flag and redraws its
                // row; otherwise the note is passed to the editor with type 1 as an existing note.
                if(showChoose){
                    note.isChoose = !note.isChoose;
                    adapter.notifyItemChanged(position);
                }else{
                    Intent intent = new Intent(NoteActivity.this, EditNoteActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("data",note);
                    startActivity(intent);
                }
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search text is not sent here directly; getData reads the search field on
                // every request, so restarting from "0" applies the new keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    hintKeyBoard();
                    LoadingDialog.show(getContext());
                    getData("0");
                }
                return false;
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving selection mode clears every isChoose flag, so a later selection starts
                // empty, and redraws all rows to hide the status icons.
                if(showChoose){
                    setEdit();
                    List<Note> list = adapter.getData();
                    for (Note item:list) {
                        item.isChoose = false;
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    edit.setText("取消");
                    showChoose = true;
                    add.setVisibility(View.GONE);
                    count.setVisibility(View.GONE);
                    del.setVisibility(View.VISIBLE);
                    chooseAll.setVisibility(View.VISIBLE);
                    // A full redraw is needed because convert disables swiping and shows the
                    // status icon on every row only while showChoose is true.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        chooseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Note> list = adapter.getData();
                for (int i= 0;i<list.size();i++) {
                    list.get(i).isChoose = true;
                }
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // Only taps on the child view registered with addOnClickListener(R.id.del) in
                // convert reach this branch.
                if (view.getId() == R.id.del) {
                    Note note = (Note) adapter.getData().get(position);
                    LoadingDialog.show(getContext());
                    Map<String, String> map = new HashMap<>();
                    map.put("token", new SharedPreferencesUtil().getToken());
                    map.put("id", note.id+"");
                    new NoteRemote().delNotes(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            LoadingDialog.cancle();
                            if (result.suc) {
                                shortMsg(  "删除成功");
                                // On success the row is removed locally instead of reloading, and
                                // the screen returns to browse mode.
                                adapter.remove(position);
                                setEdit();
                            } else {
                                shortErrMsg( "删除失败");
                            }
                            return false;
                        }
                    });
                }

            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma-separated id list of the selected notes, for example ids 4 and 9
                // give "4,9," and then "4,9" once the trailing comma is removed.
                List<Note> list = adapter.getData();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i< list.size();i++){
                    if(list.get(i).isChoose){
                        stringBuilder.append(list.get(i).id+",");
                    }
                }
                // Each selected id adds at least two characters (a digit and a comma), so a length
                // above 1 means at least one note is selected; with none selected nothing is sent.
                if (stringBuilder.length() > 1) {
                    LoadingDialog.show(getContext());
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    Map<String, String> map = new HashMap<>();
                    map.put("token", new SharedPreferencesUtil().getToken());
                    map.put("id", stringBuilder.toString());
                    new NoteRemote().delNotes(map, new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            LoadingDialog.cancle();
                            if (result.suc) {
                                shortMsg(  "删除成功");
                                setEdit();
                                // The batch path reloads from the server instead of removing rows
                                // one by one.
                                refreshLayout.autoRefresh();
                            } else {
                                shortErrMsg( "删除失败");
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Restores browse mode by showing the add button and count and hiding the delete and
     * select-all controls; it does not redraw the rows.
     */
    private void setEdit() {
        edit.setText("编辑");
        showChoose = false;
        del.setVisibility(View.GONE);
        chooseAll.setVisibility(View.GONE);
        add.setVisibility(View.VISIBLE);
        count.setVisibility(View.VISIBLE);
    }

    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive()&&getCurrentFocus()!=null){

            if (getCurrentFocus().getWindowToken()!=null) {
                //拿到view的token 不为空
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
            }
        }
    }

    /**
     * The message contents are ignored; any posted EventMessage triggers a reload of the first
     * page on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        getData("0");
    }

    /**
     * Requests up to 20 notes after the given start id, filtered by the current search text under
     * the key "wd".
     */
    private void getData(final String id) {
        Map<String, String> map = new HashMap<>();
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("start", id);
        map.put("count", "20");
        map.put("wd", search.getText().toString());
        new NoteRemote().getNotes(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                List<Note> list = null;
                if (result.suc) {
                    Gson gson = new Gson();
                    // The result is converted to JSON and back so that its generic form becomes a
                    // typed List<Note>.
                    list = gson.fromJson(gson.toJson(result.result), new TypeToken<List<Note>>() {
                    }.getType());
                }
                // A response carrying the nullResult code is turned into an empty list, so "no
                // notes" is told apart from other failures, where list stays null.
                if (result.code.equals(JsonResult.nullResult)) {
                    list = new ArrayList<>();
                }
                // "0" marks a fresh load that replaces the list and shows the empty text; any
                // other start id appends a page.
                if (id.equals("0")) {
                    setRefresh(list, refreshLayout, adapter, "没有日记");
                } else {
                    setMore(list, refreshLayout, adapter);
                }
                // The total shown comes from the response's msg field, not from the size of the
                // list.
                count.setText("共" + result.msg + "篇日记");
                return false;
            }
        });

    }

    private void setEvent() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NoteActivity.this, EditNoteActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        edit = findViewById(R.id.edit);
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        count = findViewById(R.id.count);
        add = findViewById(R.id.add);
        chooseAll = findViewById(R.id.chooseAll);
        del = findViewById(R.id.del);

    }

    public class MyAdapter extends BaseQuickAdapter<Note, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.note_item, null);
        }

        /**
         * One shared listener instance for all rows, so the activity's swipeLayout field always
         * points to the single row whose menu is open.
         */
        private final SimpleSwipeListener closeOthers = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);
                // only one item keeps its swipe menu open
                if(NoteActivity.this.swipeLayout!=null){
                    NoteActivity.this.swipeLayout.close();
                }
                NoteActivity.this.swipeLayout = layout;
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, Note item) {
            helper.setText(R.id.time,item.createTime);
            helper.addOnClickListener(R.id.del);
            final SwipeLayout swipeLayout = helper.getView(R.id.swipe);
            helper.getView(R.id.del).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // Rows are recycled and convert runs again on each bind, so the listener is removed
            // before it is added to keep at most one copy per row.
            swipeLayout.removeSwipeListener(closeOthers);
            swipeLayout.addSwipeListener(closeOthers);
            // Selection mode disables swiping so a tap only toggles selection, and it marks chosen
            // rows with the selected icon and a tinted background.
            if(showChoose){
                swipeLayout.setSwipeEnabled(false);
                helper.setVisible(R.id.status,true);
                if(item.isChoose){
                    helper.setImageResource(R.id.status, R.drawable.mydiary_icon_selected);
                    helper.setBackgroundColor(R.id.rootView, Color.parseColor("#efeaea"));
                }else{
                    helper.setBackgroundColor(R.id.rootView, Color.parseColor("#ffffff"));
                    helper.setImageResource(R.id.status, R.drawable.mydiary_icon_normal);
                }
            }else{
                helper.setBackgroundColor(R.id.rootView, Color.parseColor("#ffffff"));
                swipeLayout.setSwipeEnabled(true);
                helper.setGone(R.id.status,false);
            }

            // If the title is empty the title slot shows the content instead, and the content slot
            // below falls back to the title in the same way, so neither slot stays blank while the
            // other field has text.
            if(TextUtils.isEmpty(item.title)){
                helper.setText(R.id.title,item.content);
            }else{
                helper.setText(R.id.title,item.title);
            }

            if(TextUtils.isEmpty(item.content)){
                helper.setText(R.id.content,item.title);
            }else{
                helper.setText(R.id.content,item.content);
            }



        }
    }


}
