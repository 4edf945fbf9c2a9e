/*
 * Supplies shared Fragment behavior for screens that implement BaseView: toasts, message and
 * loading dialogs, keyboard and status-bar helpers, token and user checks, and login navigation.
 * Its list helpers take a page of results with a SmartRefreshLayout and a BaseQuickAdapter, treat
 * a page shorter than 20 items as the last one, then notify the adapter and close the loading
 * dialog. getContext is narrowed to return the host Activity, so most helpers first check it for
 * null, finishing or destroyed before touching the UI. The string setRefresh and setMore callbacks
 * that a presenter calls are empty here.
 */
package com.calrefen.ci101;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment implements BaseView {

    /**
     * Most recent dialog built by showToastDialog or showChooseDialog; each call replaces it.
     */
    private MessageDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
            // Unregisters from the default EventBus and destroys the ImmersionBar bound to the
            // host activity; onDestroy runs before detach, so getActivity still returns that
            // activity here.
            EventBus.getDefault().unregister(this);
        ImmersionBar.with(getActivity()).destroy();
    }


    /**
     * Sizes the view with id status inside the given layout to the status bar height, so content
     * starts below the bar. Its parent must be a LinearLayout or the cast throws; with a height of
     * 0 nothing changes.
     */
    protected void setStatus(View view) {
        int height = Tools.getStatusBarHeight(getContext());
        if (height > 0) {
            View status = view.findViewById(R.id.status);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) status.getLayoutParams();
            params.height = height;
            status.setLayoutParams(params);
        }

    }


    /**
     * Hides the soft keyboard from the focused view of the host activity. The focus and window
     * token checks are needed because hideSoftInputFromWindow takes that token; the fragment must
     * be attached, or getContext returns null and this throws.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getContext().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True only while the fragment is attached to an activity that is neither finishing nor
     * destroyed.
     */
    public boolean isLife() {
        if (getContext() == null || getContext().isFinishing() || getContext().isDestroyed()) {
            return false;
        }
        return true;
    }

    public void showToastDialog(String msg, boolean close) {

        // One-slot array so the listener, created before the dialog, can reach the dialog once it
        // is built.
        final MessageDialog[] dialog = new MessageDialog[1];
        MessageDialog.onMessageDialogButtonClick listener = new MessageDialog.onMessageDialogButtonClick() {

            @Override
            public void onClick(int which) {

                if (which == MessageDialog.one) {
                    dialog[0].cancel();
                }
                // Checked on every click: with close true the host activity finishes after the
                // dialog is cancelled.
                if (close) {
                    getActivity().finish();
                }

            }
        };

        mDialog = dialog[0] = new MessageDialog.Buider().setOneBtn(true).setOneBtnStr("确定").setMessage(msg).setTitle("提示").setListener(listener).build(getContext());
        mDialog.show();
    }


    @Override
    public void showLoadingDialog() {
        LoadingDialog.show(getActivity());
    }

    @Override
    public void closeLoadingDialog() {
        LoadingDialog.cancle();
    }

    @Override
    public void shortMsg(String msg) {
        // Skips the toast when detached or when the activity is going away; shortErrMsg below uses
        // the same check and shows the same short toast.
        if (getContext() == null || getContext().isFinishing() || getContext().isDestroyed()) {
            return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void shortErrMsg(String msg) {
        if (getContext() == null || getContext().isFinishing() || getContext().isDestroyed()) {
            return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public Activity getContext() {
        return getActivity();
    }

    /**
     * Falls back to the application context when detached, so it never returns the null that
     * getContext can.
     */
    public Context getNotNullContext() {

        if (getActivity() == null) {
            return ContextUtil.getInstance().getApplicationContext();
        }

        return getActivity();
    }


    @Override
    public void onSuccessed() {

        // Finishes the host activity; the fragment must be attached.
        getActivity().finish();
    }

    @Override
    public void setRefresh(String json) {

    }

    @Override
    public void setMore(String json) {

    }


    /**
     * Appends a load-more page. A null list marks load-more as failed and leaves the data
     * unchanged; for example 15 items are appended and load-more finishes with no more data, while
     * 20 items are appended and load-more stays enabled. The adapter is notified and the loading
     * dialog closed in every case.
     */
    public void setMore(List list, RefreshLayout refreshLayout, BaseQuickAdapter baseQuickAdapter) {

        if (list == null) {
            refreshLayout.finishLoadMore(false);

        } else {

            if (list.size() < 20) {
                baseQuickAdapter.addData(list);
                refreshLayout.finishLoadMore(0, true, true);
            } else {
                baseQuickAdapter.addData(list);
                refreshLayout.finishLoadMore(true);

            }
        }
        baseQuickAdapter.notifyDataSetChanged();
        closeLoadingDialog();
    }


    /**
     * Delegates with a null empty text, so an empty result keeps the layout's own text.
     */
    public void setRefresh(List list, RefreshLayout refreshLayout, BaseQuickAdapter baseQuickAdapter) {

        setRefresh(list, refreshLayout, baseQuickAdapter, null);

    }


    /**
     * Ends the refresh as failed at once, shows an empty view with the given text that retries on
     * tap, and turns load-more off. Returns early when the activity is gone; any exception is
     * printed and not rethrown.
     */
    public void emptyView(RefreshLayout refreshLayout, BaseQuickAdapter baseQuickAdapter, String emptyText) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {

            //刷新完成
            refreshLayout.finishRefresh(0, false);
            //显示空页面
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_list_nodata, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(emptyText);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshLayout.autoRefresh();
                }
            });
            refreshLayout.setNoMoreData(true);
            baseQuickAdapter.setEmptyView(view);
            closeLoadingDialog();


        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Replaces the list with a first page. Null means failure: the refresh finishes as failed
     * after 2000 ms and a tap-to-retry empty view is set, with existing data kept. Fewer than 20
     * items is the last page: 0 items clears the data and shows the empty view, with empty as its
     * text if non-empty, while 12 items become the new data; both turn load-more off. 20 or more
     * become the new data with load-more on. refreshLayout may be null.
     */
    public void setRefresh(List list, RefreshLayout refreshLayout, BaseQuickAdapter baseQuickAdapter, String empty) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (list == null) {

            if (refreshLayout != null) {
                refreshLayout.finishRefresh(2000, false);
            }

            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_list_nodata, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText("加载失败,点击重试");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }

                }
            });
            baseQuickAdapter.setEmptyView(view);
        } else {

            if (list.size() < 20) {
                baseQuickAdapter.getData().clear();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(0, true);
                }
                if (list.size() == 0) {
                    // Inflated with the application context, unlike the failure branch, which uses
                    // the host activity.
                    View view = LayoutInflater.from(ContextUtil.getInstance().getApplicationContext()).inflate(R.layout.view_list_nodata, null);
                    TextView textView = view.findViewById(R.id.text);
                    if (!TextUtils.isEmpty(empty)) {
                        textView.setText(empty);
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (refreshLayout != null) {
                                refreshLayout.autoRefresh();
                            }
                        }
                    });
                    baseQuickAdapter.setEmptyView(view);
                } else {
                    baseQuickAdapter.setNewData(list);
                }
                if (refreshLayout != null) {
                    refreshLayout.setNoMoreData(true);
                }
            } else {
                baseQuickAdapter.getData().clear();
                baseQuickAdapter.setNewData(list);
                if (refreshLayout != null) {
                    refreshLayout.setNoMoreData(false);
                    refreshLayout.finishRefresh(0, true);
                }

            }
        }
        baseQuickAdapter.notifyDataSetChanged();
        closeLoadingDialog();

    }


    /**
     * Same flow as the four-argument setRefresh, but the empty case uses view_list_nodata2 with a
     * second text, a click listener and an optional icon; refreshLayout is dereferenced without a
     * null check, so it must be set.
     */
    public void setRefresh2(List list, RefreshLayout refreshLayout, BaseQuickAdapter baseQuickAdapter, String empty, String empty2, View.OnClickListener onClickListener, int icon) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (list == null) {
            refreshLayout.finishRefresh(2000, false);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_list_nodata, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText("加载失败,点击重试");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshLayout.autoRefresh();
                }
            });
            baseQuickAdapter.setEmptyView(view);
        } else {

            if (list.size() < 20) {
                baseQuickAdapter.getData().clear();
                refreshLayout.finishRefresh(0, true);
                if (list.size() == 0) {
                    View view = LayoutInflater.from(ContextUtil.getInstance().getApplicationContext()).inflate(R.layout.view_list_nodata2, null);
                    TextView textView = view.findViewById(R.id.text);
                    if (!TextUtils.isEmpty(empty)) {
                        textView.setText(empty);
                    }

                    // With empty2 blank the second text is hidden; otherwise it shows empty2 and
                    // takes the listener.
                    if (TextUtils.isEmpty(empty2)) {
                        view.findViewById(R.id.text2).setVisibility(View.GONE);
                    } else {
                        TextView textView2 = view.findViewById(R.id.text2);

                        textView2.setText(empty2);
                        textView2.setOnClickListener(onClickListener);

                    }

                    // An icon of 0 keeps the layout's own image.
                    if (icon != 0) {
                        (((ImageView) (view.findViewById(R.id.icon)))).setImageResource(icon);
                    }
                    // Sets the listener on the second text again, whether or not it is visible.
                    view.findViewById(R.id.text2).setOnClickListener(onClickListener);
                    baseQuickAdapter.setEmptyView(view);
                } else {
                    baseQuickAdapter.setNewData(list);
                }
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.setNoMoreData(false);
                baseQuickAdapter.getData().clear();
                baseQuickAdapter.setNewData(list);
                refreshLayout.finishRefresh(0, true);
            }
        }
        baseQuickAdapter.notifyDataSetChanged();
        closeLoadingDialog();

    }

    /**
     * True when the stored token is non-empty; same test as BasePresenter.hasToken.
     */
    public boolean checkedToken() {

        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();

        if (TextUtils.isEmpty(sharedPreferencesUtil.getToken())) {

            return false;
        }
        return true;
    }

    /**
     * False when no user is signed in or id is 0; otherwise true only when id equals the signed-in
     * user's id.
     */
    public boolean isSelf(long id) {
        if (ContextUtil.getSignedInUser() == null || id == 0) {
            return false;
        }
        if (id == ContextUtil.getSignedInUser().id) {
            return true;
        }
        return false;
    }


    public void showChooseDialog(String msg, String left, String right, MessageDialog.onMessageDialogButtonClick onMessageDialogButtonClick) {
        if (getContext() == null || getContext().isDestroyed() || getContext().isFinishing()) {
            return;
        }
        final MessageDialog[] dialog = new MessageDialog[1];
        // The wrapper cancels the dialog before handing which to the caller's listener, so callers
        // need not dismiss it.
        mDialog = dialog[0] = new MessageDialog.Buider().setOneBtn(false).setMessage(msg).setTitle("提示").setLeftBtnStr(left).setRightBtnStr(right).setListener(new MessageDialog.onMessageDialogButtonClick() {


            @Override
            public void onClick(int which) {

                if (dialog[0] != null) {
                    dialog[0].cancel();
                }
                onMessageDialogButtonClick.onClick(which);
            }
        }).build(getContext());
        mDialog.show();
    }

    @Override
    public void openLogin() {
        // When detached it starts the login screen from the application context; starting an
        // activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (getActivity() == null) {
            Intent intent = new Intent(ContextUtil.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextUtil.getInstance().startActivity(intent);
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any loading dialog when the fragment's view is torn down.
        closeLoadingDialog();
    }
}
