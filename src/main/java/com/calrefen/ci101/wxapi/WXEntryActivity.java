package com.calrefen.ci101.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.account.bean.QQLoginMsg;
import com.calrefen.ci101.account.contract.LoginContract;
import com.calrefen.ci101.account.presenter.LoginPresenterI;
import com.calrefen.ci101.account.view.BindingPhoneActivity;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback for sign-in (SendAuth) and shares. A sign-in code finishes the login through
 * LoginPresenterI (LoginActivity closes on its LOGIN event); everything else finishes at once.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, LoginContract.View {
    // Id of the content being shared (0 for the app itself), set by ShareDialog.
    public static long id;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle();
    }

    private void handle() {
        if (ContextUtil.wxapi == null || !ContextUtil.wxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && "ci101_wx_login".equals(auth.state)) {
                // Stays open until the presenter answers through the View methods below.
                code = auth.code;
                new LoginPresenterI(this).login(code);
                return;
            }
            shortMsg(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消登录" : "登录失败");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            shortMsg("分享成功");
            // As the QQ paths do, a share tied to a content item is counted.
            if (id != 0) {
                new ContentRemote().upforword(id + "", new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult jsonResult) {
                        return false;
                    }
                });
            }
        } else {
            shortMsg(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消分享" : "分享失败");
        }
        finish();
    }

    @Override
    public void success() {
        closeLoadingDialog();
        shortMsg("登录成功");
        finish();
    }

    @Override
    public void error() {
        closeLoadingDialog();
        shortMsg("登录失败");
        finish();
    }

    @Override
    public void error(String msg) {
        closeLoadingDialog();
        shortMsg(msg);
        finish();
    }

    // 10011: the WeChat account has no phone yet; BindingPhoneActivity type 1 binds one with the code.
    @Override
    public void bindPhone() {
        closeLoadingDialog();
        Intent intent = new Intent(this, BindingPhoneActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("code", code);
        startActivity(intent);
        finish();
    }

    @Override
    public void qqBindPhone(QQLoginMsg msg) {
    }

    @Override
    public void qqLoginError() {
        finish();
    }
}
