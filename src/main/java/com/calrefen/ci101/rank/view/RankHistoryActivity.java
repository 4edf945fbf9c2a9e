/*
 * Shows a past ranking list, of people or of works, for one day, week or month and one channel,
 * and lets the user change each of these. The chosen kind sits in type, the period in timeType,
 * the channel id in the tag of lable and the period's date key in the tag of dateShow.
 * setDataChanged reads all four and asks the presenter for data, which comes back as JSON through
 * setRefresh into the two-layout adapter. The setYMD, setWeek and setYM helpers write both the
 * visible date text and the tag, so each must run before the reload that follows it. The channel
 * list loads on first use from a cache and then from the server, and it builds a popup that later
 * clicks reuse.
 */
package com.calrefen.ci101.rank.view;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.CornersTransform;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.GridSpacingItemDecoration;
import com.calrefen.ci101.common.LabelAdapter;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.rank.bean.HistoryDate;
import com.calrefen.ci101.rank.bean.Rank;
import com.calrefen.ci101.rank.bean.RankPeo;
import com.calrefen.ci101.rank.contract.RankHistoryContract;
import com.calrefen.ci101.rank.presenter.RankHistoryPresenter;
import com.calrefen.ci101.upload.bean.TypeItem;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ACache;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜历史数据
 */
public class RankHistoryActivity extends BaseActivity implements RankHistoryContract.View {

    private TextView peo;                                   //个人按钮
    private TextView pro;                                   //作品按钮
    private TextView lable;                                 //频道
    private LinearLayout right;                             //右边
    private TextView day;                                   //日
    private TextView month;                                 //月
    private TextView week;                                  //周
    private TextView dateShow;                              //日期显示
    private LinearLayout rightCal;                          //选择日期
    private RecyclerView recyclerView;                      //列表
    private SmartRefreshLayout refreshLayout;               //刷新
    private static final int DAY = 1, WEEK = 2, MONTH = 3;  //日、周、月
    /**
     * 1 lists people and 2 lists works; the value is sent to the presenter unchanged.
     */
    private int type = 1;                                   //默认个人
    /**
     * Holds DAY, WEEK or MONTH. setDataChanged sends it as the string "1", "2" or "3", and the
     * adapter uses it to word the post count.
     */
    private int timeType = DAY;                             //列表类型
    private Myadapter adapter;                              //适配器
    private RequestManager glide;                           //图片加载
    private RankHistoryContract.Presenter presenter;
    /**
     * Kept in a field so its own change listener can rewrite the title as the wheels move.
     */
    private OptionsPickerView<HistoryDate>pvOptions;        //选择周
    private TimePickerView timePickerView;                  //时间选择器
    LabelAdapter labeladapter;                               //可选二级标签集合
    /**
     * Stays null until the first channel list arrives, and the channel button uses that to choose
     * between loading labels and reopening the popup.
     */
    PopupWindow popupWindow;
    /**
     * Index into the popup's list, where 0 is the "全部" entry that setLabels puts first.
     */
    int choosePosition = 0;                                 //选中的标签

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_history);

        // The presenter has to exist before initView, because initView ends with setDataChanged,
        // which calls it.
        presenter=new RankHistoryPresenter(this);
        setStatus();
        // Set before initView so the adapter's image loads have a request manager.
        glide = Glide.with(this);
        initView();
        // setEvent runs after initView because it attaches listeners to views and to the adapter
        // that initView creates.
        setEvent();
        super.defalut();
    }

    private void setEvent() {
        //选择频道
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first press nothing is built yet, so the labels are fetched and
                // setLabelPop shows the popup when they arrive.
                if (popupWindow==null){
                    getLabel();
                }else {
                    // Items handed over later through setLabelPop's else branch are new and
                    // unselected, so the chosen row is marked again before reopening.
                    TypeItem item = (TypeItem) labeladapter.getData().get(choosePosition);
                    item.isSelected=true;
                    labeladapter.notifyItemChanged(choosePosition);
                    showLabelPop();
                }
            }
        });
        //切换到个人
        peo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when the kind really changes; a second tap on the active tab does
                // nothing.
                if (type!=1){
                    type=1;
                    peo.setBackgroundResource(R.drawable.rank_peo_selected);
                    pro.setBackgroundResource(R.drawable.rank_pro_normal);
                    pro.setTextColor(Color.parseColor("#ffffff"));
                    peo.setTextColor(getResources().getColor(R.color.dd0213));
                    setDataChanged();
                }
            }
        });
        //切换到作品
        pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type!=2){
                    type=2;
                    pro.setBackgroundResource(R.drawable.rank_pro_selected);
                    peo.setBackgroundResource(R.drawable.rank_peo_normal);
                    peo.setTextColor(Color.parseColor("#ffffff"));
                    pro.setTextColor(getResources().getColor(R.color.dd0213));
                    setDataChanged();
                }
            }
        });
        //切换到日列表
        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the kind tabs, each period tab reloads even when it is already active,
                // and it resets the date to today rather than to the yesterday shown at start.
                timeType=DAY;
                day.setTextColor(Color.WHITE);
                day.setBackgroundResource(R.drawable.red_15dp);
                // The date helper runs before setDataChanged so the request carries the new date
                // tag.
                setYMD(Calendar.getInstance());
                week.setBackgroundResource(R.drawable.gray_15dp);
                week.setTextColor(getResources().getColor(R.color.color_929292));
                month.setBackgroundResource(R.drawable.gray_15dp);
                month.setTextColor(getResources().getColor(R.color.color_929292));
                setDataChanged();
            }
        });
        //切换到周列表
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeType=WEEK;
                week.setTextColor(Color.WHITE);
                week.setBackgroundResource(R.drawable.red_15dp);
                day.setBackgroundResource(R.drawable.gray_15dp);
                day.setTextColor(getResources().getColor(R.color.color_929292));
                month.setBackgroundResource(R.drawable.gray_15dp);
                month.setTextColor(getResources().getColor(R.color.color_929292));
                setWeek(Calendar.getInstance());
                setDataChanged();
            }
        });
        //切换到月列表
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeType=MONTH;
                month.setTextColor(Color.WHITE);
                month.setBackgroundResource(R.drawable.red_15dp);
                setYM(Calendar.getInstance());
                week.setBackgroundResource(R.drawable.gray_15dp);
                week.setTextColor(getResources().getColor(R.color.color_929292));
                day.setBackgroundResource(R.drawable.gray_15dp);
                day.setTextColor(getResources().getColor(R.color.color_929292));
                setDataChanged();
            }
        });
        //点击item
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Rank item = (Rank)adapter.getItem(position);
                // Type 2 rows are works and open the content page by id; type 1 rows are people
                // and open a profile.
                if (item.getItemType()==2){
                    Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                    intent.putExtra("id",item.rankPro.id);
                    intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                    startActivity(intent);
                }else if (item.getItemType()==1){
                    Intent intent = new Intent();
                    intent.putExtra("userid",item.rankPeo.userid+"");
                    // Same rule as other(): an empty isAuthen or "2" opens the ordinary user page,
                    // and any other value opens the official account page.
                    if (TextUtils.isEmpty(item.rankPeo.isAuthen)||item.rankPeo.isAuthen.equals("2")){
                        intent.setClass(getContext(),OthersUserActivity.class);
                    }else{
                        intent.setClass(getContext(),OfficialInforActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });
        //点击标题等item
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Rank item = (Rank) adapter.getItem(position);
                // Only the head and the two work titles are registered as child views, and only in
                // person rows, so rankPeo is the object read here.
                if (item!=null){
                    switch (view.getId()) {
                        case R.id.head://点击头像
                            other(item.rankPeo.isAuthen, item.rankPeo.userid);
                            break;
                        case R.id.pro1:
                            Intent intent = new Intent(RankHistoryActivity.this, ContentDetailActivity.class);
                            // pro1 and pro2 open the person's first and second representative
                            // works by id.
                            intent.putExtra("id", item.rankPeo.repreOneId);
                            intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                            startActivity(intent);
                            break;
                        case R.id.pro2:
                            intent = new Intent(RankHistoryActivity.this, ContentDetailActivity.class);
                            intent.putExtra("id", item.rankPeo.repreTwoId);
                            intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
        //选择日期
        rightCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press builds a new picker for the current period: a year-month-day wheel, a
                // year-month-week cascade, or a year-month wheel.
                if (timeType==DAY){
                    timePickerView = new TimePickerBuilder(RankHistoryActivity.this, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            // The picked date replaces the shown day, then the list reloads for
                            // it.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            setYMD(cal);
                            setDataChanged();
                        }
                    })//年月日 时分秒 的显示与否，不设置则默认全部显示
                            .setType(new boolean[]{true, true, true, false, false, false})
                            .setContentTextSize(20)
                            .isCenterLabel(true)
                            .build();
                    timePickerView.show();
                }else if (timeType==WEEK){
                    //选择时间
                    List<HistoryDate>years = new ArrayList<>();
                    // Years from 2017 up to the current one are offered, and every year shares the
                    // same twelve-entry month list.
                    HistoryDate y1=new HistoryDate("2017",2017);
                    HistoryDate y2=new HistoryDate("2018",2018);
                    years.add(y1);
                    years.add(y2);
                    for (int y=2019;y<=Calendar.getInstance().get(Calendar.YEAR);y++){
                        years.add(new HistoryDate(y+"",y));
                    }
                    List<List<HistoryDate>>months = new ArrayList<>();
                    // Month values run from 1 to 12, and each one's list position is the value
                    // minus one, which matches Calendar.MONTH.
                    List<HistoryDate>m = new ArrayList<>();
                    for (int i=1;i<=12;i++){
                        m.add(new HistoryDate(i+"",i));
                    }
                    for (int i=0;i<years.size();i++){
                        months.add(m);
                    }
                    //每年按月分组的周
                    final List<List<List<HistoryDate>>>weekOptions = new ArrayList<>();
                    for (int i=0;i<years.size();i++){
                        HistoryDate historyDate = years.get(i);
                        List<List<HistoryDate>>monthList=new ArrayList<>();
                        // Weeks are grouped into months by the month in which each week's last day
                        // falls.
                        int weekNumOfYear = DateUtil.getMaxWeekNumOfYear(historyDate.year);//一年中最大周数
                        int moth=1;
                        List<HistoryDate>weekOne=new ArrayList<>();
                        // Runs from 0 to weekNumOfYear inclusive. Each time a week's last day
                        // falls in a month other than moth, the weeks gathered so far close the
                        // current month's group and moth moves on by one.
                        for (int j=0;j<=weekNumOfYear;j++){
                            Calendar calendar=DateUtil.getLastDayOfWeek(historyDate.year,j);
                            int monthOfDate = calendar.get(Calendar.MONTH)+1;
                            if (monthOfDate!=moth){
                                moth++;
                                monthList.add(weekOne);
                                weekOne = new ArrayList<>();
                            }
                            // The label shows j+1, so week index 0 reads "第1", while the stored
                            // index j is what DateUtil gets back on selection.
                            weekOne.add(new HistoryDate("第"+(j+1),historyDate.year,moth,j));
                        }
                        // Closes the group of the last month, which the loop itself never adds.
                        monthList.add(weekOne);
                        weekOptions.add(monthList);
                    }
                    Calendar calendar = Calendar.getInstance();
                    pvOptions = new OptionsPickerBuilder(RankHistoryActivity.this,
                            new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    // The three wheel indices address weekOptions in the same
                                    // nesting as the picker data: year, then month group, then
                                    // week.
                                    HistoryDate historyDate = weekOptions.get(options1).get(option2).get(options3);
                                    Calendar lastDayOfWeek = DateUtil.getLastDayOfWeek(historyDate.year, historyDate.week);

                                    // setWeek gets the last day of the chosen week, from which it
                                    // derives both the week-number text and the date tag.
                                    setWeek(lastDayOfWeek);
                                    setDataChanged();
                                }
                            })

                            .setContentTextSize(20)
                            .setDividerColor(0xFFCCCCCC)
                            .setSelectOptions(1,calendar.get(Calendar.MONTH),0)
                            .setTitleColor(getResources().getColor(R.color.dd0213))
                            .setCancelColor(Color.BLUE)
                            .setSubmitColor(Color.BLUE)
                            .setTitleText(getTitleText(1,calendar.get(Calendar.MONTH),0,weekOptions))
                            .isRestoreItem(true)
                            .isCenterLabel(true)
                            .setLabels("年", "月", "周")
                            .setBackgroundId(0)
                            .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                                @Override
                                public void onOptionsSelectChanged(int options1, int options2, int options3) {
                                    // The title follows the wheels so the user sees the date span
                                    // of the week under the cursor.
                                    pvOptions.setTitleText(getTitleText(options1,options2,options3,weekOptions));
                                }
                            })
                            .build();

                    // The same three lists back both the wheels and the selection lookup above, so
                    // their shapes must match.
                    pvOptions.setPicker(years, months, weekOptions);
                    pvOptions.show();
                }else {
                    timePickerView = new TimePickerBuilder(RankHistoryActivity.this, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            setYM(cal);
                            setDataChanged();
                        }
                    })//年月日 时分秒 的显示与否，不设置则默认全部显示
                            .setType(new boolean[]{true, true, false, false, false, false})
                            .setContentTextSize(20)
                            .isCenterLabel(true)
                            .build();
                    timePickerView.show();
                }
            }
        });
    }

    /**
     * When a cached list exists, stored as JSON under "label", it fills the popup at once. The
     * server request runs in every case, and its result replaces the list and refreshes the cache.
     */
    private void getLabel() {
        ACache aCache = ACache.get(getContext());
        String label = aCache.getAsString("label");
        if (!TextUtils.isEmpty(label)){
            Gson gson = new Gson();
            List<Label> labels = gson.fromJson(label, new TypeToken<List<Label>>() {
            }.getType());
            if (labels!=null){
                setLabels(labels);
            }
        }
        getRemoteLabel();
    }

    private void getRemoteLabel() {
        Map<String,String>params=new HashMap<>();
        params.put("token", ContextUtil.getToken());
        ContentRemote contentRemote = new ContentRemote();
        contentRemote.findrele(params, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                // The result arrives as a generic object, so it is written back to JSON and parsed
                // as a list of Label; the same string is what the cache keeps.
                if (jsonResult.suc){
                    Gson gson = new Gson();
                    String s = gson.toJson(jsonResult.result);
                    List<Label> labels = gson.fromJson(s, new TypeToken<List<Label>>() {
                    }.getType());
                    setLabels(labels);
                    ACache aCache = ACache.get(getContext());
                    aCache.put("label",s);
                }else {
                    // On failure a dialog appears whose retry button starts getLabel again, cache
                    // read included.
                    getLabelErrDialog();
                }
                return false;
            }
        });

    }

    private void getLabelErrDialog() {
        final MessageDialog build = new MessageDialog.Buider()
                .setTitle("提示")
                .setMessage("频道加载失败！")
                .setRightBtnStr("重试")
                .setLeftBtnStr("取消")
                .build(getContext());
        build.setListener(new MessageDialog.onMessageDialogButtonClick() {
            @Override
            public void onClick(int type) {
                build.cancel();
                // Any other button only closes the dialog.
                if (type==MessageDialog.right){
                    //重试
                    getLabel();
                }
            }
        });
        build.show();
    }

    private void setLabels(List<Label> labels) {
        final List<TypeItem> datas = new ArrayList<>();
        // A "全部" entry with id -1 goes first, so five server labels give six rows, and choosing it
        // sets the channel tag to -1.
        datas.add(new TypeItem(new Label(-1L,"全部",null,null,null,0,0,"","","1"),false));
        for (int i=0;i<labels.size();i++){
            datas.add(new TypeItem(labels.get(i),false));
        }
        setLabelPop(datas);
    }

    /**
     * Opens a user's page, ordinary or official, by the same isAuthen rule as a person-row click;
     * userid is sent as a string.
     */
    private void other(String isAuthen, long userid) {
        Intent intent = new Intent();
        intent.putExtra("userid", userid+"");
        if (TextUtils.isEmpty(isAuthen) || isAuthen.equals("2")) {
            intent.setClass(getContext(), OthersUserActivity.class);
        } else {
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    //设置标题
    private String getTitleText(int options1, int option2, int options3, List<List<List<HistoryDate>>> weekOptions) {
        // Builds a month-day span without zero padding: a week from March 5 to March 11 gives
        // "3-5/3-11". One is added because Calendar.MONTH is zero-based.
        HistoryDate historyDate = weekOptions.get(options1).get(option2).get(options3);
        Calendar firstDayOfWeek = DateUtil.getFirstDayOfWeek(historyDate.year, historyDate.week);
        Calendar lastDayOfWeek = DateUtil.getLastDayOfWeek(historyDate.year, historyDate.week);
        String text = (firstDayOfWeek.get(Calendar.MONTH) + 1) + "-" + (firstDayOfWeek.get(Calendar.DAY_OF_MONTH)) + "/" + (lastDayOfWeek.get(Calendar.MONTH) + 1) + "-" + (lastDayOfWeek.get(Calendar.DAY_OF_MONTH));
        return text;
    }

    @Override
    public void setRefresh(String result) {
        super.setRefresh(result);
        // The presenter's result is a JSON array of Rank; the parsed list goes to the base class
        // with the refresh layout, the adapter and the text "没有数据".
        List<Rank> datas = new Gson().fromJson(result, new TypeToken<List<Rank>>(){}.getType());
        setRefresh(datas, refreshLayout, adapter, "没有数据");
    }

    private void setDataChanged() {
        // Both tags must be set before this runs, which is why initView sets them first. For
        // example, people, week, channel "0" and tag "2018-03-11" send (1, "2", "0",
        // "2018-03-11").
        presenter.getHistory(type,timeType+"",lable.getTag().toString(),dateShow.getTag().toString());
    }

    //频道选择框
    @Override
    public void setLabelPop(final List<TypeItem> labels){
        // The popup is built on the first call. Later calls, such as the server list arriving
        // after the cached one, only swap the adapter's data.
        if (labeladapter==null){
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.label_popupwindow, null);
            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
            // Marks the row at choosePosition, which is the "全部" row the first time, as selected
            // before the adapter draws.
            labels.get(choosePosition).isSelected=true;
            labeladapter = new LabelAdapter(RankHistoryActivity.this,labels);
            recyclerView.setAdapter(labeladapter);
            // Two columns with 30dp spacing between them.
            LinearLayoutManager lm = new GridLayoutManager(this,2);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,Tools.dip2px(30), false));
            recyclerView.setLayoutManager(lm);
            labeladapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View viewa, int position) {
                    // Tapping the chosen row again does nothing. Any other row clears the old
                    // row's mark, becomes choosePosition, refreshes both rows, takes over the
                    // channel text and id tag, reloads the list and closes the popup.
                    if (choosePosition!=position){
                        TypeItem typeItem1 = (TypeItem) labeladapter.getItem(choosePosition);
                        typeItem1.isSelected=false;
                        labeladapter.notifyItemChanged(choosePosition,typeItem1);
                        TypeItem typeItem = (TypeItem) adapter.getItem(position);
                        choosePosition=position;
                        labeladapter.notifyItemChanged(choosePosition,typeItem);
                        lable.setText(typeItem.label.labelName);
                        lable.setTag(typeItem.label.id);
                        setDataChanged();
                        popupWindow.dismiss();
                    }
                }
            });
            // As wide as its content and full height, shown at the right edge by showLabelPop.
            popupWindow = new PopupWindow(layout, ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            // A transparent background, so only the layout's own views are drawn.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

            // Losing focus also closes the popup.
            popupWindow.getContentView().setOnFocusChangeListener((View v, boolean hasFocus) -> {
                if (!hasFocus) {
                    popupWindow.dismiss();
                }
            });
            //设置动画
            popupWindow.setAnimationStyle(R.style.right_in_out);
            // 设置此参数获得焦点，否则无法点击
            popupWindow.setFocusable(true);
            // Returning false leaves each touch to the popup's normal handling.
            popupWindow.setTouchInterceptor((View v, MotionEvent event) -> false); // 不消费事件
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the dimming that showLabelPop applies, however the popup closes.
                    backgroundAlpha(1f);
                }
            });
            showLabelPop();
        }else {
            labeladapter.setNewData(labels);
        }
    }

    private void showLabelPop() {
        // Dims the whole activity window to half opacity while the popup is open.
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.RIGHT, 0, 0);
    }

    /**
     * Sets the alpha of the activity's window: 1f is fully opaque and 0.5f is half.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        peo = (TextView) findViewById(R.id.peo);
        pro = (TextView) findViewById(R.id.pro);
        lable = (TextView) findViewById(R.id.lable);
        right = (LinearLayout) findViewById(R.id.right);
        day = (TextView) findViewById(R.id.day);
        month = (TextView) findViewById(R.id.month);
        week = (TextView) findViewById(R.id.week);
        dateShow = (TextView) findViewById(R.id.date);
        rightCal = (LinearLayout) findViewById(R.id.rightCal);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        //默认显示昨天数据
        Calendar calendar = Calendar.getInstance();
        // Starts one day back, so on March 1 the first list is for the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        setYMD(calendar);
        // The channel tag starts as "0", and setDataChanged sends that until a channel is picked.
        lable.setTag("0");

        // Only pull-to-refresh is enabled, and each pull repeats the current query.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                setDataChanged();
            }
        });

        adapter = new Myadapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        // The first load happens here with the default kind, period, date and channel.
        setDataChanged();
    }

    private void setYMD(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH)+1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Month and day are zero-padded: March 5, 2018 shows "2018/03/05" and is tagged
        // "2018-03-05".
        String monthText = month<10?("0"+month):month+"";
        String dayText = dayOfMonth < 10 ? ("0"+dayOfMonth) : dayOfMonth+"";
        String date = calendar.get(Calendar.YEAR) + "/" + monthText + "/" + dayText;
        String tag = calendar.get(Calendar.YEAR) + "-" + monthText + "-" + dayText;
        dateShow.setText(date);
        dateShow.setTag(tag);
    }

    /**
     * The text shows the week number, for example 2018/第10周. The tag takes its year, month and day
     * from the last day of that week, without zero padding of the day, for example 2018-03-11.
     */
    private void setWeek(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH)+1;
        int numOfYear = DateUtil.getWeekOfYear(calendar.getTime());//一年中周数
        String headText = calendar.get(Calendar.YEAR)+"/第"+numOfYear+"周";
        // The text's year comes from the given date and the tag's from the week's last day, so the
        // two differ when that last day falls in the next year.
        Calendar lastCal = DateUtil.getLastDayOfWeek(calendar.getTime());
        int day = lastCal.get(Calendar.DAY_OF_MONTH);
        int lastMonth = lastCal.get(Calendar.MONTH)+1;
        String tag=lastCal.get(Calendar.YEAR)+"-"+(lastMonth<10?("0"+lastMonth):lastMonth)+"-"+day;
        dateShow.setText(headText);
        dateShow.setTag(tag);
    }

    private void setYM(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH)+1;
        // March 2018 shows "2018/03" and is tagged "2018-03".
        String date = calendar.get(Calendar.YEAR) + "/" + (month<10?("0"+month):month+"");
        String tag = calendar.get(Calendar.YEAR) + "-" + (month<10?("0"+month):month+"");
        dateShow.setText(date);
        dateShow.setTag(tag);
    }

    /**
     * Binds each Rank to one of two layouts by getItemType: 1 is a person row and 2 is a work row.
     * The list starts empty and is filled through the base refresh.
     */
    public class Myadapter extends BaseMultiItemQuickAdapter<Rank,BaseViewHolder> {

        public Myadapter() {
            super(new ArrayList<Rank>());
            addItemType(1,R.layout.rank_peo);
            addItemType(2,R.layout.rank_pro);
        }

        @Override
        protected void convert(BaseViewHolder helper, Rank item) {
            switch (item.getItemType()){
                case 1://个人
                    RankPeo rankPeo = item.rankPeo;
                    // The head is a child-click target, handled by the activity's child listener.
                    helper.addOnClickListener(R.id.head);
                    helper.setText(R.id.name, Tools.unicode2String(rankPeo.username));
                    // Switches on timeType, which is DAY, WEEK or MONTH.
                    String s = timeType == DAY ? "本日" : (timeType == WEEK ? "本周" : "本月");
                    // In WEEK mode with sharenum 12, for example, this reads "本周发布 12".
                    helper.setText(R.id.proNum, s+"发布 "+rankPeo.sharenum);
                    helper.setText(R.id.star,"粉丝 "+rankPeo.userfans);
                    helper.setText(R.id.likeNum,"总赞数 "+rankPeo.likenum);
                    String pro1=Tools.unicode2String(rankPeo.repreOneInfo);
                    if (!TextUtils.isEmpty(pro1)){
                        //过长时只显示首尾各三个字
                        pro1 = "《" + (pro1.length() > 6 ? pro1.substring(0, 3) + "..." + pro1.substring(pro1.length()-3, pro1.length()) : pro1) + "》";
                        helper.addOnClickListener(R.id.pro1);
                    } else {
                        pro1 = "";
                        // Rows are reused, so a listener left over from an earlier row is cleared
                        // and a tap on an empty title opens nothing.
                        helper.getView(R.id.pro1).setOnClickListener(null);
                    }
                    String pro2=Tools.unicode2String(rankPeo.repreTwoInfo);
                    if (!TextUtils.isEmpty(pro2)){
                        pro2 = "《" + (pro2.length() > 6 ? pro2.substring(0, 3) + "..." + pro2.substring(pro2.length()-3, pro2.length()) : pro2) + "》";
                        helper.addOnClickListener(R.id.pro2);
                    } else {
                        pro2 = "";
                        helper.getView(R.id.pro2).setOnClickListener(null);
                    }
                    helper.setText(R.id.pro1, pro1);
                    helper.setText(R.id.pro2, pro2);

                    ImageView rankImg = helper.getView(R.id.rankImg);//图形排行
                    TextView rankText = helper.getView(R.id.rankText);//数字排行

                    // Ranks 1 to 3 show a medal image and hide the number; any other rank shows
                    // the number.
                    if (rankPeo.rownum == 1) {
                        rankText.setVisibility(View.GONE);
                        rankImg.setVisibility(View.VISIBLE);
                        rankImg.setImageResource(R.drawable.list_icon_1);
                    } else if (rankPeo.rownum == 2) {
                        rankText.setVisibility(View.GONE);
                        rankImg.setVisibility(View.VISIBLE);
                        rankImg.setImageResource(R.drawable.list_icon_2);
                    } else if (rankPeo.rownum == 3) {
                        rankText.setVisibility(View.GONE);
                        rankImg.setVisibility(View.VISIBLE);
                        rankImg.setImageResource(R.drawable.list_icon_3);
                    } else {
                        rankImg.setVisibility(View.GONE);
                        rankText.setVisibility(View.VISIBLE);
                        rankText.setText(rankPeo.rownum+"");
                    }
                    Button btn =helper.getView(R.id.starBtn);
                    // The friend button is hidden on the user's own row. Otherwise isfans 0 shows
                    // the add style, and any other value shows the friend style.
                    if (isSelf(item.rankPeo.userid)){
                        helper.setVisible(R.id.starBtn, false);
                    }else{
                        helper.setVisible(R.id.starBtn, true);
                        if (rankPeo.isfans==0){
                            btn.setBackgroundResource(R.drawable.fragment_list_item_btn_normal);
                            btn.setTextColor(getResources().getColor(R.color.dd0213));
                            btn.setText("+朋友");
                        } else {
                            btn.setBackgroundResource(R.drawable.fragment_list_item_btn_selected);
                            btn.setTextColor(getResources().getColor(R.color.b2b2b2));
                            btn.setText("朋友");
                        }
                    }
                    if (Tools.isAuthen(rankPeo.isAuthen)){
                        helper.setVisible(R.id.vip,true);
                    }else{
                        helper.setVisible(R.id.vip,false);
                    }

                    ImageView head = helper.getView(R.id.head);//头像
                    // The avatar loads at 50dp square, cropped to a circle, with the default user
                    // icon on error.
                    glide.load(rankPeo.userhead).apply(new RequestOptions().error(R.drawable.my_icon_user).
                            override(Tools.dip2px(50), Tools.dip2px(50)).transform(new GlideCircleTransform())).into(head);
                    break;
                case 2://作品
                    ListItem listItem = item.rankPro;
                    helper.setText(R.id.content, Tools.getStr(listItem.getContent()));
                    helper.setText(R.id.name, listItem.getUsername());
                    helper.setText(R.id.likeNum, listItem.likenum);
                    helper.setText(R.id.viewNum, listItem.viewnum);
                    helper.setText(R.id.commentNum, listItem.comnum);
                    ImageView img = (ImageView) helper.getView(R.id.image);
                    ImageView imgHead = helper.getView(R.id.head);

                    // A 16dp circular avatar, with the default user icon on error.
                    glide.load(listItem.userhead).apply(new RequestOptions().override(
                            Tools.dip2px(16), Tools.dip2px(16)).transform(new GlideCircleTransform()).error(R.drawable.my_icon_user)
                    ).into(imgHead);
                    // Works of type "2" use coverurl; others use the first entry of urls, so
                    // "a.jpg;b.jpg" loads a.jpg.
                    String urls = listItem.type.equals("2") ? listItem.coverurl : listItem.urls.split(";")[0];
                    glide.load(urls).apply(new RequestOptions().override(
                            Tools.dip2px(100), Tools.dip2px(60)).transform(new CornersTransform(5)
                    ).error(R.drawable.my_icon_user)).into(img);
                    TextView text = (TextView) helper.getView(R.id.rank);
                    text.setText(listItem.rownum+"");
                    // Ranks 1 to 3 each get their own badge background and the rest share one; the
                    // number is shown in every case.
                    if (listItem.rownum == 1) {
                        text.setBackgroundResource(R.drawable.rank_first);
                    } else if (listItem.rownum == 2) {
                        text.setBackgroundResource(R.drawable.rank_secend);
                    } else if (listItem.rownum == 3) {
                        text.setBackgroundResource(R.drawable.rank_third);
                    } else {
                        text.setBackgroundResource(R.drawable.rank_more);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
