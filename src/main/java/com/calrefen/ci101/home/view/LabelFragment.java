/*
 * Shows server-provided label groups as wrapped rows of tappable text buttons, with a gray divider
 * under each group. onCreateView inflates the layout, wires pull-to-refresh in initView, then
 * calls getData. getData asks ContentRemote.findLabel2 for the groups, parses the reply into
 * MutiLabel objects and passes them to setData, which rebuilds the content container from scratch.
 * Each reply ends the refresh animation, whether or not parsing worked. Tapping a label opens a
 * shop, topic or content screen, chosen by the group type and the label type.
 */
package com.calrefen.ci101.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.bean.home.MutiLabel;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.shop.ShopMainActivity;
import com.calrefen.ci101.util.Tools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; initView looks up its children in it, so it has to be
     * set first.
     */
    private View view;
    private LinearLayout content;
    private SmartRefreshLayout refreshLayout;
    /**
     * Glide request manager tied to this fragment's lifecycle.
     */
    private RequestManager glide;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.label_fragment, container, false);
        glide = Glide.with(this);
        // initView must run before getData, because the reply callback uses both refreshLayout and
        // content.
        initView();
        getData();
        return view;
    }

    private void getData() {

        new ContentRemote().findLabel2(new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                // Stays null when the call fails or parsing throws, and setData then just empties
                // the screen.
                List<MutiLabel> list = null;
                if (jsonResult.suc) {
                    Gson gson = new Gson();
                    // The result is turned back into JSON text with Gson so org.json can walk it
                    // as an array; each element needs a "list" array and a "type" string, or a
                    // JSONException drops the whole reply.
                    String json = gson.toJson(jsonResult.result);
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        // only published once the whole array parsed
                        List<MutiLabel> parsed = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject index = jsonArray.getJSONObject(i);
                            JSONArray indexArray = index.getJSONArray("list");
                            String shoptype = index.getString("type");
                            MutiLabel mutiLabel = new MutiLabel();
                            mutiLabel.shoptype = shoptype;
                            // The TypeToken keeps the List<Label> element type, so Gson builds
                            // Label objects instead of generic maps.
                            mutiLabel.label = gson.fromJson(indexArray.toString(), new TypeToken<List<Label>>() {
                            }.getType());
                            parsed.add(mutiLabel);
                        }
                        list = parsed;
                    } catch (JSONException e) {

                    }
                }
                setData(list);
                // Runs on every reply, including failed ones, so the pull indicator stops at once
                // (delay 0) and reports success.
                refreshLayout.finishRefresh(0, true);
                return false;
            }
        });
    }

    public void setData(List<MutiLabel> list) {
        // Cleared first so a refresh replaces the old groups instead of appending to them.
        content.removeAllViews();
        if (list != null && list.size() != 0) {
            // Three labels per row: screen width minus 80dp, split in three; e.g. a 1080px screen
            // at density 3 gives (1080 - 240) / 3 = 280px per label, each with a 20dp left margin.
            int width = (Tools.getWidth() - Tools.dip2px(80)) / 3;
            for (int i = 0; i < list.size(); i++) {
                FlexboxLayout flexboxLayout = new FlexboxLayout(getContext());
                flexboxLayout.setFlexWrap(FlexWrap.WRAP);
                MutiLabel mutiLabel = list.get(i);
                List<Label> labels = mutiLabel.label;
                // The group's label list must be non-null, since its size is read directly.
                for (int j = 0; j < labels.size(); j++) {
                    TextView tv = new TextView(getContext());
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(width, Tools.dip2px(40));
                    tv.setBackgroundResource(R.drawable.activity_choose_type_item_normal);
                    tv.setLayoutParams(layoutParams);
                    // The margins are set after setLayoutParams but still apply, because the view
                    // holds this same params object.
                    layoutParams.setMargins(Tools.dip2px(20), Tools.dip2px(20), 0, 0);
                    tv.setGravity(Gravity.CENTER);
                    Label label = labels.get(j);
                    tv.setText(label.labelName);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Group type "3" opens the shop screen with the label's type as
                            // "stype"; otherwise label type "10" opens TopicActivity and any other
                            // type opens ContentActivity, both receiving the whole Label as
                            // "data".
                            if (mutiLabel.shoptype.equals("3")) {
                                Intent intent = new Intent(getNotNullContext(), ShopMainActivity.class);
                                intent.putExtra("stype", label.type);
                                startActivity(intent);
                            } else {
                                if (label.type.equals("10")) {
                                    Intent intent = new Intent(getNotNullContext(), TopicActivity.class);
                                    intent.putExtra("data", label);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getNotNullContext(), ContentActivity.class);
                                    intent.putExtra("data", label);
                                    startActivity(intent);
                                }

                            }
                        }
                    });
                    flexboxLayout.addView(tv);
                }
                content.addView(flexboxLayout);
                // An 8dp full-width divider with a 20dp top gap follows each group, the last one
                // included.
                View v = new View(getContext());
                LinearLayout.LayoutParams v_layoutParams = new LinearLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(8));
                v.setBackgroundColor(getResources().getColor(R.color.bigline));
                v_layoutParams.setMargins(0, Tools.dip2px(20), 0, 0);
                v.setLayoutParams(v_layoutParams);
                content.addView(v);
            }
        }
    }

    private void initView() {
        content = view.findViewById(R.id.content);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pulling down re-runs getData; load-more is turned off because the whole list arrives in
        // one call.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
            }
        });
        refreshLayout.setEnableLoadMore(false);
    }
}
