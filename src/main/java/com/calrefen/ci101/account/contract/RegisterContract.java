/*
 * Declares the registration contract: register takes phone, password, SMS code, invi and codeRes,
 * sendSMS requests a code, and the view gets separate login-failure, code-error and hasRd
 * callbacks.
 */
package com.calrefen.ci101.account.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;

public class RegisterContract {
    public interface Presenter extends IBasePresenter {

        void register(String phone, String password, String smsCode, String invi,String codeRes);

        void sendSMS(String phoneNum);

    }

    public interface View extends BaseView {
        void error();

        void success();
        void loginError();

        void sendSMSSuccess();
        void sendSMSFail();

        void codeError();

        void hasRd();
    }
}
