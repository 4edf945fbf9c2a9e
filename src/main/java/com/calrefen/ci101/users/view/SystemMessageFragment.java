package com.calrefen.ci101.users.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.AdWebViewActivity;
import com.calrefen.ci101.dating.view.DatingDetailActivity;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.home.view.TopicDetailActivity;
import com.calrefen.ci101.users.bean.Stars;
import com.calrefen.ci101.users.bean.SystemMessage;
import com.calrefen.ci101.users.bean.SystemMessageSystem;
import com.calrefen.ci101.users.bean.SystemMessageUser;
import com.calrefen.ci101.users.contract.SystemMessageContract;
import com.calrefen.ci101.users.presenter.SystemMessagePresenter;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.DateUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemMessageFragment extends BaseFragment implements SystemMessageContract.View {
    private SystemMessageContract.Presenter presenter;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View view;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Myadapter adapter;
    private RequestManager glide;
    private View headView;
    private int type;
    private List<Stars> list = new ArrayList<>();

    private int mesType = 0;
    private boolean isFirstToUser = true;
    //type 1:系统消息 2:用户消息
    public static SystemMessageFragment newInstance(int type,int mesType) {
        SystemMessageFragment fragment = new SystemMessageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, type);
        args.putInt(ARG_PARAM2, mesType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
            mesType = getArguments().getInt(ARG_PARAM2);
        }
        glide = Glide.with(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.recyclerview_layout, container, false);
        presenter = new SystemMessagePresenter(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        return view;
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Myadapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout glide) {
                getData("0");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout glide) {
                List<SystemMessage> list = adapter.getData();
                if (list.isEmpty()) {
                    refreshLayout.finishLoadMore(true);
                    return;
                }

                if (type == 1) {
                    getData("" + list.get(list.size() - 1).system.rownum);
                } else
                    getData("" + list.get(list.size() - 1).user.id);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SystemMessage data = (SystemMessage) adapter.getItem(position);
                if (data.getItemType() == 1) {
                    Intent intent = new Intent(getContext(), SystemMsgDetailActivity.class);
                    intent.putExtra("data", data.system);
                    startActivity(intent);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SystemMessage item = (SystemMessage) adapter.getItem(position);
                if (item.getItemType() == 2) {
                    SystemMessageUser data = item.user;
                    if (view.getId() == R.id.head) {
                        other(data.isAuthen, data.fromId);
                    } else if (view.getId() == R.id.contentImg) {
                        if (data.type == 1 || data.type == 3 || data.type == 7 || data.type == 10) {
                            //跳转到动态详情
                            Intent intent = new Intent(getContext(), ContentDetailActivity.class);
                            intent.putExtra("id", data.infoId);
                            intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                            startActivity(intent);
                        } else if (data.type == 2) {
                            //跳转到相亲详情
                            Intent intent = new Intent(getContext(), DatingDetailActivity.class);
                            intent.putExtra("id", data.infoId);
                            intent.putExtra("type", DatingDetailActivity.ID);
                            startActivity(intent);
                        } else if (data.type == 4 || data.type == 11) {
                            //跳转到话题详情
                            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                            intent.putExtra("id", data.infoId);
                            intent.putExtra("dataType", TopicDetailActivity.IDTYPE);
                            startActivity(intent);
                        } else if (data.type == 5) {

                        } else if (data.type == 6 || data.type == 12) {
                        }
                    }
                }
            }
        });

        if (type == 2)
            setHeader();
    }

    private void other(String isAuthen, long userid) {
        Intent intent = new Intent();
        intent.putExtra("userid", "" + userid);
        if (TextUtils.isEmpty(isAuthen) || isAuthen.equals("2")) {
            intent.setClass(getContext(), OthersUserActivity.class);

        } else {
            intent.setClass(getContext(), OfficialInforActivity.class);
        }
        startActivity(intent);
    }

    public void setHeader() {
        headView = getLayoutInflater().inflate(R.layout.systemmessage_type, null);
        headView.findViewWithTag("0").setOnClickListener(onTypeClick);
        headView.findViewWithTag("2").setOnClickListener(onTypeClick);
        headView.findViewWithTag("3").setOnClickListener(onTypeClick);
        headView.findViewWithTag("1").setOnClickListener(onTypeClick);
        adapter.setHeaderFooterEmpty(true, true);
        adapter.setHeaderView(headView);
        changeType(mesType);
        setUnread();
    }

    private View.OnClickListener onTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = Integer.parseInt(v.getTag().toString());
            changeType(type);
            getData("0");
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        if (event.MessageType == EventConstant.NEWUNREAD&&type==2) {
            setUnread();

        }
    }

    private void setUnread() {
        SharedPreferencesUtil sp = new SharedPreferencesUtil();
        int comment = sp.getComment();
        int like = sp.getLike();
        int reward = sp.getReward();
        if (comment > 0)
            headView.findViewWithTag("point2").setVisibility(View.VISIBLE);
        else
            headView.findViewWithTag("point2").setVisibility(View.GONE);
        if (like > 0)
            headView.findViewWithTag("point1").setVisibility(View.VISIBLE);
        else
            headView.findViewWithTag("point1").setVisibility(View.GONE);
        if (reward > 0)
            headView.findViewWithTag("point3").setVisibility(View.VISIBLE);
        else
            headView.findViewWithTag("point3").setVisibility(View.GONE);
        if (comment + like + reward > 0)
            headView.findViewWithTag("point0").setVisibility(View.VISIBLE);
        else
            headView.findViewWithTag("point0").setVisibility(View.GONE);
    }

    private void changeType(int mesType) {
        if (headView != null) {
            TextView oldText = (TextView) headView.findViewWithTag("" + this.mesType);
            if (oldText != null) {
                oldText.setTextColor(getResources().getColor(R.color.color_999999));
            }
            View view = headView.findViewWithTag("f" + this.mesType);
            if (view != null) {
                view.setBackgroundResource(R.drawable.stroke_999999_15dp);
            }
            this.mesType = mesType;
            ((TextView) headView.findViewWithTag("" + this.mesType)).setTextColor(getResources().getColor(R.color.tab_color));
            view = headView.findViewWithTag("f" + this.mesType);
            view.setBackgroundResource(R.drawable.stroke_red_15dp);
            changeUnread();
        }
    }

    private void changeUnread() {
        SharedPreferencesUtil sp = new SharedPreferencesUtil();
        switch (this.mesType)
        {
            case 1:
                sp.setLike(0);
                break;
            case 2:
                sp.setComment(0);
                break;
            case 3:
                sp.setReward(0);
                break;
        }
    }

    private void getData(String lastid) {
        if (type == 2) {
            presenter.getUser(lastid, mesType);
        } else
            presenter.getSystem(lastid);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

    }

    @Override
    public void setRefresh(String json) {
        super.setRefresh(json);
        List<SystemMessage> tempList = new ArrayList<>();
        if (type == 2) {
            tempList.clear();
            Gson gson = new Gson();
            List<SystemMessageUser> tempData = gson.fromJson(json, new TypeToken<List<SystemMessageUser>>() {
            }.getType());
            if (tempData != null) {
                for (int i = 0; i < tempData.size(); i++) {
                    tempList.add(new SystemMessage(2, null, tempData.get(i)));
                }
            }
        } else {
            SharedPreferencesUtil sp = new SharedPreferencesUtil();
            sp.setNoti(0);
            tempList.clear();
            Gson gson = new Gson();
            List<SystemMessageSystem> tempData = gson.fromJson(json, new TypeToken<List<SystemMessageSystem>>() {
            }.getType());
            if (tempData != null) {
                for (int i = 0; i < tempData.size(); i++) {
                    tempList.add(new SystemMessage(1, tempData.get(i), null));
                }
            }
        }
        isFirstToUser = false;
        closeLoadingDialog();
        setRefresh(tempList, refreshLayout, adapter);

    }

    @Override
    public void setMore(String json) {
        super.setMore(json);
        List<SystemMessage> tempList = new ArrayList<>();
        if (type == 2) {
            tempList.clear();
            Gson gson = new Gson();
            List<SystemMessageUser> tempData = gson.fromJson(json, new TypeToken<List<SystemMessageUser>>() {
            }.getType());
            if (tempData != null) {
                for (int i = 0; i < tempData.size(); i++) {
                    tempList.add(new SystemMessage(2, null, tempData.get(i)));
                }
            }
        } else {
            tempList.clear();
            Gson gson = new Gson();
            List<SystemMessageSystem> tempData = gson.fromJson(json, new TypeToken<List<SystemMessageSystem>>() {
            }.getType());
            if (tempData != null) {
                for (int i = 0; i < tempData.size(); i++) {
                    tempList.add(new SystemMessage(1, tempData.get(i), null));
                }
            }
        }
        isFirstToUser = false;
        closeLoadingDialog();
        setMore(tempList, refreshLayout, adapter);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (refreshLayout != null) {
                if (isFirstToUser) {
                    refreshLayout.autoRefresh();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirstToUser = true;
    }

    public class Myadapter extends BaseMultiItemQuickAdapter<SystemMessage, BaseViewHolder> {
        int w = Tools.getWidth();
        int h = (int) (w * 0.537);
        int h1 = Tools.dip2px(68);
        int h2 = Tools.dip2px(44);
        RequestOptions sysoptions = new RequestOptions()
                .override(w, h).error(R.drawable.my_icon_user);


        RequestOptions conoptions = new RequestOptions()
                .override(h1, h1).centerCrop()
                .error(R.drawable.my_icon_user);


        RequestOptions headoptions = new RequestOptions()
                .override(h2, h2).centerCrop()
                .error(R.drawable.my_icon_user);

        public Myadapter() {
            super(new ArrayList<SystemMessage>());
            addItemType(2, R.layout.systemmessage_user);
            addItemType(1, R.layout.systemmessage_system);
        }

        @Override
        protected void convert(BaseViewHolder helper, SystemMessage item) {

            switch (item.getItemType()) {
                case 1:
                    SystemMessageSystem systemdata = item.system;
                    helper.setText(R.id.title, systemdata.title);
                    TextView inforview = helper.getView(R.id.content);
                    inforview.setText(getClickableHtml(systemdata.info));
                    helper.setText(R.id.time, systemdata.createTime);
                    break;
                case 2:
                    SystemMessageUser userdata = item.user;
                    if (userdata.type == 1 || userdata.type == 2 || userdata.type == 3 || userdata.type == 4 || userdata.type == 5) {
                        helper.setGone(R.id.img, true);
                        helper.setGone(R.id.content, false);
                        helper.setText(R.id.type, "点赞了你");
                        helper.setImageResource(R.id.img, R.drawable.home_icon_like_selected);

                    } else if (userdata.type == 6 || userdata.type == 7 || userdata.type == 11 || userdata.type == 12) {
                        helper.setGone(R.id.img, false);
                        helper.setVisible(R.id.content, true);
                        helper.setText(R.id.content, userdata.toInfo);
                        helper.setText(R.id.type, "评论了你");
                    } else if (userdata.type == 10) {
                        helper.setGone(R.id.img, false);
                        helper.setGone(R.id.content, true);
                        helper.setText(R.id.content, "￥:" + userdata.toInfo);
                        helper.setText(R.id.type, "打赏了你");
                    } else if (userdata.type == 8) {
                        helper.setGone(R.id.img, false);
                        helper.setGone(R.id.content, false);
                        helper.setText(R.id.type, "关注了你");
                    }
                    helper.addOnClickListener(R.id.head);
                    helper.addOnClickListener(R.id.contentImg);
                    helper.setText(R.id.date, DateUtil.getMMDDHHSS(userdata.createTime));
                    helper.setText(R.id.name, Tools.unicode2String(userdata.fromName));
                    ImageView head = helper.getView(R.id.head);
                    ImageView contentImg = helper.getView(R.id.contentImg);
                    glide.load(userdata.fromHead).apply(headoptions).into(head);
                    String[] image = null;
                    if (!TextUtils.isEmpty(userdata.infoPic))
                        image = userdata.infoPic.split(";");
                    if (image != null)
                        glide.load(image[0]).apply(conoptions).into(contentImg);
                    else {
                        glide.clear(contentImg);
                        contentImg.setImageDrawable(null);
                    }
                    break;
            }

        }

        private CharSequence getClickableHtml(String html) {
            Spanned spannedHtml = Html.fromHtml(html);
            SpannableStringBuilder clickableHtmlBuilder =
                    new SpannableStringBuilder(spannedHtml);
            URLSpan[] urls = clickableHtmlBuilder.getSpans(0,
                    spannedHtml.length(), URLSpan.class);
            for (final URLSpan span : urls) {
                setLinkClickable(clickableHtmlBuilder, span);
            }
            return clickableHtmlBuilder;
        }

        private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                      final URLSpan urlSpan) {
            int start = clickableHtmlBuilder.getSpanStart(urlSpan);
            int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
            int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
            clickableHtmlBuilder.removeSpan(urlSpan);
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    Intent intent = new Intent(SystemMessageFragment.this.getContext(), AdWebViewActivity.class);
                    intent.putExtra("url", urlSpan.getURL());
                    startActivity(intent);
                }
            };
            clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        }

    }
}
