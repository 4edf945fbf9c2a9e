/*
 * Lets a signed-in user pick one of five fixed report reasons and submit it for the item whose id
 * arrives in the "id" extra. initView builds the reason list and adapter. Tapping a reason's text
 * marks it chosen, clears the earlier choice and enables the report button. report sends the
 * chosen reason text, the id and the stored token through ContentRemote.report, subscribing on an
 * IO thread and handling the reply on the main thread. oldPosition holds the single selection that
 * the click listener and report both use.
 */
package com.calrefen.ci101.home.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.home.bean.home.Report;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Myadapter myadapter;
    private Button reportBtn;
    private List<Report> list;
    /**
     * Index of the chosen reason, -1 while none is chosen; report indexes the adapter data with
     * it, so it has to be set before the button fires.
     */
    private int oldPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
        setTitle("举报");
        defalut();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        reportBtn = findViewById(R.id.report);
        // The reason text itself is what gets sent as "reportType".
        list = new ArrayList<>();
        list.add(new Report("垃圾营销"));
        list.add(new Report("淫秽色情"));
        list.add(new Report("违法信息"));
        list.add(new Report("垃圾内容"));
        list.add(new Report("辱骂他人"));
        myadapter = new Myadapter(list);
        recyclerView.setLayoutManager(new LinearLayoutManager(ReportActivity.this));
        recyclerView.setAdapter(myadapter);
        myadapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.text) {
                    // Single choice: the earlier row is cleared only if it differs from the tapped
                    // one. E.g. choosing row 1 and then row 3 un-marks and redraws row 1, marks
                    // row 3 and stores 3; tapping row 3 again only marks it once more.
                    if (oldPosition!=-1&&oldPosition!=position){
                        Report temp= (Report) myadapter.getItem(oldPosition);
                        temp.isChoose=false;
                        // Redraws just that row so convert repaints it in the unselected color.
                        myadapter.notifyItemChanged(oldPosition,temp);
                    }
                    Report data = (Report) myadapter.getItem(position);
                    data.isChoose = true;
                    myadapter.notifyItemChanged(position, data);
                    oldPosition = position;
                    // A reason now exists, so the report button can be used.
                    reportBtn.setEnabled(true);
                }
            }
        });
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report();
            }
        });
    }

    private void report() {
        // Without a stored token nothing is sent and the login screen opens.
        String token = new SharedPreferencesUtil().getToken();
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            map.put("reportType", ((Report) myadapter.getData().get(oldPosition)).text);
            // A missing "id" extra falls back to 0, so "0" is sent as shareId.
            map.put("shareId", getIntent().getLongExtra("id",0)+"");
            map.put("token", token);
            new ContentRemote().report(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonResult>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(JsonResult jsonResult) {
                    // "10000" means success: show a message and close. The not-logged-in code
                    // opens login. Any other code, like a network error, only shows the failure
                    // message.
                    if (jsonResult.code.equals("10000")) {
                        shortMsg("举报成功");
                        finish();
                    } else if (jsonResult.code.equals(JsonResult.noLogin)) {
                        openLogin();
                    } else {
                        shortMsg("举报失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    shortMsg("举报失败");
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            openLogin();
        }
    }

    public class Myadapter extends BaseQuickAdapter<Report, BaseViewHolder> {
        public Myadapter(@Nullable List<Report> data) {
            super(R.layout.report_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Report item) {
            // Only the first row gets the top-rounded background and the last row the
            // bottom-rounded one, with its divider line hidden; middle rows keep the layout
            // defaults.
            if (helper.getLayoutPosition() == 0) {
                helper.setBackgroundRes(R.id.text, R.drawable.dialog_top);
                helper.setGone(R.id.line, true);
            } else if (helper.getAdapterPosition() == list.size() - 1) {
                helper.setBackgroundRes(R.id.text, R.drawable.dialog_buttom);
                helper.setGone(R.id.line, false);
            }
            // Registers the text as a child click target so onItemChildClick fires for it.
            helper.addOnClickListener(R.id.text);
            helper.setText(R.id.text, item.text);
            // The chosen reason is drawn red, every other one gray.
            if (item.isChoose) {
                helper.setTextColor(R.id.text, Color.parseColor("#EC4442"));
            } else {
                helper.setTextColor(R.id.text, Color.parseColor("#929292"));
            }
        }
    }
}
