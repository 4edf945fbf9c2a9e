/*
 * Declares the login screen's contract: password, code and QQ openid logins plus a profile fetch
 * go in, while success, errors and separate WeChat and QQ bind-phone redirects come back.
 */
package com.calrefen.ci101.account.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.account.bean.QQLoginMsg;

public interface LoginContract {
    interface Presenter extends IBasePresenter {
        void login(String username, String password);
        void login(String code);
        void qqOpenId(QQLoginMsg msg);
        void getUser();
    }

    interface View extends BaseView{
        void success();
        void error();
        void error(String msg);

        void bindPhone();
        void qqBindPhone(QQLoginMsg msg);

        void qqLoginError();
    }
}
