/*
 * Shared activity behaviour that implements BaseView for its screens. Both onCreate and onResume
 * check AppStatusManager and restart the app at StartActivity when the status is 0; onResume may
 * also open StartActivity with type 1. The most recently built MessageDialog is kept in mDialog so
 * onBackPressed can cancel it before the video player and the keyboard get their turn. The list
 * helpers take a page of results with a RefreshLayout and a BaseQuickAdapter: null means the load
 * failed, and fewer than 20 items means the last page. onDestroy tears down ImmersionBar, the
 * loading dialog and the EventBus registration.
 */
package com.calrefen.ci101;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.calrefen.ci101.account.view.LoginActivity;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Only the latest dialog from any showToastDialog or showChooseDialog call is kept, because
     * each call overwrites it; onBackPressed cancels just this one.
     */
    private MessageDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the window flag is set, so a restart to StartActivity is fired as early as
        // possible; this activity itself is not finished here.
        checkAppStatus();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // Restart from the start screen when the app process was recreated
    private void checkAppStatus() {
        // A status of 0 starts StartActivity in a new task and clears the existing task, which
        // drops every activity in it.
        if (AppStatusManager.getInstance().getAppStatus() == 0) {
            Intent intent = new Intent(this, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Overload taking String; it writes into the custom action bar title and does nothing when the
     * layout has no actionbar_title view.
     */
    public void setTitle(String title) {
        TextView textView =  findViewById(R.id.actionbar_title);
        if (textView != null) {
            textView.setText(title);
        }
    }


    public void showToastDialog(String message) {
        // Showing a dialog window on a finishing or destroyed activity fails, so the dialog is
        // skipped in that state.
        if(getContext()!=null&&!getContext().isDestroyed()&&!getContext().isFinishing()) {
            // The one-element array lets the anonymous listener reach the dialog instance that
            // build() returns after the listener is created.
            final MessageDialog[] dialog = new MessageDialog[1];
            mDialog = dialog[0] = new MessageDialog.Buider().setOneBtn(true).setOneBtnStr("确定")
                    .setMessage(message).setTitle("提示")
                    .setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int btn) {
                            // Only the single button cancels the dialog; any other button code is
                            // ignored.
                            if (btn == MessageDialog.one) {
                                dialog[0].cancel();
                            }
                        }
                    }).build(getContext());
            mDialog.show();
        }
    }

    /**
     * Same as the one-argument version, but the caller supplies the title instead of the fixed
     * one.
     */
    public void showToastDialog(String title, String message) {
        if(getContext()!=null&&!getContext().isDestroyed()&&!getContext().isFinishing()) {
            final MessageDialog[] dialog = new MessageDialog[1];
            mDialog = dialog[0] = new MessageDialog.Buider().setOneBtn(true).setOneBtnStr("确定")
                    .setMessage(message).setTitle(title)
                    .setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int btn) {
                            if (btn == MessageDialog.one) {
                                dialog[0].cancel();
                            }
                        }
                    }).build(getContext());
            mDialog.show();
        }
    }

    /**
     * True while this activity can still show windows; the toast helpers use it as their guard.
     */
    public boolean isLife(){
        return getContext() != null && !getContext().isFinishing() && !getContext().isDestroyed();
    }
    /**
     * Two-button dialog: cancelText goes on the left button and okTxT on the right.
     */
    public void showChooseDialog(String message, String cancelText, String okTxT, final MessageDialog.onMessageDialogButtonClick buttonClick) {
        if(getContext()!=null&&!getContext().isDestroyed()&&!getContext().isFinishing()) {
            final MessageDialog[] dialog = new MessageDialog[1];
            mDialog = dialog[0] = new MessageDialog.Buider().setOneBtn(false)
                    .setMessage(message).setTitle("提示").setLeftBtnStr(cancelText)
                    .setRightBtnStr(okTxT)
                    .setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int btn) {
                            // Every button closes the dialog first, then the caller's listener
                            // gets the button code, so the listener never needs to dismiss it.
                            if (dialog[0] != null) {
                                dialog[0].cancel();
                            }
                            buttonClick.onClick(btn);
                        }
                    }).build(getContext());
            mDialog.show();
        }
    }

    /**
     * Single-button dialog that can also close the screen when it is answered.
     */
    public void showToastDialog(String string, final boolean isClose) {
        if(getContext()!=null&&!getContext().isDestroyed()&&!getContext().isFinishing()) {
            final MessageDialog[] dialog = new MessageDialog[1];
            mDialog = dialog[0] = new MessageDialog.Buider().setOneBtn(true).setOneBtnStr("确定")
                    .setMessage(string).setTitle("提示")
                    .setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int btn) {
                            if (btn == MessageDialog.one) {
                                dialog[0].cancel();
                            }
                            // The check is outside the button test, so finish() runs for any
                            // callback from this dialog when isClose is true.
                            if (isClose) {
                                finish();
                            }

                        }
                    }).build(getContext());
            mDialog.show();
        }
    }

    /**
     * The back arrow goes through onBackPressed, so dialog, video and keyboard handling run; then
     * the status bar placeholder is sized.
     */
    public void defalut() {
        View leftImage = findViewById(R.id.actionbar_left_image);
        if (leftImage != null) {
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        setStatus();
    }

    /**
     * Unlike defalut, the back arrow calls finish() directly and skips onBackPressed's dialog,
     * video and keyboard handling. The status bar is given a fixed colour.
     */
    public void defalutNoStatus() {
        View leftImage = findViewById(R.id.actionbar_left_image);
        if (leftImage != null) {
            leftImage.setOnClickListener(v -> finish());
        }
        setStatusNoStatus();
    }

    /**
     * There is no null check here, unlike setTitle, so the layout must contain a TextView with id
     * back.
     */
    public void setBack(String back) {
        TextView textView =  findViewById(R.id.back);
        textView.setText(back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAppStatus();
        // When canShowAd returns true, StartActivity is opened with type 1 on top of this activity
        // without clearing the task, so this screen stays underneath.
        if (ContextUtil.canShowAd()) {
            Intent intent = new Intent(getContext(), StartActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling the dialog does not consume the press; the back handling goes on below.
        if (mDialog != null) {
            mDialog.cancel();
        }
        // When the video player handles the press, for example by leaving full screen, the
        // activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        // The keyboard is hidden before the activity is left so it is not left open over the
        // previous screen.
        hideKeyboard();
        super.onBackPressed();
    }

    /**
     * Sizes the placeholder view with id status to the status bar height, so content sits below
     * the transparent bar. The method returns early when the height is 0 or less.
     */
    protected void setStatus() {
        int status = Tools.getStatusBarHeight(getContext());
        if (status <= 0)
            return;
        View view = findViewById(R.id.status);
        if (view != null) {
            // The cast requires the placeholder's parent to be a LinearLayout.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();//取控件当前的布局参数
            param.height = status;//控件的高在此设置成 status
            view.setLayoutParams(param);
            // ImmersionBar is set up only when the placeholder exists, so layouts without it keep
            // the translucent flag from onCreate.
            ImmersionBar.with(this).transparentStatusBar().keyboardEnable(true).statusBarDarkFont(false).init();
        }
    }

    protected void setStatusNoStatus() {
        // fitsSystemWindows pads the content below the bar, so no placeholder view is needed here.
        ImmersionBar.with(this).transparentBar().fitsSystemWindows(true).statusBarColor("#ff6600").init();
    }

    /**
     * Both system bars are transparent and nothing is padded; keyboardEnable lets the bar library
     * adjust for the soft keyboard.
     */
    protected void setStatusfits() {
        ImmersionBar.with(this).transparentBar().keyboardEnable(true).init();
    }


    @Override
    public void showLoadingDialog() {
        // LoadingDialog is driven through static calls, so closeLoadingDialog needs no reference
        // to the instance shown here.
        LoadingDialog.show(this);
    }

    public void showLoadingDialog(String txt) {
        LoadingDialog.show(this, txt);
    }

    @Override
    public void closeLoadingDialog() {
        LoadingDialog.cancle();
    }

    @Override
    public void shortMsg(String msg) {
        // The toast uses ContextUtil's context rather than this activity, and it is shown only
        // while isLife() holds.
        if (isLife())
        Toast.makeText(ContextUtil.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void shortErrMsg(String msg) {
        // Same as shortMsg; errors get no distinct styling.
        if (isLife())
        Toast.makeText(ContextUtil.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * BaseView callback that is left empty here.
     */
    @Override
    public void setMore(String list) {
    }

    /**
     * Appends a page from load-more. A null list marks the load as failed. A short page, such as
     * 12 items, is appended and the footer is set to no more data. A full page of 20 or more keeps
     * load-more enabled. The loading dialog is closed in every case.
     */
    public void setMore(List list, RefreshLayout refreshLayout, BaseQuickAdapter adapter) {
        if (list == null) {
            refreshLayout.finishLoadMore(false);
        } else {
            if (list.size() < 20) {
                adapter.addData(list);
                refreshLayout.finishLoadMore(0, true, true);
            } else {
                adapter.addData(list);
                refreshLayout.finishLoadMore(true);
            }
        }
        adapter.notifyDataSetChanged();
        closeLoadingDialog();
    }

    /**
     * Delegates with a null errStr, so the empty view keeps its layout's default text.
     */
    public void setRefresh(List list, RefreshLayout refreshLayout, BaseQuickAdapter adapter) {
        setRefresh(list, refreshLayout, adapter, null);
    }

    /**
     * Replaces the list after a pull-to-refresh. The empty view is view_list_nodata2, with an
     * optional second text that runs clickListener and an optional icon when imageRes is not 0. It
     * does nothing once the activity is finishing.
     */
    public void setRefresh2(List list, RefreshLayout refreshLayout, BaseQuickAdapter adapter, String errStr, String str, View.OnClickListener clickListener, int imageRes) {
        if(getContext()!=null&&!isFinishing()) {
            if (list == null) {
                // The failure animation holds for 2000 ms. Old rows are not cleared on this path,
                // so the retry view shows only when the adapter is already empty.
                refreshLayout.finishRefresh(2000, false);
                View view = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
                TextView textView = view.findViewById(R.id.text);
                textView.setText("加载失败,点击重试");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshLayout.autoRefresh();
                    }
                });
                adapter.setEmptyView(view);
            } else {
                // Fewer than 20 items is the last page: 0 items shows the empty view, and 1 to 19
                // replace the data. Either way, load-more is switched off.
                if (list.size() < 20) {
                    adapter.getData().clear();
                    refreshLayout.finishRefresh(0, true);
                    if (list.size() == 0) {
                        View view = getLayoutInflater().inflate(R.layout.view_list_nodata2, null);
                        TextView textView = view.findViewById(R.id.text);
                        if (!TextUtils.isEmpty(errStr)) {
                            textView.setText(errStr);
                        }
                        if (TextUtils.isEmpty(str)) {
                            view.findViewById(R.id.text2).setVisibility(View.GONE);
                        } else {
                            TextView textView2 = view.findViewById(R.id.text2);
                            textView2.setText(str);
                            textView2.setOnClickListener(clickListener);
                        }
                        if (imageRes != 0)
                            ((ImageView)view.findViewById(R.id.icon)).setImageResource(imageRes);
                        adapter.setEmptyView(view);
                    } else {
                        adapter.setNewData(list);
                    }
                    refreshLayout.setNoMoreData(true);
                } else {
                    // A full page allows load-more, which then continues through setMore.
                    refreshLayout.setNoMoreData(false);
                    adapter.getData().clear();
                    adapter.setNewData(list);
                    refreshLayout.finishRefresh(0, true);
                }
            }
            adapter.notifyDataSetChanged();
            closeLoadingDialog();
        }
    }

    /**
     * refreshLayout may be null. In that case the failure text has no retry and every refresh call
     * is skipped. For example, 0 items shows a tappable empty view, 5 items replace the data with
     * load-more off, and 25 items replace the data with load-more on.
     */
    public void setRefresh(List list, RefreshLayout refreshLayout, BaseQuickAdapter adapter,
                           String errStr) {
        if(getContext()!=null&&!isFinishing()) {
            if (list == null) {
                View view = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
                TextView textView = view.findViewById(R.id.text);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(2000, false);
                    textView.setText("加载失败,点击重试");
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshLayout.autoRefresh();
                        }
                    });
                    // After a failure, load-more is switched back on, because an earlier short
                    // page may have switched it off.
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    textView.setText("加载失败");
                }
                adapter.setEmptyView(view);
                adapter.getData().clear();
            } else {
                if (list.size() < 20) {
                    if (refreshLayout != null)
                        refreshLayout.finishRefresh(0, true);
                    if (list.size() == 0) {
                        View view = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
                        TextView textView = view.findViewById(R.id.text);
                        if (!TextUtils.isEmpty(errStr)) {
                            textView.setText(errStr);
                        }
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (refreshLayout != null)
                                    refreshLayout.autoRefresh();
                            }
                        });
                        // The old rows are cleared so the empty view can show, because the adapter
                        // shows its empty view only when it has no data.
                        adapter.getData().clear();
                        adapter.setEmptyView(view);
                    } else {
                        adapter.setNewData(list);
                    }
                    if (refreshLayout != null)
                        refreshLayout.setNoMoreData(true);
                } else {
                    adapter.setNewData(list);
                    if (refreshLayout != null) {
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.finishRefresh(0, true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            closeLoadingDialog();
        }
    }

    /**
     * Shows the failure state without a result list: old rows are cleared and tapping the text
     * starts a new refresh.
     */
    public void errorView(RefreshLayout refreshLayout, BaseQuickAdapter adapter) {
        refreshLayout.finishRefresh(2000, false);
        View view = getLayoutInflater().inflate(R.layout.view_list_nodata, null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText("加载失败,点击重试");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.autoRefresh();
            }
        });
        adapter.getData().clear();
        adapter.setEmptyView(view);
        closeLoadingDialog();
    }

    /**
     * Logged in means ContextUtil holds a non-empty token; null or "" both count as logged out.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(ContextUtil.getToken())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false when there is no signed-in user or userId is 0, so an unset id never matches.
     */
    public boolean isSelf(long userId) {
        if(ContextUtil.getSignedInUser()==null)return false;
        if (userId == 0)
            return false;
        if (userId == ContextUtil.getSignedInUser().id) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() can be null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }
    }
    /**
     * BaseView success callback; the default is to close the screen.
     */
    @Override
    public void onSuccessed() {
        finish();
    }

    /**
     * BaseView callback that is left empty here.
     */
    @Override
    public void setRefresh(String list) {
    }

    @Override
    protected void onDestroy() {
        // Pairs with the ImmersionBar init calls in the status helpers.
        ImmersionBar.with(this).destroy();
        // Closes the loading dialog so it does not outlive the activity.
        closeLoadingDialog();
        // The unregister runs for every instance, so a screen that registers with EventBus does
        // not unregister itself.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources() resets the font scale before super processes the new
        // configuration.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any system font scale other than 1, such as 1.3, is replaced. setToDefaults resets every
        // field of the configuration, not only fontScale, before it is applied to the resources.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public Activity getContext() {
        return this;
    }
}
