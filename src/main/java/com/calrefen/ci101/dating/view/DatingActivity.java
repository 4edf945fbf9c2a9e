/*
 * Shows a two-column staggered grid of dating posts fetched page by page from DatingRemote,
 * filtered by region, age range, height range and gender, and sorted by newest or by popularity.
 * The filter and sort choices live in fields and in locText's tag, and every reload goes through
 * getData("0"), which reads them all when it builds the request. Load-more passes the last item's
 * sort value as the start cursor. The region picker first runs getAddress, which makes sure the
 * local address database exists and builds two aligned picker lists. Likes are toggled in place,
 * and results coming back from the add and detail screens either reload the list or patch the
 * clicked row.
 */
package com.calrefen.ci101.dating.view;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.dating.bean.Dating;
import com.calrefen.ci101.dating.data.DatingRemote;
import com.calrefen.ci101.shop.bean.address;
import com.calrefen.ci101.shop.data.Address;
import com.calrefen.ci101.util.Constant;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatingActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyAdapter adapter;
    private ImageView add;
    /**
     * Age and height bounds typed into the filter popup; null or empty means no bound, and getData
     * sends each one only when it is non-empty.
     */
    private String maxAge, miniAge, maxStature, miniStature;
    /**
     * Gender filter that is actually applied; "全部" is the no-filter value and is left out of the
     * request, and it also serves as the view tag used to preselect a popup button.
     */
    private String gender = "全部";
    private String type = "1";//1代表根据最新 2根据人气
    private RequestManager glide;
    /**
     * Request code for AddDatingActivity; a RESULT_OK answer reloads the first page.
     */
    private int ADDDATING = 1;
    private PopupWindow popupWindow;
    /**
     * Gender chosen inside the popup but not yet applied; it is copied into gender only when
     * confirm is pressed.
     */
    private String chooseGender = "全部";
    private OptionsPickerView<address> pvOptions; //地址弹窗
    private List<address> list1; //地址选择第一级数据
    /**
     * list2.get(i) holds the second-level choices under list1.get(i); getAddress builds both with
     * matching indices.
     */
    private List<List<address>> list2; //地址选择第二级数据
    private final static int DATINGDETAIL = 2;
    /**
     * Adapter position of the item last opened in detail, or -1 before any item has been opened.
     */
    private int clickpostion = -1;


    /**
     * locText's tag holds the selected region id as a string, or null when there is no region;
     * getData sends it as "addr".
     */
    private TextView locText;
    private ImageView locIcon;
    private LinearLayout locView;

    private TextView timeText;
    private ImageView timeIcon;
    private LinearLayout timeView;

    private TextView conText;
    private ImageView conIcon;
    private LinearLayout conView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating);
        // Views must be bound before setData attaches listeners to them and before getData reads
        // locText's tag.
        initView();
        // The adapter uses this request manager for every image load; it is assigned before the
        // first page can arrive.
        glide = Glide.with(this);

        setData();
        getData("0");

        setTitle("老来寻伴");
        super.defalut();
    }

    /**
     * start is "0" for a fresh first page, or the sort value of the last loaded item for the next
     * page; 20 items are requested with the current sort type and filters.
     */
    private void getData(String start) {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("start", start);
        map.put("count", "20");
        map.put("type", type);

        if (locText.getTag() != null) {
            map.put("addr", locText.getTag().toString());
        }
        if (!TextUtils.isEmpty(miniAge)) {
            map.put("sage", miniAge);
        }
        if (!TextUtils.isEmpty(maxAge)) {
            map.put("eage", maxAge);
        }
        if (!TextUtils.isEmpty(miniStature)) {
            map.put("sheight", miniStature);
        }
        if (!TextUtils.isEmpty(maxStature)) {
            map.put("eheight", maxStature);
        }
        if (!gender.equals("全部")) {
            map.put("sex", gender);
        }
        new DatingRemote().findAll(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                // data stays null when the call fails, and it is passed on as null.
                List<Dating> data = null;
                if (result.suc) {
                    Gson gson = new Gson();
                    // result.result is loosely typed, so it is serialized back to JSON and parsed
                    // again as List<Dating>.
                    data = gson.fromJson(gson.toJson(result.result), new TypeToken<List<Dating>>() {
                    }.getType());
                }
                // A "0" start replaces the list and supplies the empty-list text; any other start
                // appends a page.
                if (start.equals("0")) {
                    setRefresh(data, refreshLayout, adapter, "暂无内容");
                } else {
                    setMore(data, refreshLayout, adapter);
                }
                closeLoadingDialog();
                return false;
            }
        });
    }

    private void setData() {
        // 10dp spacing converted to pixels; it is the outer margin and also the total gap between
        // the two columns.
        int dis = Tools.dip2px(10);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The cast holds because the layout manager set below is a
                // StaggeredGridLayoutManager.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanIndex = layoutParams.getSpanIndex();
                outRect.top = dis;
                //第一列在左，第二列在右
                if (spanIndex == 0) {
                    // Worked example with dis = 30px: the left column gets left 30 and right 15,
                    // and the right column gets left 15 and right 30. That makes the middle gap 15
                    // + 15 = 30, the same as the outer edges.
                    outRect.left = dis;
                    outRect.right = dis / 2;
                } else {
                    outRect.right = dis;
                    outRect.left = dis / 2;
                }
            }
        });

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps the manager from shuffling items between spans on its own; the
        // listener below recomputes span assignments instead.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

/*        使用了瀑布流后需要刷新Decoration,否则itemView的top值一直不会变化，导致间距bug*/
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The work is done only once scrolling stops, so spans and decorations are
                // recomputed once per scroll rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
                        recyclerView.invalidateItemDecorations();
                    }
                }
            }
        });

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // An empty list has no last item to take a cursor from, so load-more ends at once.
                if (adapter.getData().isEmpty()) {
                    refreshLayout.finishLoadMore(true);
                    return;
                }
                // Paging uses a cursor: the last item's sort value is sent as start, so the next
                // page continues after it rather than at a count offset.
                Dating item = adapter.getData().get(adapter.getData().size() - 1);
                if (item != null)
                    getData(item.sort + "");
            }
        });

        conView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLabelPop();
            }
        });

        locView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAddress(true);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a signed-in user; otherwise the login screen opens instead.
                if (isLogin()) {
                    startActivityForResult(new Intent(getContext(), AddDatingActivity.class), ADDDATING);
                } else {
                    openLogin();
                }
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two sort types and their labels, then reloads from the first
                // page because the order has changed.
                if (type.equals("1")) {
                    timeText.setText("最高人气");
                    type = "2";
                } else {
                    timeText.setText("最新时间");
                    type = "1";
                }
                getData("0");
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Dating item = (Dating) adapter.getItem(position);
                if (item != null) {
                    Intent detail = new Intent(getContext(), DatingDetailActivity.class);
                    detail.putExtra("data", item);
                    detail.putExtra("type", DatingDetailActivity.DETAIl);
                    // The position is remembered so onActivityResult can copy the like state
                    // returned by the detail screen onto this row.
                    clickpostion = position;
                    startActivityForResult(detail, DATINGDETAIL);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // num is the only child view registered as clickable in convert, so it is the only
                // child id handled here.
                if (id == R.id.num) {
                    addLike(position);
                }
            }
        });
    }

    /**
     * Toggles the like on the item at the given position: islike "1" calls cancelLike, and any
     * other value calls savelike. On success the likenum string moves by one and islike flips.
     * Example: likenum "12" with islike "0" becomes "13" and "1". On failure the item is left as
     * it was and a retry message is shown.
     */
    private void addLike(int postion) {
        if (isLogin()) {
            showLoadingDialog();
            // The callbacks below change this same instance, which the adapter holds, so only its
            // row has to be rebound.
            Dating dating = adapter.getItem(postion);
            Map<String, String> map = new HashMap<>();
            map.put("token", ContextUtil.getToken());
            map.put("mId", dating.id + "");

            if (dating.islike.equals("1")) {
                new DatingRemote().cancelLike(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult result) {
                        if (result.suc) {
                            dating.likenum = (Integer.parseInt(dating.likenum) - 1) + "";
                            dating.islike = "0";
                            // Passing the item as a payload rebinds just this row instead of the
                            // whole list.
                            adapter.notifyItemChanged(postion, dating);
                        } else {
                            shortErrMsg("请稍后重试");
                        }
                        closeLoadingDialog();
                        return false;
                    }
                });
            } else {
                new DatingRemote().savelike(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult result) {
                        if (result.suc) {
                            dating.likenum = (Integer.parseInt(dating.likenum) + 1) + "";
                            dating.islike = "1";
                            adapter.notifyItemChanged(postion, dating);
                        } else {
                            shortErrMsg("请稍后重试");
                        }
                        closeLoadingDialog();
                        return false;
                    }
                });
            }
        } else {
            openLogin();
        }
    }

    /**
     * Prepares the region picker data off the main thread. loadDB makes sure the database file
     * exists, then the first-level and second-level rows are read and the second level is grouped
     * into list2. isshow decides whether the picker opens once the data is ready.
     */
    private void getAddress(boolean isshow) {
        LoadingDialog.show(getContext());
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String loadDB = loadDB();
                if (loadDB != null) {
                    list1 = new Address().getAddress1();
                    List<address> address2 = new Address().getAddress2();
                    list2 = new ArrayList<>();
                    // Each group begins with a "全部" entry with id -1; picking it in showAddr
                    // selects the whole first-level region.
                    List<address> sub = new ArrayList<>();
                    sub.add(new address(-1, "全部", 0, 0));
                    // A new group starts whenever parent_id differs from the previous row's, so
                    // the groups line up with list1 by index only when rows of the same parent are
                    // contiguous and in list1's order. Example: parent ids [1, 1, 2] give groups
                    // [全部, a, b] and [全部, c].
                    for (int i = 0; i < address2.size(); i++) {
                        address address = address2.get(i);
                        if (i == 0) {
                            sub.add(address);
                        } else {
                            if (address2.get(i - 1).getParent_id() != address.getParent_id()) {
                                list2.add(sub);
                                sub = new ArrayList<>();
                                sub.add(new address(-1, "全部", 0, 0));
                            }
                            sub.add(address);
                        }
                    }
                    // The last group is added after the loop, because no later change of parent
                    // closes it.
                    list2.add(sub);
                    List<address> temp = new ArrayList<>();
                    temp.add(new address(-2, "全部", 0, 0));
                    // An id -2 "全部" sentinel goes at index 0 of list1, paired with a one-entry
                    // group in list2, so the indices stay aligned; picking it clears the region
                    // filter.
                    list1.add(0, new address(-2, "全部", 0, 0));
                    list2.add(0, temp);
                    // The "suc" or "error" string carries the outcome to the main-thread observer.
                    emitter.onNext("suc");
                } else {
                    emitter.onNext("error");
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        LoadingDialog.cancle();
                        if (s.equals("suc") && list1 != null && list2 != null && list1.size() > 0 && list2.size() > 0) {
                            if (isshow) showAddr();
                        } else {
                            shortErrMsg("获取地址错误,请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LoadingDialog.cancle();
                        shortErrMsg("获取地址错误,请重试");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds a new picker from list1 and list2 each time it is called; if the lists are missing it
     * calls getAddress(true), which comes back here once they are loaded.
     */
    private void showAddr() {
        if (list1 != null && list2 != null) {
            pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is the index in the first level and options2 the index within its
                    // group. id -1 selects the whole first-level region, id -2 clears the filter,
                    // and any other id selects that area; each case then reloads the first page.
                    address address = list2.get(options1).get(options2);
                    address address1 = list1.get(options1);
                    if (address.id == -1) {
                        locText.setText(address1.getName());
                        locText.setTag(address1.id + "");
                    } else if (address.id == -2) {
                        locText.setText("区域");
                        locText.setTag(null);
                    } else {
                        locText.setText(address.getName());
                        locText.setTag(address.id + "");
                    }
                    getData("0");
                }
            }).setContentTextSize(16)
                    .setDividerColor(Color.LTGRAY)
                    .setSelectOptions(0, 0, 0)
                    .setTitleColor(getResources().getColor(R.color.dd0213))
                    .setCancelColor(Color.BLUE)
                    .setSubmitColor(Color.BLUE)
                    .isRestoreItem(true)
                    .isCenterLabel(true)
                    .setBackgroundId(0x00000000)
                    .setTitleText("选择")
                    .setTitleSize(14)
                    .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                        @Override
                        public void onOptionsSelectChanged(int options1, int options2, int options3) {
                            address address = list2.get(options1).get(options2);
                            address address1 = list1.get(options1);
                            // While the wheels move, the title shows the first-level name joined
                            // with the second-level name.
                            pvOptions.setTitleText(address1.getName() + address.getName());
                        }
                    })
                    .build();
            pvOptions.setPicker(list1, list2);
            pvOptions.show();
        } else {
            getAddress(true);
        }
    }

    /**
     * Inflates a fresh filter panel each time. It preselects the button whose view tag equals the
     * applied gender and fills the boxes with the current bounds. Gender clicks are only staged in
     * chooseGender; confirm applies both gender and bounds and reloads. Reset clears every filter
     * and reloads at once while the panel stays open.
     */
    public void setLabelPop() {
        LinearLayout pop = (LinearLayout) getLayoutInflater().inflate(R.layout.dating_right, null);
        ((Button) pop.findViewWithTag(gender)).setSelected(true);
        chooseGender = gender;
        EditText mAge = pop.findViewById(R.id.maxAge);
        EditText mnAge = pop.findViewById(R.id.miniAge);
        EditText mStature = pop.findViewById(R.id.maxStature);
        EditText mnStature = pop.findViewById(R.id.miniStature);
        mAge.setText(maxAge);
        mnAge.setText(miniAge);
        mStature.setText(maxStature);
        mnStature.setText(miniStature);
        Button man = pop.findViewById(R.id.man);
        Button women = pop.findViewById(R.id.woman);
        Button all = pop.findViewById(R.id.all);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGender = "男";
                man.setSelected(true);
                women.setSelected(false);
                all.setSelected(false);
            }
        });
        women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGender = "女";
                man.setSelected(false);
                women.setSelected(true);
                all.setSelected(false);
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGender = "全部";
                man.setSelected(false);
                women.setSelected(false);
                all.setSelected(true);
            }
        });
        Button reset = pop.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                maxAge = null;
                miniAge = null;
                maxStature = null;
                miniStature = null;
                mAge.setText(maxAge);
                mnAge.setText(miniAge);
                mStature.setText(maxStature);
                mnStature.setText(miniStature);
                gender = "全部";
                chooseGender = gender;
                man.setSelected(false);
                women.setSelected(false);
                ((Button) pop.findViewWithTag(gender)).setSelected(true);
                getData("0");
            }
        });

        pop.findViewById(R.id.confirm)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The raw text is stored as it is; an empty box becomes an empty string,
                        // which getData leaves out just as it does null.
                        maxAge = mAge.getText().toString();
                        miniAge = mnAge.getText().toString();

                        maxStature = mStature.getText().toString();
                        miniStature = mnStature.getText().toString();

                        gender = chooseGender;
                        getData("0");
                        // Dismissing runs the dismiss listener, which brings the window brightness
                        // back.
                        popupWindow.dismiss();
                    }
                });

        // The panel takes its content's width and the full height, and showLabelPop places it at
        // the right edge.
        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Losing focus closes the panel.
        popupWindow.getContentView().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                popupWindow.dismiss();
            }
        });
        //设置动画
        popupWindow.setAnimationStyle(R.style.right_in_out);
        // Focusable lets the age and height boxes take keyboard input.
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setTouchInterceptor((v, event) -> {
            // Returning false leaves every touch to the popup's normal handling.
            return false;
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming applied in showLabelPop.
                backgroundAlpha(1f);
            }
        });
        showLabelPop();
    }

    private void showLabelPop() {
        // Dims the activity window to half while the panel is open.
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new post was created, so the first page is reloaded to include it.
        if (requestCode == ADDDATING && resultCode == RESULT_OK) {
            getData("0");
        } else if (requestCode == DATINGDETAIL && resultCode == RESULT_OK) {
            // The detail screen returns the updated Dating. Only islike and likenum are copied
            // onto the remembered row, which avoids a reload; if the item or the position is
            // missing, the list is reloaded instead.
            if (data != null) {
                Dating update = (Dating) data.getSerializableExtra("data");
                if (update != null && clickpostion != -1) {
                    Dating dating = adapter.getData().get(clickpostion);
                    dating.islike = update.islike;
                    dating.likenum = update.likenum;
                    adapter.notifyItemChanged(clickpostion, dating);
                } else {
                    getData("0");
                }
            }
        }
    }

    /**
     * Returns "1" if the address database opens read-only at Constant.addr_db_path, closing it
     * again, or if the file is copied from the "addr" asset. Returns null when the copy throws
     * IOException. It only ensures the file exists; the rows are read later through Address.
     */
    private String loadDB() {
        SQLiteDatabase db = null;
        try {
            // A failed open is caught and leaves db null, which starts the copy from assets.
            db = SQLiteDatabase.openDatabase(Constant.addr_db_path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (db == null) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = getAssets().open("addr");
                // The databases directory is created before the file inside it.
                File file = new File("/data/data/com.calrefen.ci101/databases");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(Constant.addr_db_path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new FileOutputStream(Constant.addr_db_path);
                byte[] b = new byte[1024];
                int temp = 0;
                // Copies in 1 KB chunks until read returns no more bytes; a 2500-byte asset is
                // written as 1024, 1024 and 452 bytes.
                while ((temp = in.read(b)) > 0) {
                    out.write(b, 0, temp);
                }
                out.flush();
                in.close();
                out.close();
                return "1";
            } catch (IOException e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                return null;
            }
        } else {
            db.close();
            return "1";
        }
    }

    /**
     * Binds the filter bar, list, refresh layout and add button; onCreate runs it before setData,
     * which attaches listeners to these views.
     */
    private void initView() {
        timeText = findViewById(R.id.timeText);
        timeIcon = findViewById(R.id.timeIcon);
        timeView = findViewById(R.id.timeView);

        locText = findViewById(R.id.locText);
        locIcon = findViewById(R.id.locIcon);
        locView = findViewById(R.id.locView);

        conText = findViewById(R.id.conText);
        conIcon = findViewById(R.id.conIcon);
        conView = findViewById(R.id.conView);

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        add = findViewById(R.id.add);
    }

    /**
     * Binds each Dating to a dating_item card in the grid, sizing the cover image to the column
     * width.
     */
    private class MyAdapter extends BaseQuickAdapter<Dating, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.dating_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Dating item) {
            // Column width is the screen width minus 30dp, split in two: the decoration spends
            // 10dp on the left edge, 5 + 5dp in the middle and 10dp on the right edge.
            int wid = (Tools.getWidth() - Tools.dip2px(30)) / 2;
            ImageView img = helper.getView(R.id.img);
            try {
                // address and size are ";"-separated lists; the first image URL is the cover, and
                // the first "w,h" pair gives its size. The height keeps the aspect ratio: with wid
                // 500 and size "800,1200", hgt = 500 / 800 * 1200 = 750.
                String p0 = item.address.split(";")[0];
                String p1 = item.size.split(";")[0];
                String[] split = p1.split(",");
                int hgt = (int) ((double) wid / Integer.parseInt(split[0]) * Integer.parseInt(split[1]));
                img.setLayoutParams(new FrameLayout.LayoutParams(wid, hgt));
                glide.load(p0).apply(new RequestOptions().override(wid, hgt).error(R.drawable.no_img)).into(img);
            } catch (Exception e) {
                // Any failure to split or parse falls back to a square placeholder at column
                // width.
                img.setLayoutParams(new FrameLayout.LayoutParams(wid, wid));
                glide.load(R.drawable.no_img).apply(new RequestOptions().override(wid, wid)).into(img);
                e.printStackTrace();
            }

            // num shows the like count and is registered below as a clickable child, which routes
            // taps to addLike.
            helper.setText(R.id.num, item.likenum);
            // Any sex other than "男" gets the female label and icon.
            if (item.sex.equals("男")) {
                helper.setText(R.id.name, item.userName + " 男士");
                helper.setImageResource(R.id.genderIcon, R.drawable.nan);
            } else {
                helper.setText(R.id.name, item.userName + " 女士");
                helper.setImageResource(R.id.genderIcon, R.drawable.nv);
            }
            helper.setText(R.id.address, item.height + "cm  " + item.place);
            helper.setText(R.id.age, item.age + "岁");
            helper.addOnClickListener(R.id.num);

            if (TextUtils.isEmpty(item.spIntro)) {
                helper.setText(R.id.condition, "要求：暂无");
            } else {
                helper.setText(R.id.condition, "要求：" + item.spIntro);
            }

            // islike "0" shows the unliked style in the theme color; any other value shows white
            // text on the liked background.
            if (item.islike.equals("0")) {
                helper.setTextColor(R.id.num, getResources().getColor(R.color.dd0213));
                helper.setBackgroundRes(R.id.num, R.drawable.zhaolaoban_huaweixuan);
            } else {
                helper.setTextColor(R.id.num, 0xFFFFFFFF);
                helper.setBackgroundRes(
                        R.id.num,
                        R.drawable.zhaolaoban_huayixuan);
            }
        }
    }
}
