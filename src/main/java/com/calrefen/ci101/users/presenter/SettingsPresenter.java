/*
 * Handles logout, reading which third-party logins are bound to the account, and unbinding one.
 * Logout clears the token through ContextUtil and notifies the view without a request. The other
 * two go through AccountRemote with a MyObserver whose onPost receives the JsonResult and branches
 * on its suc flag.
 */
package com.calrefen.ci101.users.presenter;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.users.contract.SettingsContract;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingsPresenter extends BasePresenter implements SettingsContract.Presenter {

    private SettingsContract.View view;

    public SettingsPresenter(SettingsContract.View view) {
        super(view);
        this.view = view;
    }



    @Override
    public void loginout() {

        // The token is set to an empty string rather than removed.
        ContextUtil.setToken("");

        view.loginoutSuccess();
    }

    @Override
    public void getStatus() {
        view.showLoadingDialog();
        new AccountRemote().getStatus(getToken(), new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                view.closeLoadingDialog();
                if (result.suc) {
                    // The result payload is parsed into a map and the "iswx" and "isqq" values are
                    // passed to the view as they stand, null if a key is absent.
                    Map<String, String> map = new JsonUtils().jsonToMap(result.result);
                    view.setStatus(map.get("iswx"), map.get("isqq"));
                } else {
                    view.getStatusErr();
                }
                // Both branches return false; the meaning of this return value is defined by
                // MyObserver.
                return false;
            }
        });
    }

    /**
     * type is final so the callback can hand it back to unBindSuc, telling the view which binding
     * was removed; no loading dialog is shown for this request.
     */
    @Override
    public void unBind(final String type) {

        Map<String, String> map = new HashMap<>();

        map.put("type", type);
        map.put("token", getToken());

        new AccountRemote().unBind(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if (result.suc) {
                    view.unBindSuc(type);
                } else {
                    view.unBindFial();
                }
                return false;
            }
        });
    }
}
