/*
 * Declares the password-change contract: the presenter sends an SMS code and updates the password
 * with phone and code, and the view gets separate error, empty, wrong-code, unregistered and
 * success callbacks.
 */
package com.calrefen.ci101.account.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;

public class ModifyPasswordContract {
    public interface Presenter extends IBasePresenter {
        void sendSMS(String phone, String type);

        void updatePword( String phone, String password, String smsCode);

    }

    public interface View extends BaseView {
        void error();
        void error(String msg);

        void empty();
        void success();

        void sendSMSSuccess();
        void sendSMSFail();

        void codeError();

        void unregister();
    }
}
